/*
 * Shows one company's profile and its job postings, loaded by the cid extra, and lets a logged-in
 * user follow or unfollow that company. loadData posts to the detail endpoint. On code 1001 Gson
 * maps the reply into the company field and a list of Active, which setState and setData push into
 * the views; failures reveal the error page, whose retry image calls loadData again. The follow
 * button reads company.getFocus(): 0 sends the focus request, while 1 asks for confirmation and
 * then sends the cancel request. Every follow state that is loaded or changed is passed back
 * through setResult as isRemoved plus cid, so the launching screen can learn the final state.
 */
package com.cytano.youhuoclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.cytano.youhuoclient.adapter.CompanyPartTimeJobAdapter;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.bean.Company;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used only to log raw response bodies.
	 */
	private static final String TAG = LogUtil.makeLogTag(CompanyDetailActivity.class);

	/**
	 * Company id, re-read from the launching intent's extras on every loadData call; sent with all
	 * three requests and echoed back in setResult.
	 */
	private Integer cid;
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_notification;

	/**
	 * Null until the first successful detail response. The follow and dial branches of onClick
	 * read it, and the focus handlers update its focus flag in place so the button label and the
	 * next click agree with the server.
	 */
	private Company company;
	private TextView tv_num;
	private TextView tv_company_name;
	private TextView tv_company_business;
	private TextView tv_company_address;
	private TextView tv_company_tel;
	private TextView tv_company_des;

	private ScrollView sv_content;
	private ImageView iv_company_logo;
	private ListView lv_active;
	private CompanyPartTimeJobAdapter companyPartTimeJobAadapter;
	/**
	 * Backing list given once to the adapter; setData refills this same instance, so the adapter
	 * never needs a new list.
	 */
	private List<Active> activeList = new ArrayList<Active>();

	private RelativeLayout rl_submit;
	private TextView tv_submit;

	private RelativeLayout error_page;
	private TextView tv_error_title;
	private TextView tv_error_operate;
	private ImageView iv_error_sumit;

	/**
	 * True when the company is not followed (focus 0) and false when it is followed (focus 1);
	 * always set just before setResult is called.
	 */
	private Boolean isRemoved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		initHead();
		initView();
		initListener();
		loadData();
	}

	/**
	 * Runs after every onCreate too, so the detail request is sent on first start and again on
	 * each return. For example, coming back from LoginActivity re-sends it with a token.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
		btn_header_title = (Button) findViewById(R.id.btn_header_title);
		btn_header_notification = (Button) findViewById(R.id.btn_header_notification);
		btn_header_title.setText("公司简介");
		btn_header_notification.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_company_business = (TextView) findViewById(R.id.tv_company_business);
		tv_company_address = (TextView) findViewById(R.id.tv_company_address);
		tv_company_tel = (TextView) findViewById(R.id.tv_company_tel);
		tv_company_des = (TextView) findViewById(R.id.tv_company_des);
		tv_num = (TextView) findViewById(R.id.tv_num);
		lv_active = (ListView) findViewById(R.id.lv_active);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		error_page = (RelativeLayout) findViewById(R.id.error_page);
		tv_error_title = (TextView) findViewById(R.id.tv_error_title);
		tv_error_operate = (TextView) findViewById(R.id.tv_error_operate);
		iv_error_sumit = (ImageView) findViewById(R.id.iv_error_sumit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		tv_company_tel.setOnClickListener(this);
		rl_submit.setOnClickListener(this);
		error_page.setOnClickListener(this);
		iv_error_sumit.setOnClickListener(this);
		
		// The row id reported by the adapter is forwarded as activeId, narrowed to int, together
		// with the view count of the Active at that position.
		lv_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CompanyDetailActivity.this, PartTimeJobDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("activeId", (int) id);
				bundle.putInt("view_count", ((Active) parent.getItemAtPosition(position))
						.getViews());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadData() {
		// Requires extras to be present. A missing cid key yields 0 from Bundle.getInt rather than
		// failing.
		cid = getIntent().getExtras().getInt("cid");
		// Modal dialog. Every callback path dismisses it, including the finally block of
		// onSuccess.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
		RequestParams params = new RequestParams();
		// The token is optional here, so guests can still view the page; only logged-in requests
		// identify the user to the server.
		if (UserHolder.getInstance().isLogined()) {
		    params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		}
		params.put("cid", cid);
		HttpUtil.post("http://api.app.example/company/detail", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				onErrorPage(true);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				onErrorPage(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// Only 1001 is success. Any code starting with 2 goes to the inherited
					// error(), and any other code shows the server's msg and the error page.
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						JSONObject companyinfo = data.getJSONObject("companyinfo");
						JSONArray actives = data.getJSONArray("active");

						// Date fields in the JSON must match this pattern; a mismatch throws
						// during parsing and lands in the catch below, which shows the error page.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						company = gson.fromJson(companyinfo.toString(), new TypeToken<Company>() {}.getType());
						// Fills the header views and the follow state before the posting list is
						// refreshed.
						setState(company);
						List<Active> activeListTemp = gson.fromJson(actives.toString(), new TypeToken<List<Active>>() {}.getType());
						setData(activeListTemp);
						onErrorPage(false);
					} else if (code.startsWith("2")) {
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						onErrorPage(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onErrorPage(true);
				} finally {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Dispatches by view id. error_page is registered as a listener but has no case, so taps on it
	 * are absorbed with no effect; only iv_error_sumit retries.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_error_sumit:
			loadData();
			break;
		case R.id.rl_submit:
			// Guests get a prompt whose positive button opens LoginActivity. When they return,
			// onResume reloads with the token.
			if (!UserHolder.getInstance().isLogined()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CompanyDetailActivity.this);
				builder.setMessage("您还没有登录");
				builder.setTitle("提示");

				builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						startActivity(new Intent(CompanyDetailActivity.this, LoginActivity.class));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			} else {
				// Assumes a completed detail load, since company is read here. Focus values other
				// than 0 and 1 make the button do nothing.
				if (company.getFocus() == 0) {
					companyFocus();
				} else if (company.getFocus() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CompanyDetailActivity.this);
					builder.setMessage("确定取消关注吗？");
					builder.setTitle("提示");

					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							companyCancelFocus();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			}
			break;
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.tv_company_tel:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + company.getPhone()));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Needs a logged-in user, because getLoginUser() is used without a check. On 1001 the local
	 * focus becomes 1, the label changes and isRemoved=false is reported. On 1004 the local state
	 * is also set to 1, but no new result is recorded.
	 */
	private void companyFocus() {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "关注中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("cid", cid);
		HttpUtil.post("http://api.app.example/company/focus", params, new JsonHttpResponseHandler() {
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
						UIUtils.showToast(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT);
						company.setFocus(1);
						setFocusState(company.getFocus());
						isRemoved = false;
						setResult();
					} else if (code.equals("1002")) {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					} else if (code.equals("1003")) {
						UIUtils.showToast(getApplicationContext(), "出错了", Toast.LENGTH_SHORT);
					} else if (code.equals("1004")) { // 已关注过了
						UIUtils.showToast(getApplicationContext(), "已关注过了", Toast.LENGTH_SHORT);
						company.setFocus(1);
						setFocusState(1);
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
	 * Counterpart of companyFocus. On 1001 the local focus becomes 0 and isRemoved=true is
	 * reported; on 1004 only a toast is shown and local state is left as it was.
	 */
	private void companyCancelFocus() {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "取消关注中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("cid", cid);
		HttpUtil.post("http://api.app.example/company/cancel", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败",Toast.LENGTH_SHORT);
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
						UIUtils.showToast(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT);
						company.setFocus(0);
						setFocusState(company.getFocus());
						isRemoved = true;
						setResult();
					} else if (code.equals("1002")) {
						UIUtils.showToast(getApplicationContext(), "取消关注失败", Toast.LENGTH_SHORT);
					} else if (code.equals("1003")) {
						UIUtils.showToast(getApplicationContext(), "出错了", Toast.LENGTH_SHORT);
					} else if (code.equals("1004")) { // 还没有关注此公司
						UIUtils.showToast(getApplicationContext(), "您还没有关注此公司",Toast.LENGTH_SHORT);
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
	 * Overload of Activity.setResult. Each call replaces the previous result, so the last state
	 * before finishing wins: follow then unfollow delivers isRemoved=true.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRemoved", isRemoved);
		bundle.putInt("cid", cid);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	/**
	 * The logo path from the server is appended to the file host base. The loaded focus state is
	 * also reported at once, so the caller gets a result even if the user changes nothing.
	 */
	private void setState(Company company) {
		ImageLoader.getInstance().displayImage("http://files.app.example" + company.getLogo(), iv_company_logo);
		tv_company_name.setText(company.getCname());
		tv_company_business.setText(company.getScope());
		tv_company_address.setText(company.getAddress());
		tv_company_tel.setText(company.getPhone());
		tv_company_des.setText(company.getIntro());
		
		// Only 0 and 1 are handled; any other value leaves the label and the pending result
		// untouched.
		if (company.getFocus() == 1) {
			setFocusState(company.getFocus());
			isRemoved = false;
			setResult();
		} else if (company.getFocus() == 0) {
			setFocusState(company.getFocus());
			isRemoved = true;
			setResult();
		}
	}
	
	/**
	 * Replaces the list contents each time. The first call creates the adapter, and later calls
	 * only notify it, because the adapter already holds activeList.
	 */
	private void setData(List<Active> activeListTemp){
		if (activeList == null) {
			activeList = new ArrayList<Active>();
		}
		activeList.clear();
		activeList.addAll(activeListTemp);
		if (companyPartTimeJobAadapter == null) {
			companyPartTimeJobAadapter = new CompanyPartTimeJobAdapter(this, activeList);
			lv_active.setAdapter(companyPartTimeJobAadapter);
		} else {
			companyPartTimeJobAadapter.notifyDataSetChanged();
		}
		// The count label shows the number of postings just loaded, e.g. "3" for three items.
		tv_num.setText("" + activeList.size());
		
		// Posting to the list's queue runs the scroll after the list has handled the data change,
		// so the page stays at its top instead of jumping to the list.
		lv_active.post(new Runnable() {
			@Override
			public void run() {
				sv_content.scrollTo(0, 0);
			}
		});
	}
	
	// 设置错误页面
	private void onErrorPage(Boolean isError) {
		// Showing makes the container and its three children visible. Hiding only hides the
		// container, which hides the children with it.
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
	 * Values other than 0 and 1 leave the label unchanged. The leading space pads the text inside
	 * the button layout.
	 */
	private void setFocusState(Integer focusState) {
		if (focusState == 1) {
			tv_submit.setText(" "+"取消关注");
		} else if (focusState == 0) {
			tv_submit.setText(" "+"关注该公司");
		}
	}
}
