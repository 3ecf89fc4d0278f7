/*
 * Shows one part-time job and takes the signed-in worker through sign-up, material pickup, and the
 * start and end of work. onResume calls loadData, whose reply fills the shared active and signs
 * fields and then calls setValue and setState; these pick the status icon from the job's
 * ActiveStatus and the submit button text from the worker's ActiveState. onClick then sends the
 * same submit button to applyActive, the QR page, clickApplyWork or clickApplyWorkOver according
 * to that state. Server time is held in active.servertime (seconds) with serverTimeAt, the
 * elapsedRealtime moment it was set, so clicks can extrapolate it while getServerTime refreshes
 * it. Location fixes are stored in UserHolder, reverse-geocoded and posted to the server, and the
 * work requests read those stored coordinates.
 */
package com.cytano.youhuoclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.bean.ActiveSign;
import com.cytano.youhuoclient.bean.ActiveState;
import com.cytano.youhuoclient.bean.ActiveStatus;
import com.cytano.youhuoclient.bean.VerifyState;
import com.cytano.youhuoclient.ui.baidumap.CompanyAddress;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.DateUtil;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兼职详情页面
 * 
 */
public class PartTimeJobDetailActivity extends BaseActivity implements
		OnClickListener, BDLocationListener, OnGetGeoCoderResultListener {
	/**
	 * Tag passed to LogUtil so this screen's log lines can be filtered together.
	 */
	private final static String TAG = LogUtil
			.makeLogTag(PartTimeJobDetailActivity.class);
	// 头部返回按钮
	private Button btn_header_back;
	// 头部标题按钮
	private Button btn_header_title;
	// 头部右侧分享按钮
	private Button btn_header_share;
	// 头部右侧通知按钮
	private Button btn_header_notification;
	/**
	 * Error layer that onErrorPage(true) shows over the details when loading fails; its retry
	 * image calls loadData again.
	 */
	private RelativeLayout error_page;

	private TextView tv_error_title; // error标题
	private TextView tv_error_operate; // error 提示
	private ImageView iv_error_sumit; // error 重新提交

	private RelativeLayout rl_submit_lbl; // 提交按钮title
	private TextView tv_submit_lbl;

	// 兼职详情页面
	private RelativeLayout rl_ptjd;
	/**
	 * Container of the submit button; setState hides it when the worker has no state and either
	 * sign-up has closed or the job is not in its PUSH status.
	 */
	private LinearLayout ll_submit;
	// 报名按钮
	private RelativeLayout rl_submit;
	// 报名文本
	private TextView tv_submit;
	// 兼职标题
	private TextView tv_title;
	// 兼职公司名称
	private TextView tv_company_name;
	// 兼职状态
	private ImageView tv_status;
	// 兼职薪资
	private TextView tv_wage;
	// 报名人数
	private TextView tv_sign;
	// 兼职名额
	private TextView tv_quota;
	// 工作时间
	private TextView tv_work_time;
	// 工作地点
	private TextView tv_work_address;
	// 领取物料时间
	private TextView tv_material_time;
	// 领取物料地点
	private TextView tv_material_address;
	// 报名截止时间
	private TextView tv_sign_end;
	// 兼职信息
	private TextView tv_info;
	// 温馨提示
	private TextView tv_remind;
	// 浏览次数
	private TextView tv_view_count;
	// 我距离兼职位置距离
	private TextView tv_distance;
	// 兼职报名人
	private TextView tv_applyperson;
	/**
	 * Row that setApplyUserAvatar rebuilds with sign-up avatars plus a trailing "more" cell;
	 * tapping it opens ApplyUserMoreActivity with the signs list.
	 */
	private LinearLayout ll_applyperson; // 点击进入报名用户列表

	// 更多点击
	private LinearLayout ll_company_info;
	private LinearLayout ll_work_address;

	// 兼职详情
	private Active active;
	// 取得服务器时间时的本机时钟（毫秒）
	private long serverTimeAt;
	// 兼职中的报名用户信息
	private ArrayList<ActiveSign> signs;

	/**
	 * Created in initLocaiton but not started there; onClick and the work requests start it, and
	 * its fixes arrive in onReceiveLocation.
	 */
	LocationClient mLocClient;

	/**
	 * Reverse geocoder created in initMapSearch; it turns each location fix into a street address
	 * for UserHolder and sendUserLocation, and is destroyed in onDestroy.
	 */
	GeoCoder mSearch = null; // 地理编码

	/**
	 * Views must be found before listeners are attached to them, and mLocClient and mSearch are
	 * created here so they exist before any click or location callback uses them; the job itself
	 * is loaded in onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parttimejob_detail);
		initHead();
		initView();
		initListener();
		initLocaiton();
		initMapSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from login, real-name verification or the QR page
		// fetches the job again and redraws the state from the server.
		loadData();
	}

	@Override
	public void initHead() {
		// 后退按钮
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		// 页面标题
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		// 右侧分享按钮
		btn_header_share = (Button) findViewById(R.id.btn_header_share);
		// 右侧通知按钮
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
	}

	@Override
	public void initView() {
		// 兼职详情页面
		rl_ptjd = (RelativeLayout) findViewById(R.id.rl_ptjd);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		// 错误时显示页面
		error_page = (RelativeLayout) findViewById(R.id.error_page);
		tv_error_title = (TextView) findViewById(R.id.tv_error_title);
		tv_error_operate = (TextView) findViewById(R.id.tv_error_operate);
		iv_error_sumit = (ImageView) findViewById(R.id.iv_error_sumit);

		rl_submit_lbl = (RelativeLayout) findViewById(R.id.rl_submit_lbl);
		tv_submit_lbl = (TextView) findViewById(R.id.tv_submit_lbl);
		// 报名按钮
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		// 兼职标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 兼职公司名称
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		// 兼职状态
		tv_status = (ImageView) findViewById(R.id.tv_status);
		// 兼职薪资
		tv_wage = (TextView) findViewById(R.id.tv_wage);
		// 报名人数
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		// 兼职名额
		tv_quota = (TextView) findViewById(R.id.tv_quota);
		// 工作时间
		tv_work_time = (TextView) findViewById(R.id.tv_work_time);
		// 工作地点
		tv_work_address = (TextView) findViewById(R.id.tv_work_address);
		// 领取物料时间
		tv_material_time = (TextView) findViewById(R.id.tv_material_time);
		// 领取物料地点
		tv_material_address = (TextView) findViewById(R.id.tv_material_address);
		// 报名截止时间
		tv_sign_end = (TextView) findViewById(R.id.tv_sign_end);
		// 兼职信息
		tv_info = (TextView) findViewById(R.id.tv_info);
		// 温馨提示
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		// 浏览次数
		tv_view_count = (TextView) findViewById(R.id.tv_view_count);
		// 我距离兼职位置距离
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		// 兼职报名人
		tv_applyperson = (TextView) findViewById(R.id.tv_applyperson);
		// 点击进入报名用户列表
		ll_applyperson = (LinearLayout) findViewById(R.id.ll_applyperson);
		// 设置公司信息的点击事件
		ll_company_info = (LinearLayout) findViewById(R.id.ll_company_info);
		// 设置工作地址的点击事件
		ll_work_address = (LinearLayout) findViewById(R.id.ll_work_address);
	}

	@Override
	public void initListener() {
		// 设置后退按钮监听
		btn_header_back.setOnClickListener(this);
		// 设置分享按钮监听
		btn_header_share.setOnClickListener(this);
		// 设置通知按钮监听
		btn_header_notification.setOnClickListener(this);

		// 设置物料地点的点击事件
		tv_material_address.setOnClickListener(this);
		// 设置报名按钮监听
		rl_submit.setOnClickListener(this);

		// 设置公司名称的点击事件
		tv_company_name.setOnClickListener(this);
		// Giving the error layer a click listener makes it clickable, so taps on it are consumed
		// and do not reach the detail views underneath while it is shown.
		error_page.setOnClickListener(this);
		iv_error_sumit.setOnClickListener(this);
		ll_applyperson.setOnClickListener(this);
		ll_company_info.setOnClickListener(this);
		ll_work_address.setOnClickListener(this);
	}

	/**
	 * Fetches the job detail and its sign-up list for the id in the intent extra "activeId". The
	 * intent must carry extras, because getExtras() returning null makes the getInt call throw
	 * before any request is sent.
	 */
	@Override
	public void loadData() {
		// 声明加载数据对话框
		final ProgressDialog pDialog = ProgressDialog.show(
				PartTimeJobDetailActivity.this, null, "加载中...");
		// 参数设置
		RequestParams params = new RequestParams();
		// Only a signed-in user adds a token; an anonymous viewer sends just the job id.
		if (UserHolder.getInstance().isLogined()) {
			params.put("token", UserHolder.getInstance().getLoginUser()
					.getToken());
		}
		params.put("id", getIntent().getExtras().getInt("activeId")); // 兼职id
		HttpUtil.post("http://api.parttime-jobs.example/active/detail", params,
				new JsonHttpResponseHandler() {

					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							LogUtil.e("===", response.toString());
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							// Only code "1001" parses data. The body must hold data.detail as an
							// object and data.signs as an array; otherwise a JSONException jumps
							// to the catch, which shows the error page.
							if (code.equals("1001")) {
								JSONObject data = response
										.getJSONObject("data");
								JSONObject activeDetail = data
										.getJSONObject("detail");
								JSONArray activeSigns = data
										.getJSONArray("signs");

								// Dates in the detail are parsed with the pattern yyyy-MM-dd
								// HH:mm:ss. The anonymous TypeToken subclasses give Gson the full
								// generic type, which a plain class literal cannot carry for
								// List<ActiveSign>.
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd HH:mm:ss").create();

								active = gson.fromJson(
										activeDetail.toString(),
										new TypeToken<Active>() {
										}.getType());
								// Marks the monotonic clock at the moment servertime arrived;
								// onClick adds the whole seconds elapsed since this mark to
								// estimate the current server time.
								serverTimeAt = SystemClock.elapsedRealtime();

								LogUtil.e(TAG, activeDetail.toString());

								// 解析报名用户
								signs = gson.fromJson(
										activeSigns.toString(),
										new TypeToken<List<ActiveSign>>() {
										}.getType());
								// 设置兼职详情
								setValue(active);
								// setValue runs before the error layer is hidden. If setValue
								// throws, for example on a short date string, control goes to the
								// catch and the error page is shown instead.
								onErrorPage(false);
							} else if (code.startsWith("2")) {
								// Codes beginning with "2" go to the inherited error(); the error
								// layer's visibility is left as it was.
								error();
							} else {
								// Any other code shows the server's msg as a toast and puts up the
								// error layer.
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
								onErrorPage(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onErrorPage(true);
						} finally {
							// The loading dialog is dismissed whether parsing succeeds or throws.
							pDialog.dismiss();
						}

					}

					// 失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The two onFailure overloads cover a plain-text error body and a JSON
						// error body; both dismiss the dialog and show the error page.
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
						onErrorPage(true);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
						onErrorPage(true);
					}

				});

	}

	@Override
	public void onClick(View v) {
		// The submit button's meaning changes with the loaded state, so most cases read the active
		// field, which is set only after a detail load reaches the "1001" branch.
		switch (v.getId()) {
		case R.id.btn_header_back:
			// 点击后退按钮,关闭当前页面
			onBackPressed();
			break;
		case R.id.tv_company_name:
		case R.id.ll_company_info: {
			Intent intent = new Intent(this, CompanyDetailActivity.class);
			intent.putExtra("cid", active.getCid());
			startActivity(intent);
			break;
		}
		case R.id.rl_submit:

			// A visitor who is not logged in gets a dialog leading to LoginActivity; onResume
			// reloads the job when they come back.
			if (!UserHolder.getInstance().isLogined()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您还没有登录");
				builder.setTitle("提示");

				builder.setPositiveButton("登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										PartTimeJobDetailActivity.this,
										LoginActivity.class));
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
			} else {
				// 获取服务器时间
				getServerTime();
				mLocClient.start();
				// 新的服务器时间返回前，按本机走过的时间推算
				int passed = (int) ((SystemClock.elapsedRealtime() - serverTimeAt) / 1000);
				active.setServertime(active.getServertime() + passed);
				// The mark advances by whole seconds only, so leftover milliseconds carry over and
				// no second is counted twice. Continuing the example, servertime gains 3, the mark
				// becomes 13000, and the remaining 700 ms count toward the next click.
				serverTimeAt += passed * 1000L;
				ActiveState activeState = ActiveState.getStateById(this.active
						.getState());
				// A worker who already holds a state past NOAPPLY is routed by that state. APPLY,
				// REFUSE, APPLYWORK, APPLYWORKOVER and any state not listed here do nothing on
				// click.
				if (activeState != null && activeState != ActiveState.NOAPPLY) {
					if (activeState == ActiveState.APPLY
							|| activeState == ActiveState.REFUSE) {
						// 已经报名就不能再报名了
					} else if (activeState == ActiveState.MATERIAL) {
						// 显示物料领取的二维码
						Intent intentQR = new Intent(this, MyQrCodeActivity.class);
						Bundle bundleQR = new Bundle();
						bundleQR.putInt("aid", active.getId());
						bundleQR.putInt("gid", active.getGid());
						intentQR.putExtras(bundleQR);
						// The QR page receives the job id as "aid" and its gid in a Bundle.
						startActivity(intentQR);
					}else if(activeState == ActiveState.MATERIALOK){
						//点击申请开工，调用相关接口
						clickApplyWork();					
					}else if(activeState == ActiveState.APPLYWORK){
						// 正在等待雇主确认，页面不能跳转
					}else if(activeState == ActiveState.WORKREFUSE){
						// A rejected start request can be retried through the same time and
						// distance checks as the first attempt.
						clickApplyWork();	
					}else if(activeState == ActiveState.WORKING){
						//点击申请结束打工，调用相关接口
						clickApplyWorkOver();	
					}else if(activeState == ActiveState.APPLYWORKOVER){
						//正在结束打工确认中，页面点击不能调转
					}else if(activeState == ActiveState.WORKOVERREFUSE){
						// A rejected end request goes back through the same checks as the first
						// attempt.
						clickApplyWorkOver();	
					}else if (activeState == ActiveState.PAYING) {
						UIUtils.showToast(getApplicationContext(), "已结束，等待支付",
								Toast.LENGTH_SHORT);
					} else if (activeState == ActiveState.SUCCESS) {
						UIUtils.showToast(getApplicationContext(), "完成支付，任务结束",
								Toast.LENGTH_SHORT);
					}
					// Leaves the switch, so the verification branches below run only when the
					// state is null or NOAPPLY.
					break;

				} else if (UserHolder.getInstance().getLoginUser().getVerify() == VerifyState.VERIFYSUCCESS.getId()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("是否确认报名？");
					builder.setPositiveButton("报名",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									applyActive();
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					break;
				} else if (UserHolder.getInstance().getLoginUser().getVerify() == VerifyState.NOVERIFY.getId()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("您还未进行实名认证，无法参加报名，是否立即认证？");
					builder.setPositiveButton("立即认证",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											PartTimeJobDetailActivity.this,
											RealNameRegistActivity.class));
								}
							});
					builder.setNegativeButton("先逛逛", null);
					builder.create().show();
					break;
				} else if (UserHolder.getInstance().getLoginUser().getVerify() == VerifyState.VERIFYING.getId()) {
					UIUtils.showToast(getApplicationContext(), "实名认证审核中，认证通过才可报名",
							Toast.LENGTH_SHORT);
					break;
				} else if (UserHolder.getInstance().getLoginUser().getVerify() == VerifyState.VERIFYREFUSE.getId()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("实名认证未通过，无法参加报名，是否重新认证？");
					builder.setPositiveButton("重新认证",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											PartTimeJobDetailActivity.this,
											RealNameRegistActivity.class));
								}
							});
					builder.setNegativeButton("先逛逛", null);
					builder.create().show();
					break;
				}

			}

			// Reached when the state is null or NOAPPLY and the verify value matches none of the
			// four cases; the click then has no effect.
			break;

		case R.id.btn_header_notification:
			startActivity(new Intent(this, NotificationActivity.class));
			break;
		case R.id.btn_header_share:
			// Sharing needs a loaded job. isSharing stops a second request while one is in flight,
			// and shareJob clears it on its failure paths.
			if (active != null) {
				if (!isSharing) {
					isSharing = true;
					shareJob();
				}
			} else {
				UIUtils.showToast(getApplicationContext(), "加载失败，不能分享！",
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ll_applyperson:
			Intent intentMore = new Intent(this, ApplyUserMoreActivity.class);
			Bundle bundleMore = new Bundle();
			// Passes the list parsed by the last loadData; it stays null if no load has reached
			// the parse.
			bundleMore.putSerializable("signs", signs);
			intentMore.putExtras(bundleMore);
			startActivity(intentMore);
			break;
		// 点击工作地址查看地址方位
		case R.id.ll_work_address:
			// 百度地图
			Intent intent1 = new Intent();
			// Own coordinates come from what onReceiveLocation last stored in UserHolder; the
			// destination is the job's work location, address and company icon.
			intent1.putExtra("myLatLngx", UserHolder.getInstance().getLatitude());
			intent1.putExtra("myLatLngy", UserHolder.getInstance().getLongitude());
			intent1.putExtra("strartName", "我的位置");
			intent1.putExtra("companyLatLngx", active.getLat());
			intent1.putExtra("companyLatLngy", active.getLng());
			intent1.putExtra("endName", active.getWork_address());
			intent1.putExtra("cicon", active.getCicon());
			intent1.putExtra("title", "工作地点");
			intent1.setClass(PartTimeJobDetailActivity.this, CompanyAddress.class);
			startActivity(intent1);
			break;
		// 点击物料地址查看地址方位
		case R.id.tv_material_address:
			// 百度地图
			Intent intent = new Intent();
			intent.putExtra("myLatLngx", UserHolder.getInstance().getLatitude());
			intent.putExtra("myLatLngy", UserHolder.getInstance().getLongitude());
			intent.putExtra("strartName", "我的位置");
			intent.putExtra("companyLatLngx", active.getMaterial_lat());
			intent.putExtra("companyLatLngy", active.getMaterial_lng());
			intent.putExtra("endName", active.getMaterial_address());
			intent.putExtra("cicon", active.getCicon());
			intent.putExtra("title", "物料地点");
			intent.setClass(PartTimeJobDetailActivity.this, CompanyAddress.class);
			startActivity(intent);
			break;

		case R.id.iv_error_sumit:
			// The retry image on the error layer simply repeats the full detail load.
			loadData();
			break;
		}
	}

	/**
	 * Fills every detail view from the given job, then redraws the state and the avatars. It is
	 * called after the load and after each successful action, so a state changed locally is shown
	 * without a new request. The view count comes from the intent extras, not from the job.
	 */
	private void setValue(Active active) {
		// 设置浏览次数
		if (getIntent().getExtras().getInt("view_count") >= 10000) {
			tv_view_count.setText("1w+");
		} else {
			tv_view_count.setText(getIntent().getExtras().getInt("view_count")
					+ "");
		}

		// 设置距离
		if (UserHolder.getInstance().getLatitude() != 0
				&& UserHolder.getInstance().getLongitude() != 0) {
			LatLng myLoc = new LatLng(UserHolder.getInstance().getLatitude(),
					UserHolder.getInstance().getLongitude());
			LatLng workLoc = new LatLng(active.getLat(), active.getLng());
			Double distance = DistanceUtil.getDistance(myLoc, workLoc);
			// Distance is in metres. 150000 shows ">100km", 1234.5 shows "1.2km" through %.01f
			// after dividing by 1000, and 523.7 shows "524m" through %.00f.
			if (distance > 100000) {
				tv_distance.setText(">100km");

			} else if (distance > 1000) {
				tv_distance.setText(String.format("%.01fkm",
						distance / 1000));
			} else {
				tv_distance.setText(String.format("%.00fm", distance));
			}

		} else {
			tv_distance.setText("未定位");
		}

		// 设置兼职报名人数
		tv_applyperson.setText(active.getSign() + "");

		// 设置兼职标题
		tv_title.setText(active.getTitle());
		// 设置公司名称
		tv_company_name.setText(active.getCname());
		// 设置兼职薪资
		tv_wage.setText("￥"
				+ (active.getWage() + "").replaceAll("\\.0$", ""));
		// 设置兼职报名人数
		tv_sign.setText(active.getSign() + "");
		// 设置兼职名额
		tv_quota.setText(active.getQuota() + "");
			// The range joins the full start string, a dash, and the end string from index 11 on.
			// An end string shorter than 11 characters throws StringIndexOutOfBoundsException,
			// which the callers' catch blocks handle.
			String workTime = DateUtil.timestampToString(active.getWork_time());
			String workOverTime = DateUtil.timestampToString(active.getWork_over());
			String workTimeStr = workTime + "-"
					+ workOverTime.substring(11);
			tv_work_time.setText(workTimeStr);
		// 设置工作地址
		tv_work_address.setText(active.getWork_address());

			// Same joining for the material pickup window, with the same length rule on the end
			// string.
			String materialTime = DateUtil.timestampToString(active.getMaterial_time());
			String materialOverTime = DateUtil.timestampToString(active.getMaterial_over());
			String materialTimeStr = materialTime + "-"
					+ materialOverTime.substring(11);
			tv_material_time.setText(materialTimeStr);
		// 设置领取物料地址
		tv_material_address.setText(active.getMaterial_address());
		// 设置报名截止时间
		tv_sign_end.setText(DateUtil.timestampToString(active.getSign_end()));
		// 设置兼职信息
		tv_info.setText((active.getInfo()));
		// 设置温馨提示
		tv_remind.setText(active.getRemind());

		// 设置兼职的状态
		setState(
				ActiveStatus.getStatusById(active.getStatus()),
				ActiveState.getStateById(active.getState()));

		// 设置用户头像
		setApplyUserAvatar();

	}

	/**
	 * The icon follows the job status: PUSH is open, RECEIVE is collect, WORKING is ongoing, and
	 * every other status is finished. The button follows the worker state, falling back to the
	 * sign-up deadline and status when the worker has none.
	 */
	private void setState(ActiveStatus activeStatus, ActiveState activeState) {
		if (activeStatus.equals(ActiveStatus.PUSH)) {
			tv_status.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mission_open));
		} else if (activeStatus.equals(ActiveStatus.RECEIVE)) {
			tv_status.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mission_collect));
		} else if (activeStatus.equals(ActiveStatus.WORKING)) {
			tv_status.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mission_ongoing));
		} else {
			tv_status.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mission_finished));
		}

		// detail_red_background_un is used for exactly the states whose click does nothing in
		// onClick; the other background marks states where a tap leads somewhere or shows a toast.
		if (activeState != null && activeState != ActiveState.NOAPPLY) {
			if (activeState == ActiveState.APPLY) {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background_un));
				tv_submit.setText("报名成功等待确认");
			} else if(activeState == ActiveState.REFUSE){
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background_un));
				tv_submit.setText("未通过审核无法报名");
			}else if (activeState == ActiveState.HAVEWORK) {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background_un));
				tv_submit.setText(activeState.getName());
			} else if (activeState == ActiveState.MATERIAL) {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background));
				tv_submit.setText("领取物料");
			} else if (activeState == ActiveState.MATERIALOK) {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background));
				tv_submit.setText("申请开始任务");
			} else if (activeState == ActiveState.APPLYWORK) {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background_un));
				tv_submit.setText("申请开工中");
			} else if (activeState == ActiveState.WORKREFUSE) {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background));
				tv_submit.setText("重新申请开始任务");
				UIUtils.showToast(getApplicationContext(), "您的开工申请被拒绝，请确认到达任务地点后重新申请",
						Toast.LENGTH_SHORT);
			} else if (activeState == ActiveState.WORKING) {
				// While working or waiting to finish, a fresh server time is requested and the
				// remaining time is computed from servertime to work_over.
				getServerTime();
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background));
				tv_submit.setText("申请结束任务");
				setRemainingTime(active.getServertime(),
						active.getWork_over());
			} else if (activeState == ActiveState.APPLYWORKOVER) {
				getServerTime();
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background_un));
				tv_submit.setText("结束申请中");
				setRemainingTime(active.getServertime(),
						active.getWork_over());
			}

			else if (activeState == ActiveState.WORKOVERREFUSE) {
				setRemainingTime(active.getServertime(),
						active.getWork_over());
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background));
				tv_submit.setText("重新申请结束任务");
				getServerTime();
				UIUtils.showToast(getApplicationContext(), "您的结束申请被拒绝，请确认任务完成后重新申请",
						Toast.LENGTH_SHORT);

			} else if (activeState.getId() >= ActiveState.PAYING.getId()) {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background));
				tv_submit.setText("任务已完成");
			}

		} else if (this.active.getServertime() > this.active.getSign_end()) {
			// 报名已截止
			ll_submit.setVisibility(View.GONE);
			tv_status.setImageDrawable(this.getResources().getDrawable(
					R.drawable.mission_finished));
		} else {
			// Inside the deadline, only a job in PUSH status offers sign-up; any other status
			// hides the button and shows the finished icon.
			if (activeStatus.getId() != ActiveStatus.PUSH.getId()) {
				ll_submit.setVisibility(View.GONE);
				tv_status.setImageDrawable(this.getResources().getDrawable(
						R.drawable.mission_finished));
			} else {
				tv_submit.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.detail_red_background));
				tv_submit.setText("马上报名");
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * 设置兼职报名人的头像
	 */
	private void setApplyUserAvatar() {
		// Old avatars are cleared first so repeated setValue calls after each action do not stack
		// rows. A null or empty list leaves the row empty, without the "more" cell.
		ll_applyperson.removeAllViews();
		if (signs == null || signs.size() == 0) {
			return;
		}

		int i = 0;
		for (ActiveSign activeSign : signs) {
			// i counts the avatars added and the loop breaks once it exceeds 6, so at most seven
			// avatars (indices 0 to 6) appear, followed by one "more" cell.
			if (i > 6) {
				break;
			}
			this.addUserAvatar(activeSign);
			i++;
		}
		this.addLookMore();
	}

	private void addUserAvatar(ActiveSign activeSign) {
		ViewGroup userPicGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.view_user_avatar, null);
		ImageView iv_avatar = (ImageView) userPicGroup
				.findViewById(R.id.iv_avatar);
		ImageView iv_level = (ImageView) userPicGroup
				.findViewById(R.id.iv_level);
		// An empty avatar path leaves the layout's default image. Otherwise the relative path is
		// appended to the file host with a "!avatar" suffix and ImageLoader loads it
		// asynchronously.
		if (!TextUtils.isEmpty(activeSign.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					"http://files.parttime-jobs.example" + activeSign.getAvatar()
							+ "!avatar", iv_avatar); // 用外联显示头像
		}
		this.addUserLevel(iv_level, activeSign.getLevel());
		ll_applyperson.addView(userPicGroup);
	}

	private void addLookMore() {
		ViewGroup userPicGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.view_user_avatar_more, null);
		ImageView view = (ImageView) userPicGroup.findViewById(R.id.iv_more);
		ll_applyperson.addView(userPicGroup);
	}

	private void addUserLevel(ImageView iv_level, Integer level) {
		// Levels 1 to 6 map to their badge drawables; any other value leaves the badge as
		// inflated.
		switch (level) {
		case 1:
			iv_level.setImageResource(R.drawable.level_1);
			break;
		case 2:
			iv_level.setImageResource(R.drawable.level_2);
			break;
		case 3:
			iv_level.setImageResource(R.drawable.level_3);
			break;
		case 4:
			iv_level.setImageResource(R.drawable.level_4);
			break;
		case 5:
			iv_level.setImageResource(R.drawable.level_5);
			break;
		case 6:
			iv_level.setImageResource(R.drawable.level_6);
			break;

		}

	}

	/**
	 * Full-screen, focusable popup shown after a successful sign-up. Its close image goes through
	 * the inherited closePopupWindow, and the phone text opens the dialer through ACTION_DIAL,
	 * which fills in the fixed number without placing the call.
	 */
	private void showEnrollSuccessPopWindow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_enroll_success, null);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		TextView tv_cellphone = (TextView) view.findViewById(R.id.tv_cellphone);

		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		setShadow();
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);

		iv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePopupWindow(pop);
			}
		});
		tv_cellphone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开拨号界面
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:4000123456"));
				startActivity(intent);
			}
		});
		// Centred on the detail layout, so the popup covers the whole page.
		pop.showAtLocation((View) this.findViewById(R.id.rl_ptjd), Gravity.CENTER, 0,
				0);
	}

	/**
	 * Popup as wide as the screen and as tall as its content, anchored at the top of the back
	 * button's window with a 40 px vertical offset; its close image dismisses it directly.
	 */
	private void showNotificationPopWindow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_notification, null);

		ImageView iv_notification_close = (ImageView) view
				.findViewById(R.id.iv_notification_close);

		final PopupWindow pop = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.notificationpopwindow_anim_style);

		iv_notification_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.showAtLocation((View) findViewById(R.id.btn_header_back), Gravity.TOP, 0,
				40);
	}

	/**
	 * 报名兼职
	 */
	private void applyActive() {
		// The token is read without a login check; the only caller is the verified-user dialog in
		// onClick, which runs after the login check there.
		final ProgressDialog pDialog = ProgressDialog.show(
				PartTimeJobDetailActivity.this, null, "加载中...");

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("id", active.getId()); // 兼职活动id
		params.put("gid", active.getGid());

		HttpUtil.post("http://api.parttime-jobs.example/active/sign", params,
				new JsonHttpResponseHandler() {

					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							// On "1001" the state is set to APPLY locally and the page redrawn, so
							// the button shows the waiting text without another load.
							if (code.equals("1001")) {
								showEnrollSuccessPopWindow();
								active.setState(ActiveState.APPLY.getId());
								setValue(active);
							} else if (code.startsWith("2")) {
								error();
							} else {
								// Other codes only show msg; the page and the state stay as they
								// were.
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							// Exceptions here only print, and the error layer stays hidden, unlike
							// in loadData.
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}

					}

					// 失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

				});

	}

	/**
	 * 申请开工
	 */
	private void clickApplyWork() {
		// Both servertime and work_time are server seconds. Before the start time, only a toast is
		// shown and no request is sent.
		if (this.active.getServertime() < this.active.getWork_time()) {
			UIUtils.showToast(getApplicationContext(), "还未到指定开始工作的时间，请稍后申请。",
					Toast.LENGTH_SHORT);
		} else if (UserHolder.getInstance().getLatitude() > 0
				&& UserHolder.getInstance().getLongitude() > 0) {
				LatLng myLatLng = new LatLng(UserHolder.getInstance()
					.getLatitude(),UserHolder.getInstance().getLongitude());
				LatLng workLatLng = new LatLng(active.getLat(), active.getLng());
				LogUtil.e(TAG, "我和工作地点相差:"+DistanceUtil.getDistance(myLatLng, workLatLng));
				double distance = DistanceUtil.getDistance(myLatLng, workLatLng);
				// Both values are in seconds: startTime is how long ago work began and workTime is
				// the whole shift.
				Integer startTime = this.active.getServertime()
						- active.getWork_time();
				Integer workTime =  active.getWork_over()
						- active.getWork_time();
				// Scope is compared in kilometres against a distance in metres, and a distance of
				// -1 counts as out of range. Lateness is flagged when startTime exceeds workTime
				// times start_scope: with an 8-hour shift (28800 s) and start_scope 1, a request
				// more than 8 hours after the start is flagged.
				if(distance == -1 || distance >= active.getScope() * 1000 || 
						(startTime > (workTime * active.getStart_scope()))){
					// 时间或位置不符时，由用户确认后提交开工申请
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("你的开工时间或位置异常，是否申请开工？");
					builder.setPositiveButton("继续申请",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									applyWork();
								}
							});
					builder.setNegativeButton("知道了", null);
					builder.create().show();
				}else{
					// Position and time within limits lead to the direct workstart request. The
					// dialog path instead leads to applyWork, which leaves the worker in APPLYWORK
					// awaiting the employer.
					autoWorkStart();
				}
			} else {	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("你的开工时间或位置异常，是否申请开工？");
				builder.setPositiveButton("继续申请",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								applyWork();
							}
						});
				builder.setNegativeButton("知道了", null);
				builder.create().show();
				
			}
		}

	/**
	 * 申请开始工作
	 */
	private void applyWork() {
		// The request carries whatever coordinates and address UserHolder held when it was built,
		// which may predate the latest fix.
		final ProgressDialog pDialog = ProgressDialog.show(
				PartTimeJobDetailActivity.this, null, "加载中...");

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("aid", active.getId()); // 兼职活动id
		params.put("lat", UserHolder.getInstance().getLatitude()); // 纬度
		params.put("lng", UserHolder.getInstance().getLongitude()); // 经度
		params.put("address", UserHolder.getInstance().getAddress()); // 地址

		HttpUtil.post("http://api.parttime-jobs.example/active/applywork", params,
				new JsonHttpResponseHandler() {

					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							if (code.equals("1001")) {
								UIUtils.showToast(getApplicationContext(),
										"申请成功，请等待雇主确认", Toast.LENGTH_SHORT);
								// APPLYWORK is set locally on "1001", so the button switches to
								// its waiting text at once.
								active.setState(ActiveState.APPLYWORK.getId());
								setValue(active);
							} else if (code.startsWith("2")) {
								error();
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}

					}

					// 失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

				});
	}

	/**
	 * 申请结束工作
	 */
	private void clickApplyWorkOver() {
		// Before work_over only a toast is shown. There is no lateness check here; once the end
		// time has passed, only the distance decides the path.
		if (this.active.getServertime() < this.active.getWork_over()) {
			UIUtils.showToast(getApplicationContext(), "还未到指定结束工作的时间，请稍后申请。",
					Toast.LENGTH_SHORT);
		} else if (UserHolder.getInstance().getLatitude() > 0
				&& UserHolder.getInstance().getLongitude() > 0) {
			LatLng myLatLng = new LatLng(UserHolder.getInstance()
				.getLatitude(),UserHolder.getInstance().getLongitude());
			LatLng workLatLng = new LatLng(active.getLat(), active.getLng());
			LogUtil.e(TAG, "我和工作地点相差:"+DistanceUtil.getDistance(myLatLng, workLatLng));
			double distance = DistanceUtil.getDistance(myLatLng, workLatLng);
			// The dialog has only a negative button labelled confirm, and that button sends
			// applyWorkOver; closing the dialog any other way sends nothing.
			if(distance == -1 || distance >= active.getScope() * 1000){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("你的位置异常，已向雇主申请结束打工，请等待雇主确认。");
				builder.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								applyWorkOver();
							}
						});
				builder.create().show();
			}else{
				autoWorkOver();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("你的位置异常，已向雇主申请结束打工，请等待雇主确认。");
			builder.setNegativeButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							applyWorkOver();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 结束打工申请
	 */
	private void applyWorkOver() {
		// Starting the client only refreshes coordinates for later requests; this one uses the
		// values already stored.
		mLocClient.start();
		final ProgressDialog pDialog = ProgressDialog.show(
				PartTimeJobDetailActivity.this, null, "加载中...");

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("aid", active.getId()); // 兼职活动id
		params.put("lat", UserHolder.getInstance().getLatitude()); // 纬度
		params.put("lng", UserHolder.getInstance().getLongitude()); // 经度
		params.put("address", UserHolder.getInstance().getAddress()); // 地址

		HttpUtil.post(
				"http://api.parttime-jobs.example/active/applyover", params,
				new JsonHttpResponseHandler() {

					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							if (code.equals("1001")) {
								UIUtils.showToast(getApplicationContext(),
										"申请成功，请等待雇主确认", Toast.LENGTH_SHORT);
								// APPLYWORKOVER is set locally on "1001" and the page redrawn.
								active.setState(ActiveState.APPLYWORKOVER
										.getId());
								setValue(active);
							} else if (code.startsWith("2")) {
								error();
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}

					}

					// 失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

				});
	}

	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * 获取服务器当前时间戳
	 */
	private void getServerTime() {

		// Runs without a loading dialog and writes into active, so it is only called once a job is
		// loaded. Any non-"1001" code, exception or failure is only logged, and the previous
		// servertime and mark stay in use.
		HttpUtil.get("http://api.parttime-jobs.example/sms/date",
				new JsonHttpResponseHandler() {

					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							if (code.equals("1001")) {
								JSONObject data = response
										.getJSONObject("data");
								Integer sysTimestamp = data.getInt("sys_time");
								// sys_time replaces the estimate, and the mark is reset so later
								// extrapolation starts from this reply.
								active.setServertime(sysTimestamp);
								serverTimeAt = SystemClock.elapsedRealtime();
							} else {
								LogUtil.e(TAG, "获取系统时间失败" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "网络加载失败");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtil.e(TAG, "网络加载失败");
					}
				});
	}

	/**
	 * Sends the reverse-geocoded position with the job's gid, without any dialog. Only a code
	 * starting with "2" affects the screen, through error(); everything else is logged.
	 */
	private void sendUserLocation(double lat, double lng, String address,
			Integer gid) {

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("address", address);
		params.put("gid", gid);

		HttpUtil.post("http://api.parttime-jobs.example/user/location",
				params, new JsonHttpResponseHandler() {
					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							if (code.equals("1001")) {
								LogUtil.e(TAG, "更新用户位置:" + msg);
							} else if (code.startsWith("2")) {
								error();
							} else {
								LogUtil.e(TAG, "更新用户位置:" + msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "更新用户位置:网络加载失败");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						LogUtil.e(TAG, "更新用户位置:网络加载失败");
					}
				});

	}

	private void setRemainingTime(Integer startTime, Integer overTime) {
		// The difference is in seconds. For 5400 s the hour is 5400/60/60 = 1 and the minute is
		// (5400/60)%60 = 30; zero or negative differences skip the split.
		Integer remainingTime = overTime - startTime;
		if (remainingTime > 0) {
			// 剩余小时
			Integer hour = remainingTime / 60 / 60;
			// 剩余分钟
			Integer minute = (remainingTime / 60) % 60;
		}
	}

	private void initLocaiton() {
		// The listener is registered before any start() call, so the first fix already reaches
		// onReceiveLocation.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span in milliseconds: 600000 ms asks for a new fix every ten minutes once the
		// client is started.
		option.setScanSpan(600000);
		mLocClient.setLocOption(option);
	}

	private void initMapSearch() {
		// 初始化地图搜索功能模块，注册监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 地理编码(地址->经纬度)的回调
	 * 
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * 逆地理编码(经纬度->地址)的回调
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 检索失败时没有地址详情
		if (result == null || result.getAddressDetail() == null) {
			return;
		}
		// The address is district, street and street number joined with no separators.
		String address = result.getAddressDetail().district
				+ result.getAddressDetail().street
				+ result.getAddressDetail().streetNumber;
		UserHolder.getInstance().setAddress(address);
		// 上传到网上接口的用户定位
		sendUserLocation(result.getLocation().latitude,
				result.getLocation().longitude, address, active.getGid());
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored. The coordinates are stored before the geocode request, so
		// distance checks see the new position even if geocoding later fails.
		if (location != null) {
			LatLng ptCenter = new LatLng(location.getLatitude(),
					location.getLongitude());
			UserHolder.getInstance().setLatitude(location.getLatitude());
			UserHolder.getInstance().setLongitude(location.getLongitude());
			// 获取当前位置
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			
		}
		
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released and location updates are stopped before the activity is torn
		// down.
		mSearch.destroy();
		mLocClient.stop();
		super.onDestroy();
	}
	
	private void onErrorPage(Boolean isError) {
		// true shows the layer and its three children. false hides only the container, so the
		// children keep whatever visibility they had.
		if (isError) {
			error_page.setVisibility(View.VISIBLE);
			tv_error_title.setVisibility(View.VISIBLE);
			tv_error_operate.setVisibility(View.VISIBLE);
			iv_error_sumit.setVisibility(View.VISIBLE);
		} else {
			error_page.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 自动申请开工
	 */
	private void autoWorkStart() {
		// Posts the start directly. The next state comes from data.state in the reply rather than
		// a fixed value, and setValue redraws with it.
		mLocClient.start();
		final ProgressDialog pDialog = ProgressDialog.show(
				PartTimeJobDetailActivity.this, null, "加载中...");

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("aid", active.getId()); // 兼职活动id
		params.put("lat", UserHolder.getInstance().getLatitude()); // 纬度
		params.put("lng", UserHolder.getInstance().getLongitude()); // 经度
		params.put("address", UserHolder.getInstance().getAddress()); // 地址

		HttpUtil.post("http://api.parttime-jobs.example/active/workstart", params,
				new JsonHttpResponseHandler() {

					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							if (code.equals("1001")) {
								UIUtils.showToast(getApplicationContext(),
										"您已开始打工", Toast.LENGTH_SHORT);
								JSONObject data = response
										.getJSONObject("data");
								Integer state = data.getInt("state");
								active.setState(state);
								setValue(active);
							} else if (code.startsWith("2")) {
								error();
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}

					}

					// 失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

				});
	}
	
	/**
	 * 自动结束打工申请
	 */
	private void autoWorkOver() {
		// Same pattern for ending work: the workover reply supplies the new state, and the page is
		// redrawn with it.
		mLocClient.start();
		final ProgressDialog pDialog = ProgressDialog.show(
				PartTimeJobDetailActivity.this, null, "加载中...");

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("aid", active.getId()); // 兼职活动id
		params.put("lat", UserHolder.getInstance().getLatitude()); // 纬度
		params.put("lng", UserHolder.getInstance().getLongitude()); // 经度
		params.put("address", UserHolder.getInstance().getAddress()); // 地址

		HttpUtil.post(
				"http://api.parttime-jobs.example/active/workover", params,
				new JsonHttpResponseHandler() {

					// 成功
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// 得到接口返回码和返回信息
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code"); // 错误码
							String msg = response.getString("msg"); // 说明
							if (code.equals("1001")) {
								UIUtils.showToast(getApplicationContext(),
										"您已结束打工", Toast.LENGTH_SHORT);
								JSONObject data = response
										.getJSONObject("data");
								Integer state = data.getInt("state");
								active.setState(state);
								setValue(active);
							} else if (code.startsWith("2")) {
								error();
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pDialog.dismiss();
						}

					}

					// 失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

				});
	}

	/**
	 * Asks the server for the share title, content and url for this job, with client and type both
	 * sent as 1. On "1001" the inherited share window opens, anchored on the share button with the
	 * bundled thumbnail; isSharing is cleared on every other path here.
	 */
	private void shareJob() {
		RequestParams params = new RequestParams();
		params.put("id", active.getId());
		params.put("client", 1);
		params.put("type", 1);// 分享类型
		HttpUtil.post("http://api.parttime-jobs.example/sms/share", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								String title = data.getString("title");
								String content = data.getString("content");
								String url = data.getString("url");
								Bitmap thumb = BitmapFactory.decodeResource(
										getResources(), R.drawable.qmdg_share);
								showSharePopWindow(btn_header_share, url,
										title, content, thumb);
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
								isSharing = false;
							}

						} catch (Exception e) {
							e.printStackTrace();
							isSharing = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
						isSharing = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
						isSharing = false;
					}
				});
	}

}
