/*
 * Lets the logged-in user submit a real-name certification: a real name, an ID card number and an
 * uploaded photo of the user holding the card. On creation it posts the user's token to fetch any
 * existing certification and, through setState, fills and locks the form or shows a rejection
 * reason. Tapping the photo opens ChoiceHeadImgActivity for a cropped image; onActivityResult
 * starts an UploadTask, whose callback result stores the returned remote path in
 * id_card_with_path. Submit runs validate, which requires that stored path, and then posts all
 * four fields to the certification endpoint.
 */
package com.cytano.youhuoclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.api.upyun.listener.CompleteListener;
import com.cytano.youhuoclient.bean.Certification;
import com.cytano.youhuoclient.task.UploadTask;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.Constants;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.REUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the CompleteListener that UploadTask reports back to, so
 * upload results arrive in result.
 */
public class RealNameRegistActivity extends BaseActivity implements View.OnClickListener, CompleteListener {

	private static final String TAG = LogUtil.makeLogTag(RealNameRegistActivity.class);

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private EditText ed_real_name;
	private EditText ed_id_card;

	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult to
	 * recognise the photo picker's reply.
	 */
	public static final int REQUEST_IDCARD_WITH = 104;
	private ImageView iv_id_card_with;
	private ImageView iv_id_card_with_close;
	private TextView tv_cause;
	private TextView tv_id_card_with;

	/**
	 * Remote path of the uploaded photo, not a local file; empty or null means no photo is
	 * attached, which both the tap handler and validate rely on.
	 */
	private String id_card_with_path;
	/**
	 * Created per upload in onActivityResult and dismissed in result, so result expects an upload
	 * to have been started first.
	 */
	private ProgressDialog uploadDialog;

	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_regist);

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
		btn_header_title.setText("实名注册");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		ed_real_name = (EditText) findViewById(R.id.ed_real_name);
		ed_id_card = (EditText) findViewById(R.id.ed_id_card);
		iv_id_card_with = (ImageView) findViewById(R.id.iv_id_card_with);
		iv_id_card_with_close = (ImageView) findViewById(R.id.iv_id_card_with_close);
		tv_cause = (TextView) findViewById(R.id.tv_cause);
		tv_id_card_with = (TextView) findViewById(R.id.tv_id_card_with);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		iv_id_card_with.setOnClickListener(this);
		iv_id_card_with_close.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

	}

	@Override
	public void loadData() {
		// Modal loader dismissed on every path: both failure overloads and the finally block of
		// onSuccess.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());

		HttpUtil.post("http://api.client.example/user/crf", params, new JsonHttpResponseHandler() {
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
					String code = response.getString("code");
					String msg = response.getString("msg");
					// Only code 1001 carries a data object to parse; 1002 means nothing has been
					// submitted yet, so the form stays empty and editable.
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						// The date pattern lets Gson parse timestamp strings in Certification
						// without throwing.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						Certification certification = gson.fromJson(data.toString(), new TypeToken<Certification>() {
						}.getType());
						setState(certification);
					} else if (code.equals("1002")) {
						LogUtil.i(TAG, "无数据");
					} else if (code.startsWith("2")) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back: // 后退
			onBackPressed();
			break;
		case R.id.iv_id_card_with: // 待上传
			// A new photo can only be picked once the current one has been removed, because a
			// non-empty path makes the tap do nothing.
			if (TextUtils.isEmpty(id_card_with_path)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Asks the picker to crop the image and passes the same per-user remote path that
				// onActivityResult later uses for the upload.
				bundle.putBoolean("needTailor", true);
				bundle.putString("upYunSavePath", Constants.getUserIdCardWithSavePath(UserHolder.getInstance()
						.getLoginUser()));
				intent.setClass(RealNameRegistActivity.this, ChoiceHeadImgActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_IDCARD_WITH);
			}
			break;
		case R.id.iv_id_card_with_close: // 移除照片
			iv_id_card_with_close.setVisibility(View.GONE);
			tv_id_card_with.setVisibility(View.GONE);
			// Clearing the path makes validate reject submission until another photo is uploaded.
			id_card_with_path = "";
			iv_id_card_with.setImageDrawable(getResources().getDrawable(R.drawable.idcard_with));
			break;
		case R.id.btn_submit: // 提交注册
			String realName = ed_real_name.getText().toString();
			String idCardNum = ed_id_card.getText().toString();
			// Nothing is sent unless every field and the photo pass validation.
			if (validate(realName, idCardNum)) {
				realNameRegist(realName, idCardNum);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IDCARD_WITH && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String path = bundle.getString("path");
			File file = new File(path);
			// The save path is recomputed from the logged-in user, so it matches the one given to
			// the picker.
			String upYunSavePath = Constants.getUserIdCardWithSavePath(UserHolder.getInstance().getLoginUser());
			uploadDialog = new ProgressDialog(this);
			uploadDialog.setMessage("正在上传图片...");
			uploadDialog.show();
			// Upload runs off the UI thread; the activity is the CompleteListener, so the outcome
			// returns through result.
			new UploadTask(this, file, upYunSavePath, uploadDialog, this).execute();
		}
	}

	private void setState(Certification certification) {
		// Statuses 1 and 3 both fill the form from the server and lock it, so the user cannot
		// submit again; they differ only in the submit button label.
		if (certification.getStatus() == 1 || certification.getStatus() == 3) {
			if (!TextUtils.isEmpty(certification.getReal_name())) {
				ed_real_name.setText(certification.getReal_name());
			}
			if (!TextUtils.isEmpty(certification.getIdcard_number())) {
				ed_id_card.setText(certification.getIdcard_number());
			}
			if (!TextUtils.isEmpty(certification.getPic())) {
				// The "!640" suffix on the stored path selects the remote image variant, the same
				// way result displays a fresh upload.
				ImageLoader.getInstance().displayImage("http://files.client.example" + certification.getPic() + "!640",
						iv_id_card_with);
			}
			ed_real_name.setEnabled(false);
			ed_id_card.setEnabled(false);
			iv_id_card_with.setEnabled(false);
			if (certification.getStatus() == 1) {
				btn_submit.setText("正在审核中...");
				btn_submit.setEnabled(false);
			} else if (certification.getStatus() == 3) {
				btn_submit.setText("审核通过");
				btn_submit.setEnabled(false);
			}
		}

		// Status 2 leaves the form editable for resubmission and shows the server's cause in a
		// dialog, but only if a cause was sent.
		if (certification.getStatus() == 2) {
			if (!TextUtils.isEmpty(certification.getCause())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(certification.getCause());
				builder.setTitle("认证失败");
				builder.setNegativeButton("知道了", null);
				builder.create().show();
			}
		}

	}

	/**
	 * Checks run in order and stop at the first failure, focusing the faulty field and showing one
	 * toast; true only when all four checks pass.
	 */
	private boolean validate(String realName, String idCardNum) {
		boolean result = false;
		if (TextUtils.isEmpty(realName)) {
			ed_real_name.requestFocus();
			UIUtils.showToast(getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(idCardNum)) {
			ed_id_card.requestFocus();
			UIUtils.showToast(getApplicationContext(), "请输入真实身份证号", Toast.LENGTH_SHORT);
		} else if (!REUtil.isIDCardNum(idCardNum)) { // 输入的不是身份证格式
			ed_id_card.requestFocus();
			UIUtils.showToast(getApplicationContext(), "身份证格式错误，请重新输入", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(id_card_with_path)) {
			UIUtils.showToast(getApplicationContext(), "请添加证件照", Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		return result;
	}

	private void realNameRegist(String real_name, String idcard_number) {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "提交中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("real_name", real_name);
		params.put("idcard_number", idcard_number);
		// Sends the remote path returned by the upload, not a local file.
		params.put("pic", id_card_with_path);
		HttpUtil.post("http://api.client.example/user/certification", params, new JsonHttpResponseHandler() {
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
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						UIUtils.showToast(getApplicationContext(), "提交实名资料成功，请等待审核", Toast.LENGTH_SHORT);
						// On success the activity closes; reopening it reloads the certification
						// through loadData.
						RealNameRegistActivity.this.finish();
					} else if (code.startsWith("2")) {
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

	/**
	 * Called by UploadTask when the upload ends; isComplete decides whether result holds the
	 * server's JSON or the upload failed.
	 */
	@Override
	public void result(boolean isComplete, String result, String error) {
		try {
			if (isComplete) {
				// Reads args.path from the upload response, for example
				// {"args":{"path":"/u/1.jpg"}} gives "/u/1.jpg", which is later posted as pic.
				id_card_with_path = new JSONObject(result).getJSONObject("args").getString("path");
				LogUtil.i(TAG, "path" + id_card_with_path);
				iv_id_card_with_close.setVisibility(View.VISIBLE);
				tv_id_card_with.setVisibility(View.VISIBLE);
				// The close icon and label become visible only after a successful upload, so
				// removal is offered only when there is something to remove.
				ImageLoader.getInstance().displayImage("http://files.client.example" + id_card_with_path + "!640",
						iv_id_card_with);
			} else {
				UIUtils.showToast(getApplicationContext(), "上传失败，请检查网络连接后重试", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The dialog is closed in finally so a malformed response cannot leave it on screen.
			uploadDialog.dismiss();
		}
		LogUtil.i(TAG, "isComplete:" + isComplete + ";result:" + result + ";error:" + error);
	}

}
