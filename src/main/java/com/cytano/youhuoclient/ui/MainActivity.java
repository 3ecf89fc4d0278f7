/*
 * Shows the home screen: a banner carousel, three paged lists of activities switched by a radio
 * group, and a header with location, user-centre and notification buttons. onCreate binds the
 * views, attaches listeners, then starts the banner request, the first list request, the geocoder
 * and the location client. Each tab keeps its own cached rows, current page and page count. The
 * three fetch methods call one endpoint that differs only by type, and they render only while
 * their tab is still selected, copying rows into activeList_temp, which backs whichever adapter is
 * on the ListView. Location fixes update UserHolder and trigger a reverse geocode that sets the
 * header address. For a logged-in user the reverse geocode also uploads the city.
 */
package com.cytano.youhuoclient.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollViewWithFloatTop;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.adapter.PartTimeJobLwzjAdapter;
import com.cytano.youhuoclient.adapter.PartTimeJobZhpxAdapter;
import com.cytano.youhuoclient.adapter.PartTimeJobZmjzAdapter;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.bean.Banner;
import com.cytano.youhuoclient.custom.FlashView;
import com.cytano.youhuoclient.custom.ListViewForScrollView;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		BDLocationListener, OnGetGeoCoderResultListener,
		MyScrollView.OnScrollListener {
	private static final String TAG = LogUtil.makeLogTag(MainActivity.class);

	private Button btn_header_location;
	/**
	 * Banners from the last successful banner response, in the same order as the image URLs handed
	 * to FlashView, because the page click looks a banner up by position here.
	 */
	private LinkedList<Banner> bannerListTemp;
	/**
	 * Cached rows per tab. Null means the tab was never loaded, which makes a tab switch fetch
	 * from the network instead of re-rendering the cache.
	 */
	private List<Active> activeList_yjzd;
	private List<Active> activeList_lwzj;
	private List<Active> activeList_zmjz;
	/**
	 * Shared backing list for whichever adapter is on lv_active. Each set*Data method refills it,
	 * and the item click reads view counts from it by position.
	 */
	private List<Active> activeList_temp;
	/**
	 * Page counts taken from page.page_count on each successful fetch. They stay 0 until then, so
	 * a pull-up on a tab that never loaded compares 1 >= 0 and just shows the last-page toast.
	 */
	private int pageCount_lwzj;
	private int pageCount_yjzd;
	private int pageCount_zmjz;
	/**
	 * Current page per tab, starting at 1. Pull-down resets it to 1, pull-up increments it before
	 * fetching, and a failed fetch decrements it again when it is above 1.
	 */
	private int page_yjzd = 1;
	private int page_lwzj = 1;
	private int page_zmjz = 1;
	private RadioGroup rg_active;
	/**
	 * Also checked by every fetch callback, so a response that arrives after the user switched
	 * tabs only updates that tab's cache and is not drawn.
	 */
	private int rb_check_id = R.id.rb_yjzd;// 当前rb选中的id
	private FlashView flashView;
	private ListViewForScrollView lv_active;
	private PartTimeJobLwzjAdapter ptja_lwzj_active;
	private PartTimeJobZhpxAdapter ptja_zhpx_active;
	private PartTimeJobZmjzAdapter ptja_zmjz_active;
	LocationClient mLocClient;
	GeoCoder mSearch = null;
	private LinearLayout ll_rg_top;
	private LinearLayout ll_rg_center;
	/**
	 * Set in onWindowFocusChanged and compared with scrollY in onScroll. While it is still 0,
	 * every scroll position satisfies scrollY >= 0, so the group is pinned.
	 */
	private int searchLayoutTop; // 搜索条原来的top值
	private PullToRefreshScrollViewWithFloatTop sv_mysvft; // 自定义上拉加载和下拉刷新的ScrollView

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Action matched by MessageReceiver. KEY_MESSAGE and KEY_EXTRAS name the string extras it
	 * reads from such broadcasts.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Static flag, true between onResume and onPause, so code outside the activity can tell
	 * whether this screen is in the foreground.
	 */
	public static boolean isForeground = false;
	private ImageView iv_header_user;
	private ImageView iv_header_notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Views are bound before listeners are attached and data is loaded, because both paths
		// dereference these fields.
		initHead();
		initView();
		initListener();
		loadData();
		// Registered after loading starts and unregistered in onDestroy, so the receiver lives for
		// the whole activity.
		registerMessageReceiver(); // used for receive msg

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The layout gives ll_rg_center a real top only once the window has focus. The value
			// is re-read each time focus returns, in case the layout above it changed.
			searchLayoutTop = ll_rg_center.getTop(); // 搜索条初始top
		}
	}

	@Override
	public void initHead() {

		iv_header_user = (ImageView) findViewById(R.id.iv_header_user);
		btn_header_location = (Button) findViewById(R.id.btn_header_location);
		iv_header_notification = (ImageView) findViewById(R.id.iv_header_notification);
		// Placeholder text that stays until onGetReverseGeoCodeResult writes the resolved address.
		btn_header_location.setText(" 正在定位");
	}

	@Override
	public void initView() {
		sv_mysvft = (PullToRefreshScrollViewWithFloatTop) findViewById(R.id.sv_mysvft);
		ll_rg_top = (LinearLayout) findViewById(R.id.ll_rg_top);
		ll_rg_center = (LinearLayout) findViewById(R.id.ll_rg_center);
		flashView = (FlashView) findViewById(R.id.flash_view);
		rg_active = (RadioGroup) findViewById(R.id.rg_active);
		lv_active = (ListViewForScrollView) findViewById(R.id.lv_active);
	}

	@Override
	public void initListener() {
		iv_header_notification.setOnClickListener(this);
		btn_header_location.setOnClickListener(this);
		iv_header_user.setOnClickListener(this);

		// Scroll events go to onScroll, which moves the radio group between its in-content and
		// pinned containers.
		sv_mysvft.setOnScrollListener(this);

		flashView.setOnPageClickListener(new FlashView.FlashViewListener() {

			@Override
			public void onClick(int position) {
				// The position from FlashView maps directly onto bannerListTemp because the URL
				// list was built from the same banners in the same order.
				Banner banner = bannerListTemp.get(position);
				Intent intent = new Intent(MainActivity.this,
						BannerDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", banner.getHref());
				bundle.putString("title", banner.getTitle());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		rg_active
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case acts only when the tab actually changes. A tab with cached
						// rows re-renders them without a request, and a tab with a null cache
						// fetches its current page.
						switch (checkedId) {
						case R.id.rb_yjzd:
							if (rb_check_id != R.id.rb_yjzd) {
								rb_check_id = R.id.rb_yjzd;
								if (activeList_yjzd == null) {
									getYjzdData();
								} else {

									setZhpxData(activeList_yjzd);
								}
							}
							break;
						case R.id.rb_lwzj:
							// A latitude or longitude of exactly 0 counts as no location fix yet,
							// so the nearby list cannot be requested.
							if (UserHolder.getInstance().getLatitude() == 0
									|| UserHolder.getInstance().getLongitude() == 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MainActivity.this);
								builder.setMessage("您还未开启定位!");
								builder.setTitle("提示");

								builder.setNegativeButton("知道了", null);

								builder.create().show();
								// The group has already switched to the nearby button, so
								// re-checking the old id restores it. That re-check fires this
								// listener again with rb_check_id, and the tab-change test makes
								// the nested call do nothing.
								rg_active.check(rb_check_id); // 仍选中当前显示的列表
								break;
							} else {
								if (rb_check_id != R.id.rb_lwzj) {
									rb_check_id = R.id.rb_lwzj;
									if (activeList_lwzj == null) {
										getLwzjData(
												UserHolder.getInstance()
														.getLatitude(),
												UserHolder.getInstance()
														.getLongitude());

									} else {

										setLwzjData(activeList_lwzj);
									}
								}
								break;
							}

						case R.id.rb_zmjz:
							if (rb_check_id != R.id.rb_zmjz) {
								rb_check_id = R.id.rb_zmjz;
								if (activeList_zmjz == null) {
									getZmjzData();
								} else {
									setZmjzData(activeList_zmjz);
								}
							}
							break;
						default:
							break;
						}

					}
				});

		// 上拉加载和下拉刷新监听
		sv_mysvft
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {

					// 下拉刷新数据
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// Stamps the pull-down header with the refresh time, for example
						// "2015-06-01 09:30:00" in this pattern.
						SimpleDateFormat foramt = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String label = foramt.format(System
								.currentTimeMillis());
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Only the selected tab is reset to page 1, so its success handler
						// replaces the cached rows instead of appending and scrolls back to the
						// top.
						if (rb_check_id == R.id.rb_yjzd) {
							page_yjzd = 1;
							getYjzdData();
						} else if (rb_check_id == R.id.rb_lwzj) {
							page_lwzj = 1;
							getLwzjData(UserHolder.getInstance().getLatitude(),
									UserHolder.getInstance().getLongitude());
						} else if (rb_check_id == R.id.rb_zmjz) {
							page_zmjz = 1;
							getZmjzData();
						}
					}

					// 上拉加载
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						if (rb_check_id == R.id.rb_yjzd) {

							// For example, with page 3 of a page_count of 3, no request is sent.
							// The toast and onRefreshComplete are posted 250 ms later on the
							// view's queue, since no network callback will end the indicator.
							if (page_yjzd >= pageCount_yjzd) {
								sv_mysvft.postDelayed(new Runnable() {
									@Override
									public void run() {
										UIUtils.showToast(getApplicationContext(), "已经是最后一页",
												Toast.LENGTH_SHORT);
										sv_mysvft.onRefreshComplete();
									}
								}, 250);
							} else {
								// Incremented before the request so the request asks for the next
								// page; a failure handler rolls it back.
								page_yjzd++; // 页数自增
								getYjzdData();
							}
						} else if (rb_check_id == R.id.rb_lwzj) {
							if (page_lwzj >= pageCount_lwzj) {
								sv_mysvft.postDelayed(new Runnable() {
									@Override
									public void run() {
										UIUtils.showToast(getApplicationContext(),
												"已经是最后一页", Toast.LENGTH_SHORT);
										sv_mysvft.onRefreshComplete();
									}
								}, 250);
							} else {
								page_lwzj++; // 页数自增
								getLwzjData(UserHolder.getInstance()
										.getLatitude(), UserHolder.getInstance()
										.getLongitude());
							}
						} else if (rb_check_id == R.id.rb_zmjz) {
							if (page_zmjz >= pageCount_zmjz) {
								sv_mysvft.postDelayed(new Runnable() {
									@Override
									public void run() {
										UIUtils.showToast(getApplicationContext(), "已经是最后一页",
												Toast.LENGTH_SHORT);
										sv_mysvft.onRefreshComplete();
									}
								}, 250);
							} else {
								page_zmjz++; // 页数自增
								getZmjzData();
							}
						}
					}
				});

		lv_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						PartTimeJobDetailActivity.class);

				Bundle bundle = new Bundle();
				// The id comes from the adapter's getItemId and is narrowed to int for the detail
				// screen's activeId extra.
				bundle.putInt("activeId", (int) id);

				// activeList_temp holds exactly the rows of the adapter on screen, so the clicked
				// position indexes the same item.
				bundle.putInt("view_count",
						activeList_temp.get(position).getViews() );
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	public void loadData() {
		// Banners and the first tab load at once. The geocoder is created before location starts
		// because onReceiveLocation calls mSearch.reverseGeoCode.
		getBannerData();
		getYjzdData();
		initMapSearch();
		initLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 进入用户中心
		case R.id.iv_header_user:
			// A guest gets a dialog whose positive button opens LoginActivity. A logged-in user
			// goes straight to MyCenterActivity.
			if (!UserHolder.getInstance().isLogined()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您还没有登录");
				builder.setTitle("系统提示");

				builder.setPositiveButton("登录",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
						});
				builder.setNegativeButton("取消", null);

				builder.create().show();

			} else {
				startActivity(new Intent(this, MyCenterActivity.class));
			}

			break;

		// 进入消息通知
		case R.id.iv_header_notification:
			// Clearing the flag makes onResume show message_off when the user comes back from the
			// notification screen.
			UserHolder.getInstance().setIsHaveMessage(false);
			startActivity(new Intent(this, NotificationActivity.class));
			break;
		default:
			break;

		}

	}

	/**
	 * 按返回键时将程序移到后台
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves the whole task to the background instead of finishing, so this activity, its
		// cached lists and the location client keep running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 获取广告信息数据
	private void getBannerData() {
		HttpUtil.get("http://api.jobs.example/banner/get", new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, "获取banner图失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				LogUtil.e(TAG, "获取banner图失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// Rows are parsed only when code equals the string "1001". Any other code
					// shows the server's msg as a toast.
					if (code.equals("1001")) {
						JSONArray data = response.getJSONArray("data");

						// 设置时间的解析格式
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						LinkedList<Banner> bannerList = gson.fromJson(data
								.toString(),
								new TypeToken<LinkedList<Banner>>() {
								}.getType());

						// The existing list is cleared in place instead of being replaced, so the
						// page-click listener keeps reading the same object.
						if (bannerListTemp == null) {
							bannerListTemp = new LinkedList<Banner>();
						} else {
							bannerListTemp.clear();
						}

						if (bannerList != null) {
							bannerListTemp.addAll(bannerList);

							// 将图片url集合传递给FlashView
							LinkedList<String> imageUrls = new LinkedList<>();
							// URLs are built from the parsed list in its own order, matching
							// bannerListTemp index for index.
							for (Banner banner : bannerList) {
								imageUrls.add(banner.getImg());
							}
							flashView.setImageUris(imageUrls);
						}
					} else {
						LogUtil.e(TAG, msg);
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取最新招聘信息数据
	private void getYjzdData() {
		// Shared flow of all three fetchers: send page and type, append or replace the tab's cache
		// on success, store the page count, render if the tab is still selected, and always end
		// the refresh indicator.
		LogUtil.e(TAG, "当前的页数" + page_yjzd);

		RequestParams params = new RequestParams();
		// The type value separates this tab's request from the other two, which send 2 (with
		// coordinates) and 3 to the same endpoint.
		params.put("type", 1);
		params.put("page", page_yjzd);

		HttpUtil.get("http://api.jobs.example/active/index", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// The refresh indicator is stopped on every failure path, otherwise the
						// pull gesture would stay in its loading state.
						sv_mysvft.onRefreshComplete();
						if (page_yjzd > 1) page_yjzd--; // 加载失败，下次上拉仍请求这一页

						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						sv_mysvft.onRefreshComplete();
						if (page_yjzd > 1) page_yjzd--; // 加载失败，下次上拉仍请求这一页

						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								JSONArray activeListJo = data
										.getJSONArray("list");
								JSONObject pageJo = data.getJSONObject("page");

								// 设置时间的解析格式
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.create();
								List<Active> activeList = gson.fromJson(
										activeListJo.toString(),
										new TypeToken<List<Active>>() {
										}.getType());

								// 如果是第一页清除原集合，否则直接添加数据
								if (activeList_yjzd == null) {
									activeList_yjzd = new ArrayList<Active>();
								}

								// Page 1 means an initial load or a pull-down. For example, after
								// pages 1 to 3 were appended, a refresh empties the list before
								// adding only the new first page.
								if (page_yjzd == 1) {
									activeList_yjzd.clear();
								}

								activeList_yjzd.addAll(activeList);

								// The page count is refreshed on every success, so a total that
								// changes on the server moves the last-page limit used by pull-up.
								pageCount_yjzd = pageJo.getInt("page_count");

								// 只有仍选中该列表时才显示，切换后到达的答复只保存数据
								if (rb_check_id == R.id.rb_yjzd) {
									setZhpxData(activeList_yjzd);
								}
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {

							// The finally block runs after parsing, after a non-matching code and
							// after any exception, so every successful HTTP response ends the
							// indicator.
							sv_mysvft.onRefreshComplete();

							// 如果是刷新时，返回scrollView顶部
							if (page_yjzd == 1) {
								sv_mysvft.getRefreshableView()
										.smoothScrollTo(0, 0);
							}

						}
					}
				});

	}

	// 获取兼职招聘信息数据
	private void getLwzjData(double lat, double lng) {

		// The coordinates are read from UserHolder when the request is made, so a later page can
		// carry a newer location fix than page 1 did.
		RequestParams params = new RequestParams();
		params.put("type", 2);
		params.put("page", page_lwzj);
		params.put("lat", lat);
		params.put("lng", lng);

		HttpUtil.get("http://api.jobs.example/active/index", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						sv_mysvft.onRefreshComplete();
						if (page_lwzj > 1) page_lwzj--; // 加载失败，下次上拉仍请求这一页

						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						sv_mysvft.onRefreshComplete();
						if (page_lwzj > 1) page_lwzj--; // 加载失败，下次上拉仍请求这一页

						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								JSONArray activeListJo = data
										.getJSONArray("list");
								JSONObject pageJo = data.getJSONObject("page");

								// 设置时间的解析格式
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.create();
								List<Active> activeList = gson.fromJson(
										activeListJo.toString(),
										new TypeToken<List<Active>>() {
										}.getType());

								// 如果是第一页清除原集合，否则直接添加数据

								if (activeList_lwzj == null) {
									activeList_lwzj = new ArrayList<Active>();
								}

								if (page_lwzj == 1) {
									activeList_lwzj.clear();
								}

								activeList_lwzj.addAll(activeList);

								// Same page-count handling as the first tab; pull-up for this tab
								// compares page_lwzj against this value.
								pageCount_lwzj = pageJo.getInt("page_count");

								// 只有仍选中该列表时才显示，切换后到达的答复只保存数据
								if (rb_check_id == R.id.rb_lwzj) {
									setLwzjData(activeList_lwzj);
								}

							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {

							sv_mysvft.onRefreshComplete();

							// 如果是刷新时，返回scrollView顶部
							if (page_lwzj == 1) {
								sv_mysvft.getRefreshableView()
										.smoothScrollTo(0, 0);
							}
						}
					}
				});

	}

	// 获取专门兼职信息数据
	private void getZmjzData() {

		RequestParams params = new RequestParams();
		params.put("type", 3);
		// Unlike the nearby tab, this request carries no coordinates, so it works without a
		// location fix.
		params.put("page", page_zmjz);

		HttpUtil.get("http://api.jobs.example/active/index", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						sv_mysvft.onRefreshComplete();
						if (page_zmjz > 1) page_zmjz--; // 加载失败，下次上拉仍请求这一页

						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						sv_mysvft.onRefreshComplete();
						if (page_zmjz > 1) page_zmjz--; // 加载失败，下次上拉仍请求这一页
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								JSONArray activeListJo = data
										.getJSONArray("list");
								JSONObject pageJo = data.getJSONObject("page");

								// 设置时间的解析格式
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.create();
								List<Active> activeList = gson.fromJson(
										activeListJo.toString(),
										new TypeToken<List<Active>>() {
										}.getType());

								// 如果是第一页清除原集合，否则直接添加数据
								if (activeList_zmjz == null) {
									activeList_zmjz = new ArrayList<Active>();
								}

								if (page_zmjz == 1) {
									activeList_zmjz.clear();
								}

								activeList_zmjz.addAll(activeList);

								// Same page-count handling as the other tabs; pull-up for this tab
								// compares page_zmjz against this value.
								pageCount_zmjz = pageJo.getInt("page_count");

								// 只有仍选中该列表时才显示，切换后到达的答复只保存数据
								if (rb_check_id == R.id.rb_zmjz) {
									setZmjzData(activeList_zmjz);
								}

							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {

							sv_mysvft.onRefreshComplete();

							// 如果是刷新时，返回scrollView顶部
							if (page_zmjz == 1) {
								sv_mysvft.getRefreshableView()
										.smoothScrollTo(0, 0);
							}
						}
					}
				});

	}

	@Override
	protected void onResume() {
		// The flag is raised before super.onResume runs, so it is already true when the foreground
		// phase begins.
		isForeground = true;
		super.onResume();

		// The notification icon is re-derived from UserHolder on every resume, which also picks up
		// changes made while another screen was open.
		if (UserHolder.getInstance().getIsHaveMessage()) {
			iv_header_notification.setImageResource(R.drawable.message_on);
		} else {
			iv_header_notification.setImageResource(R.drawable.message_off);
		}

	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate started: the broadcast receiver, the geocoder and the location
		// client, so that no callbacks reach a destroyed activity.
		unregisterReceiver(mMessageReceiver);
		mSearch.destroy();
		mLocClient.stop();
		super.onDestroy();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is registered at runtime for this activity only, with the highest filter
		// priority, for the single message action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with other actions are ignored. A matching broadcast switches the header
			// icon to message_on directly.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!TextUtils.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				iv_header_notification.setImageResource(R.drawable.message_on);
			}
		}
	}

	// 设置兼职招聘列表
	private void setZhpxData(List<Active> activeList) {
		// The adapter is created once around activeList_temp. Later calls refill that same list,
		// so notifyDataSetChanged exposes the new rows without a new adapter.
		if (activeList_temp == null) {
			activeList_temp = new ArrayList<Active>();
		}

		activeList_temp.clear();
		activeList_temp.addAll(activeList);

		if (ptja_zhpx_active == null) {
			ptja_zhpx_active = new PartTimeJobZhpxAdapter(this,
					activeList_temp);
		}
		// The adapter is set again on every call because the three tabs share lv_active, and
		// another tab's adapter may be attached.
		lv_active.setAdapter(ptja_zhpx_active);
		ptja_zhpx_active.notifyDataSetChanged();
	}

	// 设置网络兼职招聘列表
	private void setLwzjData(List<Active> activeList) {
		if (activeList_temp == null) {
			activeList_temp = new ArrayList<Active>();
		}

		activeList_temp.clear();
		activeList_temp.addAll(activeList);

		if (ptja_lwzj_active == null) {
			// Same pattern as setZhpxData: a single adapter over the shared activeList_temp, set
			// again because the tabs share one ListView.
			ptja_lwzj_active = new PartTimeJobLwzjAdapter(this, activeList_temp);
		}
		lv_active.setAdapter(ptja_lwzj_active);
		ptja_lwzj_active.notifyDataSetChanged();

	}

	// 设置专门兼职招聘列表
	private void setZmjzData(List<Active> activeList) {
		if (activeList_temp == null) {
			activeList_temp = new ArrayList<Active>();
		}

		activeList_temp.clear();
		activeList_temp.addAll(activeList);

		if (ptja_zmjz_active == null) {
			// Same pattern for the third tab. Since all three adapters wrap activeList_temp, only
			// the adapter just set matches the list's current contents.
			ptja_zmjz_active = new PartTimeJobZmjzAdapter(this,
					activeList_temp);
		}
		lv_active.setAdapter(ptja_zmjz_active);
		ptja_zmjz_active.notifyDataSetChanged();
	}

	private void initLocation() {

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates are what land in UserHolder and are sent as lat and lng by the
		// nearby-list request.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Sets the interval for repeated location requests, so onReceiveLocation keeps firing and
		// the stored coordinates and header address stay current.
		option.setScanSpan(600000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	// 初始化地图搜索
	private void initMapSearch() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 定位监听回调
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Every fix overwrites the stored latitude and longitude first, which is what allows the
		// nearby tab past its zero-coordinate check.
		if (location != null) {

			// 根据经纬度获取地址
			LatLng ptCenter = new LatLng(location.getLatitude(),
					location.getLongitude());
			// 设置经纬度当前值
			UserHolder.getInstance().setLatitude(location.getLatitude());
			UserHolder.getInstance().setLongitude(location.getLongitude());

			// The reverse geocode runs asynchronously, and its result arrives in
			// onGetReverseGeoCodeResult.
			mSearch.reverseGeoCode((new ReverseGeoCodeOption())
					.location(ptCenter));
		}

	}

	// 地图搜索回调
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	// 地图搜索回调
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 检索失败时没有地址详情
		if (result == null || result.getAddressDetail() == null) {
			return;
		}

		// 设置地址
		String address = result.getAddressDetail().district
				+ result.getAddressDetail().street
				+ result.getAddressDetail().streetNumber;
		UserHolder.getInstance().setAddress(address);

		btn_header_location.setText(" " + address);

		// The city is uploaded only for a logged-in user because setUserCity sends that user's
		// token, and this runs again on each periodic fix.
		if (UserHolder.getInstance().isLogined()) {
			setUserCity(result.getAddressDetail().city);
		}
	}

	// sv的滚动监听方法
	@Override
	public void onScroll(int scrollY) {

		// At or below the group's original top, the group is moved into the visible top bar; above
		// it, the group goes back into the content. The parent checks make repeated scroll events
		// no-ops while it stays on one side.
		if (scrollY >= searchLayoutTop) {
			if (rg_active.getParent() != ll_rg_top) {
				ll_rg_center.removeView(rg_active);
				ll_rg_top.addView(rg_active);
				ll_rg_top.setVisibility(View.VISIBLE);
			}
		} else {
			if (rg_active.getParent() != ll_rg_center) {
				ll_rg_top.setVisibility(View.GONE);
				ll_rg_top.removeView(rg_active);
				ll_rg_center.addView(rg_active);
			}
		}
	}

	// 上传用户地址城市
	private void setUserCity(String city) {

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("city", city);
		// The server's reply only produces log lines; nothing on screen depends on this upload.
		HttpUtil.post("http://api.jobs.example/user/city", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, "网络加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, "网络加载失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					if (code.equals("1001")) {
						Log.e(TAG, "上传用户城市成功");
					} else {
						Log.e(TAG, msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
