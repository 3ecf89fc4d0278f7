/*
 * Lets a logged-in user change their password. onClick reads the three fields, and validate checks
 * them in a fixed order, stopping at the first problem. editPass then posts suffixed MD5Util
 * hashes of the old and new passwords together with the session token. Only on code 1001 does the
 * screen open LoginActivity and finish, so the user signs in again with the new password; other
 * outcomes leave the form open for another try.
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
import com.cytano.youhuoclient.util.MD5Util;
import com.cytano.youhuoclient.util.REUtil;
import com.cytano.youhuoclient.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class EditPassActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used only to log the raw response body.
	 */
	private static final String TAG = LogUtil.makeLogTag(EditPassActivity.class);

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private EditText et_old_pass;
	private EditText et_new_pass;
	private EditText et_new_pass_again;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pass);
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
		btn_header_title.setText("修改密码");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		et_old_pass = (EditText) findViewById(R.id.et_old_pass);
		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_new_pass_again = (EditText) findViewById(R.id.et_new_pass_again);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Nothing is fetched for this screen, but onCreate still calls it as part of the shared init
	 * order.
	 */
	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String oldPass = et_old_pass.getText().toString();
			String newPass = et_new_pass.getText().toString();
			String newPassAgain = et_new_pass_again.getText().toString();
			if (validate(oldPass, newPass, newPassAgain)) {
				// Assumes getLoginUser() is non-null. An empty or null token sends the user to log
				// in again instead of sending the request.
				String token = UserHolder.getInstance().getLoginUser().getToken();
				if (TextUtils.isEmpty(token)) {
					UIUtils.showToast(getApplicationContext(), "用户登录已失效，请重新登录!", Toast.LENGTH_SHORT);
					startActivity(new Intent(this, LoginActivity.class));
					finish();
					// Leaves the switch so editPass is not reached after this screen finishes.
					break;
				}
				editPass(oldPass, newPass, token);
			}
			break;
		case R.id.btn_header_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Returns true only when every check passes. Each failure shows a toast and focuses the field
	 * to correct; for example, "abc" against "abd" stops at the mismatch before the format check
	 * runs.
	 */
	private boolean validate(String oldPass, String newPass, String newPassAgain) {
		boolean result = false;
		if (TextUtils.isEmpty(oldPass)) {
			UIUtils.showToast(getApplicationContext(), "请输入旧密码!", Toast.LENGTH_SHORT);
			et_old_pass.requestFocus();
		} else if (TextUtils.isEmpty(newPass)) {
			UIUtils.showToast(getApplicationContext(), "请输入新密码!", Toast.LENGTH_SHORT);
			et_new_pass.requestFocus();
		} else if (TextUtils.isEmpty(newPassAgain)) {
			UIUtils.showToast(getApplicationContext(), "请再次输入新密码!", Toast.LENGTH_SHORT);
			et_new_pass_again.requestFocus();
		} else if (!newPass.equals(newPassAgain)) {
			UIUtils.showToast(getApplicationContext(), "两次输入的密码不一致!", Toast.LENGTH_SHORT);
			et_new_pass_again.requestFocus();
		} else if (!REUtil.isMobilePassword(newPass)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_password_wrong, Toast.LENGTH_SHORT);
			et_new_pass.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	private void editPass(String password, String newPassword, String token) {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在修改密码...");
		RequestParams params = new RequestParams();
		// The same fixed suffix is added to both passwords before hashing, so both are encoded the
		// same way and neither is sent as typed.
		params.put("password", MD5Util.GetMD5Code(password + "qmdg"));
		params.put("npassword", MD5Util.GetMD5Code(newPassword + "qmdg"));
		params.put("token", token);
		HttpUtil.post("http://api.app.example/user/reset", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
			}

			// The loopj handler calls this overload when the failed response body parses as JSON,
			// which is why it has its own message.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败，请重新修改密码!", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// Only 1001 ends this screen. Any code starting with 2 goes to the inherited
					// error(), and other codes show the server's msg.
					if (code.equals("1001")) {
						UIUtils.showToast(getApplicationContext(), "修改成功!", Toast.LENGTH_SHORT);
						startActivity(new Intent(EditPassActivity.this, LoginActivity.class));
						finish();
					} else if (code.equals("1002")) {
						UIUtils.showToast(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT);
					} else if (code.startsWith("2")) {
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Parse errors are only printed with no toast; finally still closes the
					// dialog.
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}
		});
	}
}
