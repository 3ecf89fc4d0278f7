/*
 * Collects free-text feedback and posts it together with the logged-in user's token. Submitting
 * checks in order: empty text keeps the user here, a guest is sent to LoginActivity, and only then
 * does feedback send the request while a progress dialog is shown. The response code decides the
 * outcome. "1001" thanks the user and closes the screen, a code starting with "2" is handled as an
 * expired login through BaseActivity.error, and any other code shows the server's msg.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestionFeedbackActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(SuggestionFeedbackActivity.class);

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private EditText et_content;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_feedback);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
		btn_header_title.setText("意见反馈");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			// trim makes input that is only whitespace count as empty.
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				et_content.requestFocus();
				UIUtils.showToast(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT);
				break;
			}
			// 游客未登录
			if (!UserHolder.getInstance().isLogined() || UserHolder.getInstance().getLoginUser() == null) {
				UIUtils.showToast(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT);
				// The request is not sent, so after logging in the user must tap submit again; the
				// typed text stays in the field.
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			feedback(content);
			break;
		default:
			break;
		}
	}

	private void feedback(String content) {
		// The dialog is dismissed on every callback path: in both failure overloads and in the
		// finally block of onSuccess.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "提交中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("content", content);
		// The address passes through HttpUtil.getUrl, so a youhuo.server system property sends the
		// same path to another host.
		HttpUtil.post("http://api.app.example/user/feedback", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					// getString throws if code or msg is absent; the catch below then only prints
					// the stack trace, so the user sees no message, but the dialog still closes.
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						UIUtils.showToast(getApplicationContext(), "感谢您的反馈", Toast.LENGTH_SHORT);
						finish();
					} else if (code.startsWith("2")) {
						// error() logs the user out, opens LoginActivity and finishes this screen.
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}
		});
	}
}
