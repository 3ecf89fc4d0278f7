/*
 * Shows the user's credit score from the cached login user and a paged, pull-to-refresh list of
 * credit records from the server. page and pageCount are shared state: pulling down resets page to
 * 1, pulling up increments it until it reaches pageCount, and getCredit posts the current page.
 * Page 1 results replace creditList while later pages are appended; the adapter is created on the
 * first success and notified after that. Each response shows the list, the empty page (code 1002)
 * or the error page, whose retry icon starts again from page 1.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.adapter.CreditAdapter;
import com.cytano.youhuoclient.bean.Credit;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCreditActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = LogUtil.makeLogTag(MyCreditActivity.class);

	private TextView tv_credit, tv_faq;

	private PullToRefreshListView lv_credit; // listview

	private Button btn_header_back; // 返回按钮
	private Button btn_header_title; // 标题
	private Button btn_header_publish; // 发布按钮

	private CreditAdapter creditAdapter;

	private List<Credit> creditList;

	private RelativeLayout empty_page;
	private TextView tv_empty_title;
	private TextView tv_empty_operate;

	private RelativeLayout error_page;
	private TextView tv_error_title;
	private TextView tv_error_operate;

	private ImageView iv_error_sumit;

	/**
	 * Starts at 0 and is set from "page_count" on each successful response; until then a pull-up
	 * sees page 1 >= 0 and only shows the last-page toast.
	 */
	private int pageCount = 0; // 列表总页数
	private int page = 1; // 当前列表页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credit);
		initHead();
		initView();
		initListener();
		loadData();

		// Only the empty-page texts are set here; the empty page itself appears only when a
		// response has code 1002.
		tv_empty_title.setVisibility(View.VISIBLE);
		tv_empty_title.setText("很遗憾，您目前还没有信誉值");
		tv_empty_operate.setText("快去报名参加任务吧！");
	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);

		btn_header_title.setText("我的信誉值");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		tv_credit = (TextView) findViewById(R.id.tv_credit);
		tv_faq = (TextView) findViewById(R.id.tv_faq);

		lv_credit = (PullToRefreshListView) findViewById(R.id.lv_credit);

		empty_page = (RelativeLayout) findViewById(R.id.empty_page);
		tv_empty_title = (TextView) findViewById(R.id.tv_empty_title);
		tv_empty_operate = (TextView) findViewById(R.id.tv_empty_operate);

		error_page = (RelativeLayout) findViewById(R.id.error_page);
		tv_error_title = (TextView) findViewById(R.id.tv_error_title);
		tv_error_operate = (TextView) findViewById(R.id.tv_error_operate);

		iv_error_sumit = (ImageView) findViewById(R.id.iv_error_sumit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		tv_faq.setOnClickListener(this);
		empty_page.setOnClickListener(this);
		error_page.setOnClickListener(this);

		iv_error_sumit.setOnClickListener(this);

		// BOTH turns on pull-down and pull-up, which call the two listener methods below.
		lv_credit.setMode(PullToRefreshBase.Mode.BOTH);
		lv_credit.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				SimpleDateFormat foramt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String label = foramt.format(System.currentTimeMillis());
				// 更新下拉刷新的文字描述
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Resetting to 1 makes the success branch clear the list before adding, so rows
				// are not duplicated.
				page = 1;
				getCredit();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 加载下一页，已是最后一页时只提示
				if (page >= pageCount) {
					// No request is made here; the toast and the end of the refresh indicator come
					// 250 ms later. With pageCount 3, page 3 gives the toast, while page 2 becomes
					// 3 and loads.
					lv_credit.postDelayed(new Runnable() {
						@Override
						public void run() {
							UIUtils.showToast(getApplicationContext(), "已经是最后一页",
									Toast.LENGTH_SHORT);
							lv_credit.onRefreshComplete();
						}
					}, 250);
				} else {
					// The page is raised before the request and is not lowered if it fails, so
					// after a failed load of page 3 the next pull-up asks for page 4.
					page++; // 页数加一
					getCredit();
				}
			}
		});
	}

	@Override
	public void loadData() {
		// The score comes from the cached user, not from the credit request.
		tv_credit.setText("" + UserHolder.getInstance().getLoginUser().getCredit());

		getCredit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_header_back:
				this.onBackPressed();
				break;
			case R.id.tv_faq:
				Intent intent = new Intent(this, BannerDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://wap.example/faq/c_credit");
				bundle.putString("title", "信誉值规则");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.iv_error_sumit:
				// Retry starts from page 1, and loadData also writes the cached score again.
				page = 1;
				loadData();
				break;
		}
	}

	/**
	 * 获取信誉值信息
	 */
	private void getCredit() {
		// Each call opens a new modal dialog; every callback dismisses it and ends the
		// pull-to-refresh indicator.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");

		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		// The page travels in the query string while the token goes in the POST body.
		HttpUtil.post("http://api.example/user/credit" + "?page=" + page, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");

					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						JSONArray creditListJo = data.getJSONArray("list");
						JSONObject pageJo = data.getJSONObject("page");

						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
								.create();

						List<Credit> creditListTemp = gson.fromJson(
								creditListJo.toString(), (new TypeToken<List<Credit>>() {
								}).getType());

						// The list is created once, and the adapter is built with this list, so
						// later clear/addAll plus notifyDataSetChanged update the rows shown.
						if (creditList == null) {
							creditList = new ArrayList<>();
						}
						if (page == 1) {
							creditList.clear();
						}
						creditList.addAll(creditListTemp);

						pageCount = pageJo.getInt("page_count");

						if (creditAdapter == null) {
							creditAdapter = new CreditAdapter(MyCreditActivity.this,
									creditList);
							lv_credit.setAdapter(creditAdapter);
						} else {
							creditAdapter.notifyDataSetChanged();
						}

						empty_page.setVisibility(View.GONE);
						onErrorPage(false);
					} else if (code.equals("1002")) {
						// An empty result only shows the empty page; rows already in creditList
						// are not cleared.
						empty_page.setVisibility(View.VISIBLE);
						onErrorPage(false);

					} else if (code.startsWith("2")) {
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						empty_page.setVisibility(View.GONE);
						onErrorPage(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					empty_page.setVisibility(View.GONE);
					onErrorPage(true);
				} finally {
					lv_credit.onRefreshComplete();
					pDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				pDialog.dismiss();
				lv_credit.onRefreshComplete();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				empty_page.setVisibility(View.GONE);
				onErrorPage(true);
			}

			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				lv_credit.onRefreshComplete();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				empty_page.setVisibility(View.GONE);
				onErrorPage(true);
			}
		});
	}

	/**
	 * 错误界面
	 */
	private void onErrorPage(Boolean isError) {
		// The false branch hides only the error container, which also hides its children; the true
		// branch shows the container and each inner view.
		if (isError) {
			error_page.setVisibility(View.VISIBLE);
			tv_error_title.setVisibility(View.VISIBLE);
			tv_error_operate.setVisibility(View.VISIBLE);

			iv_error_sumit.setVisibility(View.VISIBLE);
		} else {
			error_page.setVisibility(View.GONE);
		}
	}
}
