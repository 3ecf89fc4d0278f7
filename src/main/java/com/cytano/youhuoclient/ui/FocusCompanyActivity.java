/*
 * Shows the logged-in user's followed companies in a swipe list and lets them be unfollowed,
 * either one at a time from a swipe menu or several at once in an edit mode. loadData posts the
 * user's token and fills the shared focusCompanyList, which the adapter is built over once and
 * then refreshed in place. Every removal edits that same list: a single cancel, a batch cancel, or
 * a removal reported back from the detail screen. The header button's text doubles as the
 * edit-mode flag, and while editing, row taps add or remove companies in chooseDatas instead of
 * opening details. Each server outcome switches the empty and error overlays.
 */
package com.cytano.youhuoclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.adapter.FocusCompanyAdapter;
import com.cytano.youhuoclient.bean.Company;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenu;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenuCreator;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenuItem;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenuListView;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我关注的公司
 * 
 */
public class FocusCompanyActivity extends BaseActivity implements View.OnClickListener  {
	
	private static final String TAG = LogUtil.makeLogTag(FocusCompanyActivity.class);
	
	/**header*/
	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;
	
	/**我关注的公司列表*/
	private SwipeMenuListView lv_focus_company;
	/**
	 * Stays null until the first successful load that returns a parsed list, so the edit-mode
	 * toggles check it before use.
	 */
	private FocusCompanyAdapter focusCompanyAadapter;
	/**
	 * Created on the first successful load, then cleared and refilled rather than replaced, so the
	 * adapter keeps reading the same instance.
	 */
	private List<Company> focusCompanyList;
	
	/**批量取消关注*/
	private RelativeLayout rl_unfocus;
	
	/** 空数据页面 */
	private RelativeLayout empty_page;
	private TextView tv_empty_title;
	private TextView tv_empty_operate;
	/**错误页面 */
	private RelativeLayout error_page;
	private TextView tv_error_title;
	private TextView tv_error_operate;
	private ImageView iv_error_sumit;
	
	/**
	 * Companies selected in edit mode, added and removed by object as rows are toggled and emptied
	 * after a successful batch cancel.
	 */
	private ArrayList<Company> chooseDatas = new ArrayList<Company>();
	
	/**
	 * Passed to startActivityForResult for the detail screen; onActivityResult acts only on
	 * results carrying this same code.
	 */
	private final int FOCUSCOMPANYREQUESTCODE = 1290;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus_company);
		
		// initHead and initView must run before initListener, because the listeners are attached
		// to the views those two methods look up; loadData is asynchronous, so its results arrive
		// after onCreate returns.
		initHead();
		initView();
		initListener();
		loadData();
		
		//空数据页面显示
		tv_empty_title.setVisibility(View.VISIBLE);
		// The empty page's texts are fixed once here, while whether that page is visible is
		// decided later by the response handlers.
		tv_empty_title.setText("很遗憾，您目前还没有关注的公司");
		tv_empty_operate.setText("快去添加关注吧！");
	}

	@Override
	public void initHead() {
		btn_header_back = (Button)findViewById(R.id.btn_header_back);
		btn_header_title = (Button)findViewById(R.id.btn_header_title);
		btn_header_publish = (Button)findViewById(R.id.btn_header_publish);
		
		btn_header_title.setText("我的关注");
		// This exact text is also the mode state: onClick compares the button text with "编辑" and
		// "取消" to decide whether to enter or leave edit mode.
		btn_header_publish.setText("编辑");
	}
	
	@Override
	public void initView() {
		lv_focus_company = (SwipeMenuListView)findViewById(R.id.lv_focus_company);
		rl_unfocus = (RelativeLayout)findViewById(R.id.rl_unfocus);
		
		empty_page = (RelativeLayout)findViewById(R.id.empty_page);
		tv_empty_title = (TextView)findViewById(R.id.tv_empty_title);
		tv_empty_operate = (TextView) findViewById(R.id.tv_empty_operate);
		
		error_page = (RelativeLayout) findViewById(R.id.error_page);
		tv_error_title = (TextView) findViewById(R.id.tv_error_title);
		tv_error_operate = (TextView) findViewById(R.id.tv_error_operate);
		iv_error_sumit = (ImageView) findViewById(R.id.iv_error_sumit);
	}

	@Override
	public void initListener() {
		// All these views share this activity's onClick, which dispatches by view id; among the
		// error views only iv_error_sumit has a case, which reloads the data.
		btn_header_back.setOnClickListener(this);
		btn_header_publish.setOnClickListener(this);
		rl_unfocus.setOnClickListener(this);
		empty_page.setOnClickListener(this);
		error_page.setOnClickListener(this);
		iv_error_sumit.setOnClickListener(this);
		
		// step 1. create a MenuCreator  
        SwipeMenuCreator creator = new SwipeMenuCreator() {  
  
            // Each row's menu holds this single item, so it always arrives in onMenuItemClick as
            // index 0.
            @Override  
            public void create(SwipeMenu menu) {
                // create "取消关注" item  
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set a icon  
                deleteItem.setBackground(getResources().getDrawable(R.drawable.unfocus));
                // set item width  
                deleteItem.setWidth(dp2px(90));
                // add to menu  
                menu.addMenuItem(deleteItem);
            }  
        };  
        // set creator  
        lv_focus_company.setMenuCreator(creator);
	    // set MenuItemClickListener  
		lv_focus_company.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the unfollow item; position is used directly as an index into
				// focusCompanyList, which relies on the adapter rows matching that list's order.
				switch (index) {
				case 0:
					// 弹框提示：确定取消关注吗？
					AlertDialog.Builder builder = new AlertDialog.Builder(FocusCompanyActivity.this);
					builder.setMessage("确定取消关注吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 取消关注中
							companyCancelFocus(focusCompanyList.get(position));
						}
					});
					builder.setNegativeButton("取消",null);
					builder.create().show();
					break;
				default:
					break;
				}
			}
		});
		
		// set open/close interpolators  
		lv_focus_company.setCloseInterpolator(new BounceInterpolator());
		lv_focus_company.setOpenInterpolator(new BounceInterpolator());
		// In edit mode a tap flips the adapter's selection flag for that position and mirrors it
		// in chooseDatas. For example, tapping unselected row 2 sets the flag to true and adds
		// focusCompanyList.get(2); tapping it again sets false and removes it. Outside edit mode
		// the tap opens the detail screen.
		lv_focus_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (focusCompanyAadapter.isEdit()) {
					if (focusCompanyAadapter.getIsSelected().get(position)) {
						focusCompanyAadapter.getIsSelected().put(position, false);
						chooseDatas.remove(focusCompanyList.get(position));
					} else {
						focusCompanyAadapter.getIsSelected().put(position, true);
						chooseDatas.add(focusCompanyList.get(position));
					}
					focusCompanyAadapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(FocusCompanyActivity.this,CompanyDetailActivity.class);
					// The row id supplied by the adapter is narrowed to int and sent as "cid";
					// onActivityResult later matches the returned "cid" against company ids.
					intent.putExtra("cid", (int)id);
					startActivityForResult(intent, FOCUSCOMPANYREQUESTCODE);
				}
			}
		});
	}
	
	/**
	 * Converts density-independent pixels to pixels with the screen's display metrics; for
	 * example, 90dp at density 2.0 gives 180 pixels, and the int cast truncates any fraction.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

	@Override
	public void loadData() {
		// A modal dialog blocks the screen until one of the callbacks below dismisses it.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
		
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		
		// Both onFailure overloads, one for plain-text error bodies and one for JSON error bodies,
		// show a toast, hide the empty page and show the error page.
		HttpUtil.post("https://api.focusapp.example/company/focuslist", params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				
				empty_page.setVisibility(View.GONE);
				onErrorPage(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
				
				empty_page.setVisibility(View.GONE);
				onErrorPage(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					// getString throws if "code" or "msg" is missing; the catch below then shows
					// the error page.
					String code = response.getString("code");
					String msg = response.getString("msg");
					// "1001" parses the list, "1002" shows the empty page with the server message,
					// codes starting with "2" are handed to error(), and any other code shows the
					// message with the error page.
					if (code.equals("1001")) {
						// 加载成功
						JSONArray data = response.getJSONArray("data");
						
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// The date pattern tells Gson how to read date strings into Company's date
						// fields; the TypeToken keeps the List<Company> element type for
						// deserialising.
						List<Company> focusCompanyListTemp = gson.fromJson(data.toString(), new TypeToken<List<Company>>(){}.getType());
						
						if (focusCompanyList == null) {
							focusCompanyList = new ArrayList<Company>();
						}
						
						if (focusCompanyListTemp != null) {
							// Clearing and refilling the existing list instead of assigning the
							// new one keeps the adapter bound to the same data.
							focusCompanyList.clear(); 
							focusCompanyList.addAll(focusCompanyListTemp);
							
							if (focusCompanyAadapter == null) {
								focusCompanyAadapter = new FocusCompanyAdapter(FocusCompanyActivity.this,focusCompanyList);
								lv_focus_company.setAdapter(focusCompanyAadapter);
							} else {
								focusCompanyAadapter.notifyDataSetChanged();
							}
							
							empty_page.setVisibility(View.GONE);
							onErrorPage(false);
						} else {
							// 当前用户没有关注的公司
							empty_page.setVisibility(View.VISIBLE);
							onErrorPage(false);
							
							focusCompanyList.clear();
							focusCompanyAadapter.notifyDataSetChanged();
						}
					} else if (code.equals("1002")) {
						// 当前用户没有关注的公司
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						
						empty_page.setVisibility(View.VISIBLE);
						onErrorPage(false);
					} else if (code.startsWith("2")) {
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						
						empty_page.setVisibility(View.GONE);
						onErrorPage(true);
					}
				} catch (Exception e){
					e.printStackTrace();
					
					empty_page.setVisibility(View.GONE);
					onErrorPage(true);
				} finally {
					// Runs for every outcome, including a parse exception, so the loading dialog
					// never stays open after a response.
					pDialog.dismiss();
				}
			}
			
		});
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // The detail screen reports through the "isRemoved" and "cid" extras; anything other than
        // RESULT_OK with this request code is ignored.
        if (requestCode == FOCUSCOMPANYREQUESTCODE && resultCode == RESULT_OK) {  
            Boolean isRemoved = data.getExtras().getBoolean("isRemoved");
        	int cid = data.getExtras().getInt("cid");
        	
        	if (isRemoved) {
        		// 移除成功
        		Company companyTemp = null;
        		// Scans the whole list and keeps the last company whose id equals cid; for
        		// example, cid 7 selects the company with id 7, which is then removed by
        		// reference.
        		for (Company company : focusCompanyList) {
					if (company.getId().intValue() == cid) {
						companyTemp = company;
					}
				}
        		
        		if (companyTemp != null) {
        			focusCompanyList.remove(companyTemp);
        			
        			focusCompanyAadapter.notifyDataSetChanged();
        			
        			if (focusCompanyList == null || focusCompanyList.isEmpty()) {
        				empty_page.setVisibility(View.VISIBLE);
        				error_page.setVisibility(View.GONE);
        			}
        		}
        	}
        }  
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_unfocus:
			// Requiring at least one selection guarantees the joined string below contains a comma
			// to cut at.
			if (chooseDatas.size() > 0) {
				// 弹框提示：确定取消公司关注吗？
				AlertDialog.Builder builder = new AlertDialog.Builder(FocusCompanyActivity.this);
				builder.setMessage("确定取消关注选中的公司吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String cids = "";
						for (Company company : chooseDatas) {
							cids += company.getId() + ",";
						}
						// Drops the trailing separator: ids 3 and 8 build "3,8," and leave "3,8".
						cids = cids.substring(0,cids.lastIndexOf(","));
						LogUtil.i(TAG, "要取消关注的公司有:"+cids);
						
						companyCancelAllFocus(cids);
					}
				});
				builder.setNegativeButton("取消",null);
				builder.create().show();
			} else {
				UIUtils.showToast(getApplicationContext(),"请选择要取消关注的公司",Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.iv_error_sumit:
			// 触发重新加载数据的事件
			loadData();
			break;
		case R.id.btn_header_publish:
			// Entering edit mode shows the batch-unfollow bar, switches the adapter to selection
			// rendering, and turns the list's static interception flag off. Leaving edit mode
			// reverses all three, and the batch-success handler does the same.
			if (btn_header_publish.getText().equals("编辑")) {
				// 当前页面处于默认状态, 准备进入编辑状态
				btn_header_publish.setText("取消");
				rl_unfocus.setVisibility(View.VISIBLE);
				if (focusCompanyAadapter != null) {
					// 通知适配器，进入编辑状态
					focusCompanyAadapter.setIsEdit(true);
					focusCompanyAadapter.notifyDataSetChanged();
				}
				SwipeMenuListView.setIsIntecepte(false);
			} else if (btn_header_publish.getText().equals("取消")) {
				// 当前页面处于编辑状态, 准备进入默认状态
				btn_header_publish.setText("编辑");
				rl_unfocus.setVisibility(View.GONE);
				if (focusCompanyAadapter != null) {
					focusCompanyAadapter.setIsEdit(false);
					focusCompanyAadapter.notifyDataSetChanged();
				}
				SwipeMenuListView.setIsIntecepte(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**取消单个关注*/
    private void companyCancelFocus(final Company company) {
		// Sends one company's id as "cid"; only a "1001" reply changes local state, and every
		// other code just shows a toast or error().
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "取消关注中...");
		
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("cid", company.getId());
		
		HttpUtil.post("https://api.focusapp.example/company/cancel", params, new JsonHttpResponseHandler(){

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
						// 已成功执行操作
						chooseDatas.remove(company);
						focusCompanyList.remove(company);
						focusCompanyAadapter.notifyDataSetChanged();
						
						// Once the last company is gone, the empty page is shown and the error
						// page is hidden.
						if (focusCompanyList == null || focusCompanyList.isEmpty()) {
							empty_page.setVisibility(View.VISIBLE);
							error_page.setVisibility(View.GONE);
						}
					} else if (code.equals("1002")) {
						// 取消关注失败
						UIUtils.showToast(getApplicationContext(), "取消关注失败", Toast.LENGTH_SHORT);
					} else if (code.equals("1003")) {
						// 出错了
						UIUtils.showToast(getApplicationContext(), "出错了", Toast.LENGTH_SHORT);
					} else if (code.equals("1004")) {
						// 您没有关注此公司
						UIUtils.showToast(getApplicationContext(), "您还没有关注此公司", Toast.LENGTH_SHORT);
					} else if (code.startsWith("2")) {
						// 错误页面
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}
			
		});
	}
	
	/**批量取消关注*/
    private void companyCancelAllFocus(final String cids) {
		// Sends the comma-joined ids as "cids" in one request; the local list is changed only
		// after the server answers "1001".
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "批量取消关注中...");
		
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("cids", cids);
		
		HttpUtil.post("https://api.focusapp.example/company/cancelall", params, new JsonHttpResponseHandler(){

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
					// Removes every chosen company and clears the selection. It then restores
					// default mode exactly as pressing "取消" does: the button text returns to "编辑",
					// the batch bar is hidden and edit rendering is turned off.
					if (code.equals("1001")) {
						// 已成功执行操作, 从列表中移除选中的公司并退出编辑状态
						for (Company company : chooseDatas) {
							focusCompanyList.remove(company);
						}
						chooseDatas.clear();
						
						SwipeMenuListView.setIsIntecepte(true);
						btn_header_publish.setText("编辑");
						rl_unfocus.setVisibility(View.GONE);
						if (focusCompanyAadapter != null) {
							focusCompanyAadapter.setIsEdit(false);
							focusCompanyAadapter.notifyDataSetChanged();
						}
						
						if (focusCompanyList == null || focusCompanyList.isEmpty()) {
							empty_page.setVisibility(View.VISIBLE);
							error_page.setVisibility(View.GONE);
						}
					} else if (code.startsWith("2")) {
						// 错误页面
						error();
					} else {
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}
			
		});
	}
	
	/**
	 * Toggles only the error overlay; when it is shown, its title, hint and retry image are forced
	 * visible too, and hiding it leaves their own visibility unchanged.
	 */
	private void onErrorPage(Boolean isError){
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
