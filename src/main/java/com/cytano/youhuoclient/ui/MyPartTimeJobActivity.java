/*
 * Shows the logged-in user's tasks as a paged, pull-to-refresh list. Pages come from a POST
 * request that sends the user's token, and results build up in tempDatas across pages. After each
 * successful page, initListview re-sorts everything loaded so far into an in-progress section and
 * a finished section. loadData and pull-down reset to page 1, which clears the list when the
 * response arrives, while pull-up asks for the next page until page_count is reached. A progress
 * dialog, an empty page and an error page report each request's outcome.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.cytano.youhuoclient.adapter.MyPartTimeJobAdapter;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.bean.ActiveState;
import com.cytano.youhuoclient.bean.Category;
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

public class MyPartTimeJobActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = LogUtil
			.makeLogTag(MyPartTimeJobActivity.class);
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private PullToRefreshListView lv_my_parttimejob;
	private RelativeLayout empty_page;
	private TextView tv_empty_title;
	private TextView tv_empty_operate;
	private RelativeLayout error_page;
	private TextView tv_error_title;
	private TextView tv_error_operate;
	private ImageView iv_error_sumit;
	private MyPartTimeJobAdapter myPartTimeJobAdapter;
	/**
	 * Every task loaded since the last page-1 response. initListview rebuilds both sections from
	 * this list, so pages are never grouped on their own.
	 */
	private List<Active> tempDatas = new ArrayList<Active>();
	protected ProgressDialog pDialog;
	/**
	 * The adapter holds this same list object, so initListview clears and refills it in place
	 * instead of replacing it.
	 */
	private ArrayList<Category> listData = new ArrayList<Category>();
	private ArrayList<Active> finshedActives = new ArrayList<Active>();
	private ArrayList<Active> doingActives = new ArrayList<Active>();
	/**
	 * The 1-based page to request next; the page-1 response is what clears the earlier data.
	 */
	private int page = 1;
	/**
	 * Comes from the server's page metadata and stays 0 until the first successful response, so a
	 * pull-up before then always takes the last-page branch.
	 */
	private int page_count = 0;
	private int total = 0;
	/**
	 * Server-side counts used only in the section headers; the finished header shows total minus
	 * doing_total.
	 */
	private int doing_total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_parttimejob);
		initHead();
		initView();
		initListener();
		// The request runs asynchronously, so the empty-page texts below are set before any
		// response can show or hide that page.
		loadData();
		tv_empty_title.setVisibility(View.VISIBLE);
		tv_empty_title.setText("很遗憾，您目前还没有任务");
		tv_empty_operate.setText("快去申请一个吧！");

	}

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
		btn_header_title.setText("我的任务");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		lv_my_parttimejob = (PullToRefreshListView) findViewById(R.id.lv_my_parttimejob);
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
		empty_page.setOnClickListener(this);
		error_page.setOnClickListener(this);
		iv_error_sumit.setOnClickListener(this);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		lv_my_parttimejob.setMode(PullToRefreshBase.Mode.BOTH);
		lv_my_parttimejob
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						SimpleDateFormat foramt = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String label = foramt.format(System.currentTimeMillis());
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						page = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {

						// With page 3 and page_count 3, no request is made. The toast is posted
						// 250 ms later and then the refresh indicator is ended.
						if (page >= page_count) {
							lv_my_parttimejob.postDelayed(new Runnable() {
								@Override
								public void run() {
									UIUtils.showToast(getApplicationContext(),
											"已经是最后一页", Toast.LENGTH_SHORT);
									lv_my_parttimejob.onRefreshComplete();
								}
							}, 250);
						} else {
							// The page number is advanced before the request, and that request
							// carries the new value. With page 2 of 3, page 3 is fetched.
							page += 1;
							getData();
						}

					}
				});

		lv_my_parttimejob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows whose id is -1 are ignored. For any other row, the id cast to int is sent
				// as the task id, and the row item is assumed to be an Active.
				if (id != -1) {
					Intent intent = new Intent(MyPartTimeJobActivity.this,
							PartTimeJobDetailActivity.class);

					Bundle bundle = new Bundle();
					bundle.putInt("activeId", (int) id);
					bundle.putInt("view_count", ((Active) parent.getItemAtPosition(position))
							.getViews());
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});

	}

	@Override
	public void loadData() {
		page = 1;
		getData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.iv_error_sumit:
			loadData();
			break;

		default:
			break;
		}
	}

	private void getData() {

		// A new dialog is shown on every call. Both failure callbacks and the finally block in
		// onSuccess dismiss it.
		pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		// 传入参数（数据）
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		// 传入参数结束
		HttpUtil.post("https://api.service.example/active/my?page=" + page, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pDialog.dismiss();
						lv_my_parttimejob.onRefreshComplete();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
						empty_page.setVisibility(View.GONE);
						onErrorPage(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						pDialog.dismiss();
						lv_my_parttimejob.onRefreshComplete();
						UIUtils.showToast(getApplicationContext(), "网络加载失败",
								Toast.LENGTH_SHORT);
						empty_page.setVisibility(View.GONE);
						onErrorPage(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							LogUtil.e(TAG, response.toString());
							String code = response.getString("code");
							String msg = response.getString("msg");

							// "1001" is the only code that reads data.list and the page metadata.
							// A missing key throws into the catch below, which shows the error
							// page.
							if (code.equals("1001")) {
								JSONObject data = response.getJSONObject("data");
								JSONArray list = data.getJSONArray("list");
								JSONObject pages = data.getJSONObject("page");
								page_count = pages.getInt("page_count");
								total = pages.getInt("total");
								doing_total = pages.getInt("doing_total");

								// Dates in the list are parsed with this exact pattern, and a date
								// in another shape makes fromJson throw into the catch.
								Gson gson = new GsonBuilder()
										.setDateFormat("yyyy-MM-dd HH:mm:ss")
										.create();
								List<Active> listActive = gson.fromJson(
										list.toString(),
										new TypeToken<List<Active>>() {
										}.getType());

								// Only a page-1 response clears earlier results, so pull-down and
								// loadData replace the list while later pages append to it.
								if (page == 1) {
									tempDatas.clear();
									finshedActives.clear();
									doingActives.clear();
								}
								tempDatas.addAll(listActive);
								initListview(tempDatas);
								empty_page.setVisibility(View.GONE);
								onErrorPage(false);

							} else if (code.equals("1002")) {
								empty_page.setVisibility(View.VISIBLE);
								onErrorPage(false);
							} else if (code.startsWith("2")) {
								error();
							} else {
								UIUtils.showToast(getApplicationContext(), msg,
										Toast.LENGTH_SHORT);
								empty_page.setVisibility(View.GONE);
								onErrorPage(true);
							}

						} catch (Exception e) {
							e.printStackTrace();
							empty_page.setVisibility(View.GONE);
							onErrorPage(true);
						} finally {
							lv_my_parttimejob.onRefreshComplete();
							pDialog.dismiss();
						}
					}

				});

	}

	/**
	 * Partitions the full accumulated list, not just the newest page. That is why both buckets and
	 * listData are cleared first.
	 */
	private void initListview(List<Active> listActive) {
		listData.clear();
		finshedActives.clear();
		doingActives.clear();
		// 按状态分为进行中和已完成
		for (int i = 0; i < listActive.size(); i++) {
			// Tasks in the PAYING or SUCCESS state count as finished, and every other state counts
			// as in progress.
			if ((listActive.get(i).getState()) == ActiveState.PAYING.getId()
					|| (listActive.get(i).getState()==ActiveState.SUCCESS.getId())) {
				finshedActives.add(listActive.get(i));
			} else {
				doingActives.add(listActive.get(i));
			}
		}

		// 过滤出来以后按分类放入listData
		if (doingActives != null && doingActives.size() > 0) {
			// The header uses the server's doing_total, not the number of loaded items. With
			// doing_total 5 and 2 loaded, it still reads 5.
			Category categoryDoing = new Category(doing_total + ",个已接受任务");
			for (int j = 0; j < doingActives.size(); j++) {
				categoryDoing.addItem(doingActives.get(j));

			}
			listData.add(categoryDoing);
		}

		// Only non-empty sections are added, and the in-progress section always comes first. With
		// total 12 and doing_total 5, the header count is 7.
		if (finshedActives != null && finshedActives.size() > 0) {
			Category categoryFinish = new Category(total - doing_total
					+ ",个已完成任务");
			for (int j = 0; j < finshedActives.size(); j++) {
				categoryFinish.addItem(finshedActives.get(j));
			}
			listData.add(categoryFinish);
		}

		// The adapter is created once, on the first successful load, and later loads only notify
		// it because listData is the same object.
		if (myPartTimeJobAdapter == null) {
			myPartTimeJobAdapter = new MyPartTimeJobAdapter(this, listData);
			lv_my_parttimejob.setAdapter(myPartTimeJobAdapter);
		} else {
			myPartTimeJobAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @param isError 是否显示错误页
	 */
	private void onErrorPage(Boolean isError) {
		// Showing the error page also makes its title, action text and retry image visible. Hiding
		// it hides only the container.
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
