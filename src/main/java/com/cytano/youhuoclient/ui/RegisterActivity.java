/*
 * Runs the sign-up screen: the user enters a phone number, asks for an SMS code, types the code
 * and a password, and submits them to the registration endpoint. The code button starts a
 * 60-second countdown driven by a Timer whose ticks are posted to the main-thread handler. Any
 * failed SMS request ends the countdown early through timerCanel. A successful registration stores
 * the returned User in UserHolder, marks the user logged in, opens MainActivity and closes this
 * screen.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.MD5Util;
import com.cytano.youhuoclient.util.REUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(RegisterActivity.class);
	private Button btn_header_back, btn_header_title, btn_header_publish;
	private EditText ed_cellphone, ed_vcode, ed_password;
	private Button bt_get_vcode, btn_submit;
	private ImageView iv_hide, iv_show;
	private TextView tv_tk;
	/**
	 * Both timer and task are replaced with new objects by startTask for each countdown and are
	 * only cancelled, never reused.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Seconds left in the current countdown; the handler decrements it once per tick and
	 * timerCanel puts it back to 60.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initHead();
		initView();
		initListener();
		loadData();
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
		btn_header_title.setText("注册新用户");
		btn_header_publish.setVisibility(View.INVISIBLE);

	}

	@Override
	public void initView() {
		ed_cellphone = (EditText) findViewById(R.id.ed_cellphone);
		bt_get_vcode = (Button) findViewById(R.id.bt_get_vcode);
		ed_vcode = (EditText) findViewById(R.id.ed_vcode);
		ed_password = (EditText) findViewById(R.id.ed_password);
		// The password starts masked; iv_hide and iv_show swap this transformation and swap their
		// own visibility in onClick.
		ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		iv_hide = (ImageView) findViewById(R.id.iv_hide);
		iv_show = (ImageView) findViewById(R.id.iv_show);
		tv_tk = (TextView) findViewById(R.id.tv_tk);
		btn_submit = (Button) findViewById(R.id.btn_submit);

	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		bt_get_vcode.setOnClickListener(this);
		iv_hide.setOnClickListener(this);
		iv_show.setOnClickListener(this);
		tv_tk.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Inputs are trimmed, so a field holding only spaces counts as empty in validate and
			// the request is never sent.
			String usercellphone = ed_cellphone.getText().toString().trim();
			String userpassword = ed_password.getText().toString().trim();
			String vcode = ed_vcode.getText().toString().trim();
			if (validate(usercellphone, userpassword, vcode)) {
				register(usercellphone, userpassword, vcode);
			}
			break;
		case R.id.iv_hide:
			iv_hide.setVisibility(View.GONE);
			iv_show.setVisibility(View.VISIBLE);
			ed_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Moves the cursor back to the end of the text after the display mode changes, so
			// typing continues after the existing characters.
			ed_password.setSelection(ed_password.getText().toString().length());
			break;
		case R.id.iv_show:
			iv_show.setVisibility(View.GONE);
			iv_hide.setVisibility(View.VISIBLE);
			ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ed_password.setSelection(ed_password.getText().toString().length());
			break;
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.bt_get_vcode:
			String cellphone = ed_cellphone.getText().toString().trim();
			if (TextUtils.isEmpty(cellphone)) {
				UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT);
				ed_cellphone.requestFocus();
			} else if (REUtil.isMobileNum(cellphone)) {
				// The label is set to "60s" at once because the first tick only arrives after one
				// second and then shows "59s".
				bt_get_vcode.setText("60s");
				bt_get_vcode.setEnabled(false);
				// A cancelled java.util.Timer cannot schedule tasks again, so a fresh Timer and
				// TimerTask are built before every schedule call.
				startTask();
				timer.schedule(task, 1000, 1000);
				// The countdown is already running when the request goes out; each failure path in
				// sendSms calls timerCanel to stop it and re-enable the button.
				sendSms(cellphone);
			} else {
				UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT);
				ed_cellphone.requestFocus();
			}
			break;
		case R.id.tv_tk:
			// Opens the terms page in BannerDetailActivity, passing its address and title through
			// the "url" and "title" extras.
			Intent intent = new Intent(this, BannerDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://wap.shop.example/faq/c_notice");
			bundle.putString("title", "用户使用条款");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	private void startTask() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The Timer runs this on its own background thread, so it only posts message 1 and
				// leaves the view updates to the handler.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 opens LoginActivity and finishes this screen.
			case 0:
				LogUtil.i(TAG, "注册成功，跳转到登录界面");
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				// Example: count goes 60→59, and the label reads "59s"; on the sixtieth tick count
				// reaches 0, the label briefly shows "0s", and timerCanel then restores "获取验证码"
				// and sets count back to 60.
				count--;
				String s = String.valueOf(count);
				bt_get_vcode.setText(s + "s");
				bt_get_vcode.setEnabled(false);
				if (count <= 0) {
					timerCanel();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 表单验证
	 * @param userNumber
	 * @param userPassword
	 * @param vcode
	 * @return 验证通过时为 true
	 */
	private boolean validate(String userNumber, String userPassword, String vcode) {
		boolean result = false;
		// The checks run in a fixed order (phone empty, phone format, code empty, password empty,
		// password format), and only the first failing one shows its toast and takes focus.
		if (TextUtils.isEmpty(userNumber)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT);
			ed_cellphone.requestFocus();
		} else if (!REUtil.isMobileNum(userNumber)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT);
			ed_cellphone.requestFocus();
		} else if (TextUtils.isEmpty(vcode)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_vcode_empty, Toast.LENGTH_SHORT);
			ed_vcode.requestFocus();
		} else if (TextUtils.isEmpty(userPassword)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_password_empty, Toast.LENGTH_SHORT);
			ed_password.requestFocus();
		} else if (!REUtil.isMobilePassword(userPassword)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_password_wrong, Toast.LENGTH_SHORT);
			ed_password.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 获取验证码
	 * @param phone
	 */
	private void sendSms(String phone) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", 3);
		HttpUtil.post("http://api.shop.example/sms/send", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.optString("code"));
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) { // 验证码由服务器在注册时核对
						UIUtils.showToast(getApplicationContext(), "验证码已发送至手机", Toast.LENGTH_SHORT);
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						// Any code other than "1001" shows the server's msg and ends the countdown
						// so the user can request a code again.
						timerCanel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
					// A response missing "code" or "msg" makes getString throw, which lands here
					// and also ends the countdown.
					timerCanel();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, responseString);
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				timerCanel();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				timerCanel();
			}
		});
	}

	/**
	 * 注册
	 * @param phone
	 * @param password
	 * @param vcode
	 */
	private void register(String phone, String password, String vcode) {
		// The blocking dialog stays up until one of the three callbacks below dismisses it.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "注册中...");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The password is not sent as typed: a fixed suffix is appended and the result is passed
		// through MD5Util.GetMD5Code.
		params.put("password", MD5Util.GetMD5Code(password + "qmdg"));
		params.put("verify", vcode);
		HttpUtil.post("http://api.shop.example/user/reg", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						// The date format must match how the server writes date fields in the user
						// JSON, or Gson fails to parse them and the catch block reports an unknown
						// error.
						Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd HH:mm:ss")
								.create();
						User userTemp = gson.fromJson(data.toString(), new TypeToken<User>(){}.getType());
						// Login state is set in the shared UserHolder before MainActivity starts,
						// so that screen already sees the new user as logged in.
						UserHolder.getInstance().setLoginUser(userTemp);
						UserHolder.getInstance().setLoginState(true);
						UIUtils.showToast(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT);
						startActivity(new Intent(RegisterActivity.this, MainActivity.class));
						finish();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
				} finally {
					// Runs on success, on a server-side error code and on a parse exception, so
					// the dialog never stays open after onSuccess.
					pDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "服务器请求失败，请重新注册!", Toast.LENGTH_SHORT);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer does not keep posting to the handler after the screen
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Restores the button, cancels both the timer and its task, and resets count to 60 so the next
	 * countdown starts again from 60.
	 */
	private void timerCanel() {
		bt_get_vcode.setText("获取验证码");
		bt_get_vcode.setEnabled(true);
		timer.cancel();
		task.cancel();
		count = 60;
	}
}
