/*
 * Login screen: checks the phone number and password locally, then posts the phone and an MD5 of
 * the password with a fixed suffix, and maps the server's reply code to a message. On success the
 * returned user is stored in UserHolder as logged in, push delivery is resumed through JPush and
 * MainActivity replaces this screen. Links open registration, password recovery, or MainActivity
 * as a visitor with no stored user, and Back sends the task to the background instead of closing
 * it.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.custom.ClearEditText;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.MD5Util;
import com.cytano.youhuoclient.util.REUtil;
import com.cytano.youhuoclient.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.makeLogTag(LoginActivity.class);
	private ClearEditText cet_user_number;
	private ClearEditText cet_user_password;
	private Button btn_login;
	private TextView tv_register;
	private TextView tv_forget_pass;
	private TextView tv_visitor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		
		initHead();
		initView();
		initListener();
		loadData();
	}
	
	@Override
	public void initHead() {
		
	}
	
	@Override
	public void initView() {
		cet_user_number = (ClearEditText) findViewById(R.id.cet_user_number);
		cet_user_password = (ClearEditText) findViewById(R.id.cet_user_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget_pass = (TextView) findViewById(R.id.tv_forget_pass);
		tv_visitor = (TextView) findViewById(R.id.tv_visitor);
		
	}
	
	@Override
	public void initListener() {
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_pass.setOnClickListener(this);
		tv_visitor.setOnClickListener(this);
	}
	
	@Override
	public void loadData() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login: //登录
			String userNumber = cet_user_number.getText().toString();
			String userPassword = cet_user_password.getText().toString();
			if(validate(userNumber, userPassword)){
				login(userNumber, userPassword);
			}
			break;
		case R.id.tv_register://注册
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget_pass:
			startActivity(new Intent(this,ForgetPassActivity.class));
			break;
		// Visitor entry leaves UserHolder untouched. finish removes this screen, so Back from
		// MainActivity does not return to it.
		case R.id.tv_visitor: //游客登录
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按下键盘返回键时，返回手机桌面.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and only moves the whole task behind other apps,
		// leaving this activity alive; every other key gets the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);// 设置该activity始终处于后台
		} else {
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 输入信息的前提验证
	 * @param userNumber
	 * @param userPassword
	 * @return
	 */
	private boolean validate(String userNumber, String userPassword){
		// Same first-failure-wins order as in ForgetPassActivity: empty number, number format,
		// empty password, password format. It returns true only when all four pass.
		boolean result = false;
		if(TextUtils.isEmpty(userNumber)){
			UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_empty, Toast.LENGTH_SHORT);
			cet_user_number.requestFocus();
		}else if(!REUtil.isMobileNum(userNumber)){
			UIUtils.showToast(getApplicationContext(), R.string.message_cellphone_wrong, Toast.LENGTH_SHORT);
			cet_user_number.requestFocus();
		} else if(TextUtils.isEmpty(userPassword)){
			UIUtils.showToast(getApplicationContext(), R.string.message_password_empty, Toast.LENGTH_SHORT);
			cet_user_password.requestFocus();
		} else if(!REUtil.isMobilePassword(userPassword)){
			UIUtils.showToast(getApplicationContext(), R.string.message_password_wrong, Toast.LENGTH_SHORT);
			cet_user_password.requestFocus();
		} else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 登录请求
	 * @param phone
	 * @param password
	 */
	private void login(String phone, String password) {
		// Dismissed in finally for every reply that reaches onSuccess, and directly in both
		// failure overloads.
		final ProgressDialog pDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录中...");
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The hash is built exactly as in ForgetPassActivity.findPassword, so a password reset
		// there is sent in the same form.
		params.put("password", MD5Util.GetMD5Code(password + "qmdg"));//加密
		HttpUtil.post("http://api.app.example/user/login", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {//操作成功
						JSONObject data = response.getJSONObject("data");
						// Parsing matches findPassword: dates are read as yyyy-MM-dd HH:mm:ss and
						// the result becomes the UserHolder login user.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						User userTemp = gson.fromJson(data.toString(), new TypeToken<User>(){}.getType());
						UserHolder.getInstance().setLoginUser(userTemp);
						UserHolder.getInstance().setLoginState(true);
						//开启接收自定义消息推送
						JPushInterface.resumePush(LoginActivity.this.getApplicationContext());
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					} else if (code.equals("1002") || code.equals("1003")) {//账号不存在//密码错误
						UIUtils.showToast(getApplicationContext(), "帐号或密码错误，请重新登录", Toast.LENGTH_SHORT);
					} else if (code.equals("1004")) {//封号
						UIUtils.showToast(getApplicationContext(), "您的帐号已被封禁", Toast.LENGTH_SHORT);
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Reached when code, msg or data is missing or Gson cannot build the User; the
					// finally block still closes the dialog.
					UIUtils.showToast(getApplicationContext(), "未知错误，请重新登录", Toast.LENGTH_SHORT);
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}
			
			// The library calls one of the two onFailure overloads depending on the error body;
			// both behave the same.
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
}
