/*
 * Shows the logged-in user's profile screen (nickname, account, verification state, avatar, level
 * and points) from the user held by UserHolder, and sends taps on its rows to other screens.
 * onCreate finds the views, attaches listeners and calls loadData, which fills the views from the
 * cached user without any network call. onResume then posts a refresh request; on success it
 * replaces the cached user and calls loadData again, so the screen first shows cached values and
 * then the server's copy. A path returned to onActivityResult under REQUEST_AVATAR is posted by
 * changeAvatar, which updates the cached user and the shown avatar only when the server answers
 * code 1001.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.bean.VerifyState;
import com.cytano.youhuoclient.custom.CircleImageView;
import com.cytano.youhuoclient.custom.photoselector.model.PhotoModel;
import com.cytano.youhuoclient.custom.photoselector.ui.PhotoPreviewActivity;
import com.cytano.youhuoclient.custom.photoselector.util.CommonUtils;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = LogUtil.makeLogTag(MyCenterActivity.class);

	private Button btn_header_back; // 返回按钮
	private Button btn_header_title; // 标题内容
	private Button btn_header_notification; // 通知消息按钮

	private RelativeLayout rl_my_parttimejob, rl_my_account, rl_focus_company, rl_my_reputation
	,  rl_real_name_registration, rl_setting, rl_help;

	private CircleImageView iv_user_head; // 头像
	private TextView tv_nick; // 昵称
	private TextView tv_account; // 帐号
	private TextView tv_verfity; // 验证状态
	private TextView tv_integration_rule;
	private ImageView iv_info; // 去认证图标
	private TextView tv_level; // 用户等级
	private TextView tv_integral; // 积分
	private TextView tv_remain_score;
	private ProgressBar pb_score;

	/**
	 * Request code checked in onActivityResult; only a result carrying this code and RESULT_OK
	 * leads to an avatar upload.
	 */
	public static final int REQUEST_AVATAR = 0x65;

	/**
	 * The order matters: initHead and initView must find the views before initListener attaches
	 * listeners and loadData writes text, or those fields are still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_center);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);

		btn_header_title.setText("个人中心");
		// INVISIBLE rather than GONE keeps the button's space in the header layout.
		btn_header_notification.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		rl_my_parttimejob = (RelativeLayout) findViewById(R.id.rl_my_parttimejob);
		rl_my_account = (RelativeLayout) findViewById(R.id.rl_my_account);
		rl_focus_company = (RelativeLayout) findViewById(R.id.rl_focus_company);
		rl_my_reputation = (RelativeLayout) findViewById(R.id.rl_my_reputation);
		rl_real_name_registration = (RelativeLayout) findViewById(R.id.rl_real_name_registration);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		rl_help = (RelativeLayout) findViewById(R.id.rl_help);

		iv_user_head = (CircleImageView) findViewById(R.id.iv_user_head);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_verfity = (TextView) findViewById(R.id.tv_verfity);
		tv_integration_rule = (TextView) findViewById(R.id.tv_integration_rule);
		iv_info = (ImageView) findViewById(R.id.iv_info);

		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		iv_user_head.setOnClickListener(this);
		tv_integration_rule.setOnClickListener(this);

		rl_my_parttimejob.setOnClickListener(this);
		rl_my_account.setOnClickListener(this);
		rl_focus_company.setOnClickListener(this);
		rl_my_reputation.setOnClickListener(this);
		rl_real_name_registration.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_help.setOnClickListener(this);
	}

	/**
	 * Requires a logged-in user in UserHolder, since its fields are read with no null check. Runs
	 * once from onCreate and again after each successful refresh.
	 */
	@Override
	public void loadData() {
		User user = UserHolder.getInstance().getLoginUser();

		// 昵称、帐户、验证状况
		String nick = user.getNick();
		tv_nick.setText(nick);

		tv_account.setText(user.getAccount());
		// The label is the name of the VerifyState whose id matches the user's numeric verify
		// field.
		tv_verfity.setText(VerifyState.getStateById(user.getVerify()).getName());
		// Only VERIFYSUCCESS touches the go-verify icon, and nothing here makes it visible again,
		// so once hidden it stays hidden for this activity instance even if a later refresh
		// reports another state.
		if(user.getVerify() == VerifyState.VERIFYSUCCESS.getId()){
			// 去认证按钮隐藏
			iv_info.setVisibility(View.INVISIBLE);
		}

		// 头像
		String avatarUrl = user.getAvatar();

		// An empty or null path leaves the layout's default image; otherwise the relative path
		// sits between the file host and the "!avatar" suffix, so "/a/b.jpg" loads host +
		// "/a/b.jpg!avatar".
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.getInstance().displayImage(
					"http://files.example" + avatarUrl + "!avatar", iv_user_head);
		}

		// 等级 积分
		Integer level = UserHolder.getInstance().getLoginUser().getLevel();
		// Both values are Integer: a null integral is shown as "null", and switching on a null
		// level throws when it is unboxed.
		Integer integral = UserHolder.getInstance().getLoginUser().getIntegral();
		tv_integral.setText(integral + "");

		// Only levels 1 to 6 change tv_level; any other value, such as 7, leaves whatever text the
		// view already had.
		switch (level) {
			case 1:
				tv_level.setText("1");
				break;
			case 2:
				tv_level.setText("2");
				break;
			case 3:
				tv_level.setText("3");
				break;
			case 4:
				tv_level.setText("4");
				break;
			case 5:
				tv_level.setText("5");
				break;
			case 6:
				tv_level.setText("6");
				break;
		}

	}

	/**
	 * Also runs right after onCreate, so every time the screen appears the cached data is shown
	 * first and then refreshed from the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 重新刷新信息
		refreshUser();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Extras must contain "path"; an empty or missing path is ignored, so no request is sent.
		if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK) {
			String path = data.getExtras().getString("path");
			if (!TextUtils.isEmpty(path)) {
				changeAvatar(path);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_header_back: // 返回
				this.onBackPressed();
				break;
			case R.id.iv_user_head:
				//查看头像
                ArrayList<PhotoModel> photos = new ArrayList<>();
                PhotoModel photoModel = new PhotoModel();
                photoModel.setOriginalPath("http://files.example"+ UserHolder.getInstance().getLoginUser().getAvatar());
                photos.add(photoModel);
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", photos);
                CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
				break;
			case R.id.tv_integration_rule:	//积分规则
				Intent intent = new Intent(this, BannerDetailActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("url", "http://wap.example/faq/c_score");
				bundle1.putString("title", "积分规则");
				intent.putExtras(bundle1);
				startActivity(intent);
				break;
			case R.id.rl_my_parttimejob: 			// 我的兼职
				startActivity(new Intent(this, MyPartTimeJobActivity.class));
				break;
			case R.id.rl_my_account:		// 我的帐户
				startActivity(new Intent(this, MyAccountActivity.class));
				break;
			case R.id.rl_focus_company: 		// 关注商家
				startActivity(new Intent(this, FocusCompanyActivity.class));
				break;
			case R.id.rl_my_reputation: 		// 我的信誉值
				startActivity(new Intent(this, MyCreditActivity.class));
				break;
			case R.id.rl_real_name_registration: 		//实名认证
				User user = UserHolder.getInstance().getLoginUser();
				// For any state other than unverified or refused, this tap does nothing.
				VerifyState  verfityState = VerifyState.getStateById(user.getVerify());
					// 未认证或认证不通过时进入实名认证界面
					if(VerifyState.NOVERIFY == verfityState || VerifyState.VERIFYREFUSE == verfityState){
						startActivity(new Intent(this, RealNameRegistActivity.class));
				}
				break;
			case R.id.rl_setting: 				// 设置
				startActivity(new Intent(this, SettingActivity.class));
				break;
			case R.id.rl_help:					//help
				Intent intent2 = new Intent(this, BannerDetailActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("url", "http://wap.example/faq/c_help");
				bundle2.putString("title", "帮助");
				intent2.putExtras(bundle2);
				startActivity(intent2);
				break;
		}
	}

	/**
	 * Sends the token and the given path as "pic" while a modal progress dialog is shown, and each
	 * callback dismisses it. On code 1001 the cached user's avatar is set to the same path string
	 * that was sent, and the image is reloaded from the file host with "!avatar". Codes starting
	 * with "2" go to BaseActivity's error(); any other code shows the server's msg.
	 */
	private void changeAvatar(final String avatarPth)	{
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("pic", avatarPth);

		HttpUtil.post("http://api.example/user/avatar", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int i, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if(code.equals("1001")) {
						UserHolder.getInstance().getLoginUser().setAvatar(avatarPth);
						ImageLoader.getInstance().displayImage(
								"http://files.example" + avatarPth + "!avatar", iv_user_head);

						UIUtils.showToast(getApplicationContext(), "修改头像成功", Toast.LENGTH_SHORT);
					} else if(code.startsWith("2")){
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

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				pDialog.dismiss();

				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();

				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Posts the token without a progress dialog; on 1001 Gson builds a new User from "data" using
	 * the "yyyy-MM-dd HH:mm:ss" date format, replaces the held login user and reruns loadData. The
	 * new object comes only from the response, so fields missing there are not carried over from
	 * the previous user.
	 */
	protected void refreshUser(){
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());

		HttpUtil.post("http://api.example/user/refresh", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");

					if (code.equals("1001")) {

						// 账户信息
						JSONObject data = response.getJSONObject("data");

						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
								.create();
						User userTemp = gson.fromJson(data.toString(), (new TypeToken<User>() {
						}).getType());
						UserHolder.getInstance().setLoginUser(userTemp);

						// 刷新用户信息
						loadData();

					} else if (code.startsWith("2")) {
						error();
					} else {
						// Other codes, parse errors and network failures are only logged, so the
						// screen keeps its earlier values with no message to the user.
						LogUtil.e(TAG, "刷新用户信息"+msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "刷新用户信息"+e.getMessage());
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				LogUtil.e(TAG, "刷新用户信息，服务器请求失败");
			}

			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtil.e(TAG, "刷新用户信息，服务器请求失败");
			}
		});
	}
}
