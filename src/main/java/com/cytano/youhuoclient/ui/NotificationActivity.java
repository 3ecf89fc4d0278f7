/*
 * Shows the user's notification list with paged pull-to-refresh loading, and an edit mode for
 * selecting, marking read and deleting messages. loadData posts the current page to the notice
 * endpoint and merges the reply into list, which NotificationAdapter displays; page and page_count
 * drive paging. Edit mode is tracked by the header button's text, and chooseDatas together with
 * the adapter's selection map hold the chosen messages. Mark and delete actions go through
 * updateNotificationState, which on a 1001 reply applies the change to the local list through the
 * read and delete helpers instead of reloading.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cytano.youhuoclient.adapter.NotificationAdapter;
import com.cytano.youhuoclient.bean.Message;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.DateUtil;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(NotificationActivity.class);
    public static int GREEN = 0;
    public static final int YELLOW = 2;
    public static int BLUE = 3;
    public static int RED = 5;
    private Button btn_header_back; // 头 返回按钮
    private Button btn_header_title; // 头 标题
    private Button btn_header_publish; // 头 编辑，取消按钮
    private Button btn_select_all, btn_mark_read, btn_delete; // 编辑状态下的全选，标记已读，删除按钮
    private LinearLayout bootom_layout; // 编辑状态下的全选，标记已读，删除按钮布局
    private PullToRefreshListView msg_listview; // 消息列表
	private RelativeLayout empty_page, error_page; // 空页面和错误页面
	private TextView tv_empty_title, tv_empty_operate; // 空页面提示
	private TextView tv_error_title, tv_error_operate; // 错误页面提示
	private ImageView iv_error_sumit; //错误页面点击按钮

    private NotificationAdapter notificationAdapter; // 消息适配器
    /**
     * Stays null until the first successful load creates it, so the read and delete helpers assume
     * at least one page has arrived.
     */
    private ArrayList<Message> list; // 消息列表数据
    /**
     * Holds the same Message objects that are in list, so removing an entry from list or from this
     * selection relies on those shared references.
     */
    private ArrayList<Message> chooseDatas = new ArrayList<Message>(); // 选择的数据数据
    private Integer page = 1; // 页码，初始为1
    /**
     * Overwritten from each successful response; while it is still 0, a pull-up sees page 1 >= 0
     * and only shows the last-page toast.
     */
    private Integer page_count = 0; // 总页数
    
    
    /**
     * Views must be found before listeners are attached, and both before loadData, whose callbacks
     * touch the list, the dialogs and the empty and error pages.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initHead();
		initView();
		initListener();
		loadData();
		
		// Runs right after loadData starts; the request is asynchronous, so this text is in place
		// before any reply can show the empty page.
		tv_empty_title.setText("");
		tv_empty_operate.setText("暂时没有消息");
	}
    
    @Override
    protected void onResume(){
        super.onResume();
        // Redraws rows when returning from the detail screen, so a status set to read just before
        // opening it shows up.
        if(notificationAdapter != null){
        	notificationAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void initHead() {
		btn_header_back = (Button)findViewById(R.id.btn_header_back);
        btn_header_title = (Button)findViewById(R.id.btn_header_title);
        btn_header_publish = (Button)findViewById(R.id.btn_header_publish);
        
        btn_header_title.setText("消息中心");
        btn_header_publish.setText("编辑");
	}

	@Override
	public void initView() {
		msg_listview = (PullToRefreshListView)findViewById(R.id.msg_listview);
		btn_select_all = (Button)findViewById(R.id.btn_select_all);
		btn_mark_read = (Button)findViewById(R.id.btn_mark_read);
		btn_delete = (Button)findViewById(R.id.btn_delete);
		bootom_layout = (LinearLayout)findViewById(R.id.bootom_layout);
	    empty_page = (RelativeLayout)findViewById(R.id.empty_page);
	    tv_empty_title = (TextView)findViewById(R.id.tv_empty_title);
	    tv_empty_operate = (TextView)findViewById(R.id.tv_empty_operate);
	    error_page = (RelativeLayout)findViewById(R.id.error_page);
	    tv_error_title = (TextView)findViewById(R.id.tv_error_title);
	    tv_error_operate = (TextView)findViewById(R.id.tv_error_operate);
	    iv_error_sumit = (ImageView)findViewById(R.id.iv_error_sumit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		btn_header_publish.setOnClickListener(this);
		btn_select_all.setOnClickListener(this);
		btn_mark_read.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		empty_page.setOnClickListener(this);
		error_page.setOnClickListener(this);
		iv_error_sumit.setOnClickListener(this);
		
		 // BOTH enables pull-down to refresh and pull-up to load more on the same list.
		 msg_listview.setMode(PullToRefreshBase.Mode.BOTH);
		 msg_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			 
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新,初始化
                SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String label = foramt.format(System.currentTimeMillis());
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 makes the success handler clear list and the selection rather
                // than append.
                page = 1;
                loadData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载更多
                if (page >= page_count) {
                	// The toast and the refresh completion are deferred by 250 ms rather than run
                	// inside the listener callback.
                	msg_listview.postDelayed(new Runnable() {
                		@Override
                		public void run() {
                			UIUtils.showToast(getApplicationContext(), "已经是最后一页", Toast.LENGTH_SHORT);
                			msg_listview.onRefreshComplete();
                		}
                	}, 250);
                }else{
	            	page = page + 1;
	                loadData();
	            }
			}
		});
		 
		 msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// Header and footer rows report id -1 and are ignored.
	            	if(id != -1){
	            		if(notificationAdapter.isEdit()){
		                    // The selection map is keyed by the row id that the list view reports
		                    // for the tapped row.
		                    if(notificationAdapter.getIsSelected().get((int)id)){
		                        notificationAdapter.getIsSelected().put((int) id, false);
		                        // The position counts one leading header row, so position 1 maps
		                        // to list index 0.
		                        chooseDatas.remove(list.get(position - 1));
		                    }else{
		                        notificationAdapter.getIsSelected().put((int) id, true);
		                        chooseDatas.add(list.get(position - 1));
		                    }
		                    notificationAdapter.notifyDataSetChanged();
		                }else{
		                    Message message = list.get(position - 1);
		                    // An unread message (status 0) is first marked read on the server as a
		                    // single, non-batch call; readOneData then opens the detail screen
		                    // once the server accepts it.
		                    if(message.getStatus() == 0){
		                        updateNotificationState((message.getId()) + "",1, false);
		                    }else{
		                    	Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
		                        Bundle bundle = new Bundle();
		                        bundle.putString("title", message.getTitle());
		                        bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
		                        bundle.putString("content",message.getContent());
		                        intent.putExtras(bundle);
		                        startActivity(intent);
		                    }
		                }
	            	}
	            }
	        });
	}

	@Override
	public void loadData() {
		// Dismissed in both failure handlers and in the success handler's finally block, so every
		// reply closes it.
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        // The token is sent only for a logged-in user; otherwise the request goes out without one.
        if (UserHolder.getInstance().isLogined()) {
            params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        }
        params.put("type",1);
        // The page number travels in the query string, while the token and type go in the form
        // parameters.
        HttpUtil.post("https://api.example/sms/notice?page="+page, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                msg_listview.onRefreshComplete();
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
                empty_page.setVisibility(View.GONE);
                onErrorPage(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                msg_listview.onRefreshComplete();
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
                empty_page.setVisibility(View.GONE);
                onErrorPage(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    LogUtil.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // 1001 carries data.list with the messages and data.page with the paging info.
                    if (code.equals("1001")) { // 返回对象列表
                        JSONObject data = response.getJSONObject("data");
                        JSONArray messageListJo = data.getJSONArray("list");
                        JSONObject pageJo = data.getJSONObject("page");
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<Message> messageList =gson.fromJson(messageListJo.toString(), new TypeToken<List<Message>>(){}.getType());
                        
                        // Created here on the first successful load, not in onCreate.
                        if(list == null){
                        	list = new ArrayList<Message>();
                        }
                        // Page 1 replaces the contents; any later page is appended after the
                        // existing messages.
                        if(page == 1){
	                        list.clear();
	                        chooseDatas.clear(); // 换成新的消息，原来的选择不再有效
	                        btn_select_all.setText("全选");
	                    }
	                    list.addAll(messageList);
	                    page_count = pageJo.getInt("page_count");
	                    
	                    // The adapter is built on the first load and refreshed after, so the list keeps
	                    // its place and edit mode; each new message starts unchecked.
	                    if(notificationAdapter == null){
	                        notificationAdapter = new NotificationAdapter(NotificationActivity.this, list);
	                        msg_listview.setAdapter(notificationAdapter);
	                    }
	                    for(Message message : messageList){
	                        // Each new message gets an explicit unchecked entry, so the selection
	                        // map has a value for every id that has been loaded.
	                        notificationAdapter.getIsSelected().put(message.getId(), false);
	                    }
	                    // The header button's text is the only record of edit mode, so a reply
	                    // that arrives while editing keeps the checkboxes shown.
	                    notificationAdapter.setIsEdit(btn_header_publish.getText().equals("取消"));
	                    notificationAdapter.notifyDataSetChanged();
                        empty_page.setVisibility(View.GONE);
						onErrorPage(false);
                    } else if (code.equals("1002")) {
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
                    msg_listview.onRefreshComplete();
                    pDialog.dismiss();
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_header_back: // 返回
			this.onBackPressed();
			break;
		case R.id.btn_select_all: // 全选
			if(notificationAdapter != null && notificationAdapter.isEdit()){
				Boolean isAllSelect = false;
				// Selection counts as complete only when the chosen count equals the loaded count,
				// for example 5 chosen out of 5 loaded.
				if(chooseDatas != null && list != null && chooseDatas.size() == list.size()){
					isAllSelect = true;
				}
	             // true表示所有item已经选中，此时按钮文字应该为全选
	             if(isAllSelect){  
	            	 for(Message message : list){
	                     notificationAdapter.getIsSelected().put(message.getId(), false);
	                     chooseDatas.clear();
	                 }
	                 btn_select_all.setText("全选");
	             }else{  // false表示有item未选中
	            	 // Cleared first so messages that were already chosen are not added twice.
	            	 chooseDatas.clear();
	            	 for(Message message : list){
	                     notificationAdapter.getIsSelected().put(message.getId(), true);
	                     chooseDatas.add(message);
	                 }
	                 btn_select_all.setText("已全选");
	             }
	             notificationAdapter.notifyDataSetChanged();
	         }
	         break;
		case R.id.btn_mark_read: // 标记已读
			// With nothing chosen, a toast is shown and no request is made.
			if(chooseDatas == null || chooseDatas.size() == 0){
				UIUtils.showToast(getApplicationContext(), "请先选择要标记的项!", Toast.LENGTH_SHORT);
				return;
			}else{
				String ids = "";
				// Only unread messages are sent. Each id is put in front of the string, so chosen
				// ids 1, 2 and 3 with 2 already read give "3,1,".
				for(int i=0; i<chooseDatas.size(); i++) {
					Message message = chooseDatas.get(i);
					if(message.getStatus() == 0){
						ids = message.getId() + "," + ids;
					}
				}
				
				// The substring drops the trailing comma, turning "3,1," into "3,1". If every
				// chosen message was already read, no request is sent and the local selection is
				// simply reset.
				if(!TextUtils.isEmpty(ids)){
					updateNotificationState(ids.substring(0, ids.lastIndexOf(",")), 1, true);
				}else{
					readChooseData();
				}
			}
			break;
		case R.id.btn_delete: // 删除
			if(chooseDatas == null || chooseDatas.size() == 0){
				UIUtils.showToast(getApplicationContext(), "请先选择要删除的项!", Toast.LENGTH_SHORT);
				return;
			}else{
				String ids = "";
				// Every chosen id is sent, whatever its status, built the same way as in
				// mark-read.
				for(int i=0; i<chooseDatas.size(); i++) {
					Message message = chooseDatas.get(i);
					ids = message.getId() + "," + ids;
				}
				updateNotificationState(ids.substring(0, ids.lastIndexOf(",")), 2, true);
			}
			break;
		case R.id.iv_error_sumit:
			page = 1;
			loadData();
			break;
		case R.id.btn_header_publish: // 编辑和取消
			// The button text switches between the two labels, and the bottom action bar is shown
			// only while editing.
			if(btn_header_publish.getText().equals("编辑")){
				btn_header_publish.setText("取消");
				bootom_layout.setVisibility(View.VISIBLE);
				if(notificationAdapter != null){
			    	notificationAdapter.setIsEdit(true);
			    }
			}else if(btn_header_publish.getText().equals("取消")){
				btn_header_publish.setText("编辑");
				bootom_layout.setVisibility(View.GONE);
				if(notificationAdapter != null){
			    	notificationAdapter.setIsEdit(false);
			    }
			}
			if(notificationAdapter != null){
		    	notificationAdapter.notifyDataSetChanged();
		    }
			break;
		default:
			break;
		}
	}
	
	// 更新选中的消息状态
	private void updateNotificationState(final String ids, final Integer operator, final Boolean isBatch) {
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        // Unlike loadData, the token is read here without checking whether a user is logged in.
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("type",1);
        params.put("id", ids);
        params.put("operator", operator);
        HttpUtil.post("https://api.example/sms/mark", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    LogUtil.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Only 1001 changes local state; any other code leaves list and the selection
                    // as they were.
                    if (code.equals("1001")) {
                    	if(isBatch){
                    		if(operator == 1){ // 更改数据状态
	                    		readChooseData();
	                    	}else if(operator == 2){
	                    		deleteChooseData();
	                    	}
                    	}else{
                    		if(operator == 1){ // 更改数据状态
                    			readOneData(Integer.parseInt(ids));
	                    	}else if(operator == 2){
	                    		deleteOneData(Integer.parseInt(ids));
	                    	}
                    	}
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
	
	// 更改数据状态
	private void readOneData(Integer id){
		// Stops at the first match, marks it read and opens its detail screen with the same extras
		// as a tap on a message that is already read.
		for(int i=0; i<list.size(); i++){
			Message message = list.get(i);
			if(id.equals(message.getId())){
				message.setStatus(1);
				
				Intent intent = new Intent(this, NotificationDetailActivity.class);
			    Bundle bundle = new Bundle();
			    bundle.putString("title", message.getTitle());
			    bundle.putString("time", DateUtil.timestampToString(message.getCtime()));
			    bundle.putString("content",message.getContent());
			    intent.putExtras(bundle);
			    startActivity(intent);
				break;
			}
		}
	}
	
	// 删除一条数据
	private void deleteOneData(Integer id){
		// Clears the selection flag for the matching id before the message is removed from list.
		for(int i=0; i<list.size(); i++){
			if(id.equals(list.get(i).getId())){ // 设置状态
				notificationAdapter.getIsSelected().put(id, false);
				list.remove(list.get(i));
			}
		}
		notificationAdapter.notifyDataSetChanged();
	}
	
	// 更改选择的数据状态
	private void readChooseData(){
		// The chosen objects are the ones in list, so setting their status here updates the rows
		// shown.
		for(int i=0; i<chooseDatas.size(); i++){
			Message message = chooseDatas.get(i);
			message.setStatus(1);
		}
		chooseDatas.clear(); // 已处理的选择清空，免得下次操作带上
		// After the action, every row is unchecked and edit mode is turned off, matching the
		// header and bottom bar reset below.
		for(int i=0; i<list.size(); i++){
			notificationAdapter.getIsSelected().put(list.get(i).getId(), false);
		}
		
		btn_header_publish.setText("编辑");
		btn_select_all.setText("全选");
		bootom_layout.setVisibility(View.GONE);
    	notificationAdapter.setIsEdit(false);
		notificationAdapter.notifyDataSetChanged();
	}
	
	// 删除选择的数据项
	private void deleteChooseData(){
		// Removes the chosen messages from list by object, then resets the selection and leaves
		// edit mode, as readChooseData does.
		for(int i=0; i<chooseDatas.size(); i++){
			list.remove(chooseDatas.get(i)); // 移除选择的项
		}
		chooseDatas.clear();
		for(int i=0; i<list.size(); i++){
			notificationAdapter.getIsSelected().put(list.get(i).getId(), false);
		}
		
		btn_header_publish.setText("编辑");
		btn_select_all.setText("全选");
		bootom_layout.setVisibility(View.GONE);
    	notificationAdapter.setIsEdit(false);
		notificationAdapter.notifyDataSetChanged();
	}
	
	// 错误出现的界面
	private void onErrorPage(Boolean isError){
		if(isError){
			error_page.setVisibility(View.VISIBLE);
			tv_error_title.setVisibility(View.VISIBLE);
			tv_error_operate.setVisibility(View.VISIBLE);
			iv_error_sumit.setVisibility(View.VISIBLE);
		}else{
			error_page.setVisibility(View.GONE);
		}
	}
}
