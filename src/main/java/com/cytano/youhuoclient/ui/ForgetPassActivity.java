/*
 * Lets a user reset a forgotten password by phone: tapping the code button checks the number,
 * disables the button behind a 60-second countdown and asks the server to text a verification
 * code, and tapping submit validates every field and posts the phone, the hashed new password and
 * the code. The countdown is a java.util.Timer whose task only posts what=1 messages to handler,
 * which decrements count on the UI thread. timerCanel restores the button and resets count, and
 * runs when the countdown ends or the SMS request does not succeed. A successful reset stores the
 * returned user in UserHolder as logged in and opens MainActivity.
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

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = LogUtil.makeLogTag(ForgetPassActivity.class);
	//头部
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;
	
	//控制页
	private EditText ed_cellphone;
	private EditText ed_vcode;
	private EditText ed_new_pass;
	private EditText ed_new_pass_again;
	private Button btn_get_vcode;
	private Button btn_submit;
	private ImageView iv_hide;
	private ImageView iv_show;
	
	//验证码倒计时
	private Timer timer = null;	
	/**
	 * Rebuilt by startTask for every code request, because a cancelled java.util.Timer cannot
	 * schedule again.
	 */
	private TimerTask task = null;
	/**
	 * Shared by the handler ticks and timerCanel; it starts at 60 to match the "60s" label that is
	 * set when the button is tapped.
	 */
	private int count = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forget_pass);
		
		// Views must be found before initListener attaches this activity to them, so the order of
		// these calls matters.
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
		
		//头部信息
		btn_header_title.setText("忘记密码");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		ed_cellphone = (EditText) findViewById(R.id.ed_cellphone);
		btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
		ed_vcode = (EditText) findViewById(R.id.ed_vcode);
		ed_new_pass = (EditText) findViewById(R.id.ed_new_pass);
		ed_new_pass_again = (EditText) findViewById(R.id.ed_new_pass_again);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		iv_hide = (ImageView) findViewById(R.id.iv_hide);
		iv_show = (ImageView) findViewById(R.id.iv_show);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		btn_get_vcode.setOnClickListener(this);
		iv_hide.setOnClickListener(this);
		iv_show.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		//不需要任何处理
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back://返回键
			onBackPressed();
			break;
		case R.id.btn_get_vcode:
			String cellphone = ed_cellphone.getText().toString().trim();
			if (TextUtils.isEmpty(cellphone)) {
				UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT);
				ed_cellphone.requestFocus();
				break;
			} else if (REUtil.isMobileNum(cellphone)) {
				// Label and count both start at 60, so the first tick, 1 s later, shows "59s".
				btn_get_vcode.setText("60s");
				btn_get_vcode.setEnabled(false);
				// startTask must run first, because it creates the timer and task that the next
				// line schedules.
				startTask();
				timer.schedule(task, 1000, 1000);// 延迟1s后开始task，在此期间执行task时间间隔为1s
				// The countdown is already running when the request goes out; every non-success
				// path of sendSms undoes it through timerCanel.
				sendSms(cellphone);
				break;
			} else {
				UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT);
				ed_cellphone.requestFocus();
				break;
			}
		case R.id.iv_hide:
			iv_hide.setVisibility(View.GONE);
			iv_show.setVisibility(View.VISIBLE);
			// Both password fields switch to plain text together, and the two icons swap so that
			// only the one for the opposite action is visible.
			ed_new_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			ed_new_pass_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Moves the cursor to the end of each field after the display change, so further
			// typing appends.
			ed_new_pass.setSelection(ed_new_pass.getText().toString().length());
			ed_new_pass_again.setSelection(ed_new_pass_again.getText().toString().length());
			break;
		case R.id.iv_show:
			iv_show.setVisibility(View.GONE);
			iv_hide.setVisibility(View.VISIBLE);	
			// Reverse of the iv_hide case: both fields are masked again and the icons swap back.
			ed_new_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ed_new_pass_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ed_new_pass.setSelection(ed_new_pass.getText().toString().length());
			ed_new_pass_again.setSelection(ed_new_pass_again.getText().toString().length());
			break;
		case R.id.btn_submit:
			String usercellphone = ed_cellphone.getText().toString().trim();
			String  userpassword = ed_new_pass.getText().toString().trim();
			String  userpasswordRepeat = ed_new_pass_again.getText().toString().trim();
			String  vcode = ed_vcode.getText().toString().trim();
			
			// validate has already shown a toast and focused the bad field when it returns false,
			// so nothing else happens here.
			if (validate(usercellphone, userpassword, userpasswordRepeat, vcode)) {
				findPassword(usercellphone, userpassword, vcode);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The task runs on the timer's background thread and only posts a message, so all button
	 * changes happen in handler on the thread that created it.
	 */
	private void startTask() {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}
	
	/**
	 * 输入信息的验证
	 * @param userNumber
	 * @param userPassword
	 * @param userPasswordRepeat
	 * @param vcode
	 * @return
	 */
	private boolean validate(String userNumber, String userPassword, String userPasswordRepeat, String vcode){
		// Checks run in the order of the form and stop at the first failure, which toasts and
		// focuses that field. For example, a valid number with an empty code fails at the code
		// check and returns false.
		boolean result = false;
		if(TextUtils.isEmpty(userNumber)){
			UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT);
			ed_cellphone.requestFocus();
		}else if(!REUtil.isMobileNum(userNumber)){
			UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT);
			ed_cellphone.requestFocus();
		}else if(TextUtils.isEmpty(vcode)){
			UIUtils.showToast(getApplicationContext(), R.string.message_vcode_empty, Toast.LENGTH_SHORT);
			ed_vcode.requestFocus();
		}else if(TextUtils.isEmpty(userPassword)){
			UIUtils.showToast(getApplicationContext(), R.string.message_new_password_empty, Toast.LENGTH_SHORT);
			ed_new_pass.requestFocus();
		}else if(!REUtil.isMobilePassword(userPassword)){
			UIUtils.showToast(getApplicationContext(), R.string.message_password_wrong, Toast.LENGTH_SHORT);
			ed_new_pass.requestFocus();
		}else if (TextUtils.isEmpty(userPasswordRepeat)) {
			UIUtils.showToast(getApplicationContext(), R.string.message_new_password_again_empty, Toast.LENGTH_SHORT);
			ed_new_pass_again.requestFocus();
		} else if(!userPassword.equals(userPasswordRepeat)){
			UIUtils.showToast(getApplicationContext(), R.string.message_new_password_inconformity, Toast.LENGTH_SHORT);
			ed_new_pass_again.requestFocus();
		} else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Posts the phone together with a fixed type value. Every outcome other than the success code,
	 * whether an error code, a reply missing code or msg, or a network failure, calls timerCanel
	 * so the user can ask again at once.
	 */
	private void sendSms(String phone) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", 4);
		HttpUtil.post("http://api.app.example/sms/send", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {// 验证码由服务器在找回密码时核对
						UIUtils.showToast(getApplicationContext(), "验证码已发送至手机", Toast.LENGTH_SHORT);
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						timerCanel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
					timerCanel();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
	 * 忘记密码，重置密码操作
	 * @param phone
	 * @param password
	 * @param vcode
	 */
	private void findPassword(String phone, String password, String vcode) {
		// Modal progress dialog. Every callback dismisses it, and the success path does so in
		// finally so that a parse error cannot leave it showing.
		final ProgressDialog pDialog = ProgressDialog.show(ForgetPassActivity.this, null, "找回密码中...");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The hash is built exactly as in LoginActivity.login, MD5 of the password followed by a
		// fixed suffix.
		params.put("password", MD5Util.GetMD5Code((password + "qmdg")));//加密
		params.put("verify", vcode);
		HttpUtil.post("http://api.app.example/user/retrieve", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {//操作成功
						// The data object becomes the logged-in user. Gson reads its dates as
						// yyyy-MM-dd HH:mm:ss, UserHolder marks the session as logged in, and
						// MainActivity replaces this screen.
						JSONObject data = response.getJSONObject("data");
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						User userTemp = gson.fromJson(data.toString(), new TypeToken<User>(){}.getType());
						UserHolder.getInstance().setLoginUser(userTemp);
						UserHolder.getInstance().setLoginState(true);
						startActivity(new Intent(ForgetPassActivity.this, MainActivity.class));
						finish();
					}else{
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
                } finally {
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
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Built with the default constructor during activity construction, so it handles messages on
	 * the main thread, where touching the button is allowed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功处理,不需要
			case 0:
				LogUtil.i(TAG,"获取密码成功，跳转到登录界面");
				//不需要发送成功信号量，直接进入登录界面
				Intent intent = new Intent (ForgetPassActivity.this, LoginActivity.class);
				startActivity(intent);
				ForgetPassActivity.this.finish();
				break;
			// 60s倒计时
			case 1:
				// Trace: starting from 60, the sixtieth tick brings count to 0; timerCanel then
				// restores the label and sets count back to 60 for the next request.
				count--;
				String s = String.valueOf(count);
				btn_get_vcode.setText(s + "s");
				btn_get_vcode.setEnabled(false);
				if (count <= 0) {
					timerCanel();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// timer is still null if no code was ever requested. Cancelling stops ticks from reaching
		// handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns the button to its idle text and enabled state and stops both timer and task. It
	 * relies on startTask having run, which every call path here guarantees.
	 */
	private void timerCanel() {
		btn_get_vcode.setText("获取验证码");
		btn_get_vcode.setEnabled(true);
		timer.cancel();
		task.cancel();
		count = 60;
	}
}
