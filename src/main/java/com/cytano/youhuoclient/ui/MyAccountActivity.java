/*
 * Shows the signed-in user's account balance and a paged list of account records fetched from the
 * server, with pull-to-refresh in both directions. onCreate finds the views and wires the
 * listeners, and onResume calls loadData each time the screen comes to the front. loadData reloads
 * page 1 through getJournalAccount, which posts the token and page number and then fills the
 * shared list and adapter, or switches between the empty and error pages. The page, pageCount and
 * total fields connect the pull-up handler to the server's paging data. Clicks send the user to
 * withdrawal, identity verification or a help page, or retry loading.
 */
package com.cytano.youhuoclient.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.cytano.youhuoclient.adapter.JournalAccountAdapter;
import com.cytano.youhuoclient.bean.JournalAccount;
import com.cytano.youhuoclient.bean.VerifyState;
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

/**
 * A single onClick dispatches every registered view by its id.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(MyAccountActivity.class);

    // 我的账户头布局顶部;
    private TextView tv_money;//账户余额
    private TextView tv_withdraw_cash;//提现
    private TextView tv_faq;//提现常见问题下的帮助
    private TextView tv_num;//摇货币记录条数

    private PullToRefreshListView lv_my_account;//摇货币记录列表

    //头布局
    private Button btn_header_back, btn_header_title, btn_header_publish;

    //空页面
    private RelativeLayout empty_page;
    private TextView tv_empty_title;
    private TextView tv_empty_operate;

    //错误界面
    private RelativeLayout error_page;
    private TextView tv_error_title;
    private TextView tv_error_operate;
    private ImageView iv_error_sumit;

    /**
     * page is 1-based and is sent as the query parameter; pageCount and total are overwritten
     * after each successful response, and pageCount stays 0 until the first one.
     */
    private int pageCount = 0;//总页码
    private int page = 1;//第几页页码
    private int total = 0;//总条数

    /**
     * The adapter keeps this same list instance, so the list is only cleared and appended in
     * place, never replaced.
     */
    private List<JournalAccount> journalAccountList;// 摇货币列表实体的集合
    private JournalAccountAdapter journalAccountAdapter;//摇货币列表的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // Views must be found before listeners are attached and before the empty-page texts below
        // are set, otherwise those fields are still null.
        initHead();
        initView();
        initListener();

        //空页面的显示文字初始化
        tv_empty_title.setText("您还没有任何账户记录！");
        tv_empty_title.setVisibility(View.VISIBLE);
        tv_empty_operate.setText("");
    }

    /**
     * 头布局控件初始化
     */
    @Override
    public void initHead() {
        btn_header_back = (Button) this.findViewById(R.id.btn_header_back);
        btn_header_title = (Button) this.findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) this.findViewById(R.id.btn_header_publish);
        btn_header_title.setText("我的账户");
        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    /**
     * 布局控件初始化
     */
    @Override
    public void initView() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_withdraw_cash = (TextView) findViewById(R.id.tv_withdraw_cash);
        tv_faq = (TextView) findViewById(R.id.tv_faq);
        tv_num = (TextView) findViewById(R.id.tv_num);
        lv_my_account = (PullToRefreshListView) findViewById(R.id.lv_my_account);

        empty_page = (RelativeLayout) findViewById(R.id.empty_page);
        tv_empty_title = (TextView) findViewById(R.id.tv_empty_title);
        tv_empty_operate = (TextView) findViewById(R.id.tv_empty_operate);

        error_page = (RelativeLayout) findViewById(R.id.error_page);
        tv_error_title = (TextView) findViewById(R.id.tv_error_title);
        tv_error_operate = (TextView) findViewById(R.id.tv_error_operate);
        iv_error_sumit = (ImageView) findViewById(R.id.iv_error_sumit);
    }

    /**
     * 为布局控件添加监听
     */
    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        tv_withdraw_cash.setOnClickListener(this);
        tv_faq.setOnClickListener(this);
        empty_page.setOnClickListener(this);
        error_page.setOnClickListener(this);
        iv_error_sumit.setOnClickListener(this);
        //上拉、下拉都可刷新
        lv_my_account.setMode(PullToRefreshBase.Mode.BOTH);
        lv_my_account.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取当前系统时间
                SimpleDateFormat foramt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The current time becomes the "last updated" label of the pull-down header.
                String label = foramt.format(System.currentTimeMillis());
                //刷新 label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //刷新数据
                page = 1;
                getJournalAccount();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //判断分页码 是否到达最后一页
                if (page >= pageCount) {
                    // The toast and onRefreshComplete run 250 ms later, not inside the refresh
                    // callback itself.
                    lv_my_account.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIUtils.showToast(getApplicationContext(), "已经是最后一页", Toast.LENGTH_SHORT);
                            lv_my_account.onRefreshComplete();
                        }
                    }, 250);
                } else {
                    // page is raised before the request, so the success handler sees a value other
                    // than 1 and appends.
                    page++;
                    getJournalAccount();
                }
            }
        });

    }

    @Override
    public void loadData() {
        // 头布局
        tv_money.setText(UserHolder.getInstance().getLoginUser().getAccount());
        //加载数据，从第一页重新加载
        page = 1;
        getJournalAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.tv_withdraw_cash:
                //判断用户是否认证且审核通过，如果没有显示弹出框，提示立即认证
                if(UserHolder.getInstance().getLoginUser().getVerify() != VerifyState.VERIFYSUCCESS.getId()) {
                    AlertDialog.Builder builder  = new AlertDialog.Builder(MyAccountActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("您还未进行实名认证，无法提现，是否立即认证？");
                    builder.setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button opens verification; the negative button has
                            // no listener and just closes the dialog.
                            startActivity(new Intent(MyAccountActivity.this, RealNameRegistActivity.class));
                        }
                    });
                    builder.setNegativeButton("先逛逛", null);
                    builder.create().show();
                    // Returning here keeps an unverified user from reaching the withdrawal screen.
                    return;
                }

                //认证且审核通过，进入提现页面
                startActivity(new Intent(this,WithdrawCashActivity.class));
                break;
            case R.id.tv_faq:
                // The help page gets its address and title through the "url" and "title" extras.
                Intent intent = new Intent(this, BannerDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://wap.shop.example/faq/c_finance");
                bundle.putString("title", "关于提现");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_error_sumit:
                // Retry from the error page reloads the balance and page 1.
                loadData();
                break;
            default:
                break;
        }

    }

    /**
     * 根据账户记录加载列表数据
     */
    private void getJournalAccount() {
        //添加加载loading框
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        // The token goes in the POST body and the page number in the query string.
        HttpUtil.post("http://api.shop.example/user/finance" + "?page=" + page, params, new JsonHttpResponseHandler() {
            // This overload handles failures with a non-JSON body, and the one below handles JSON
            // error bodies; both reset the UI the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 取消加载进度条
                pDialog.dismiss();
                // 刷新动画停止
                lv_my_account.onRefreshComplete();
                // 显示异常提示信息
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
                //关闭空界面
                empty_page.setVisibility(View.GONE);
                //打开错误界面
                onErrorPage(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // 取消加载进度条
                pDialog.dismiss();
                // 刷新动画停止
                lv_my_account.onRefreshComplete();
                // 显示异常提示信息
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
                //关闭空界面
                empty_page.setVisibility(View.GONE);
                //打开错误界面
                onErrorPage(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The raw response is logged at error level.
                    LogUtil.e(TAG, response.toString());

                    //获取状态码和提示信息
                    String code = response.getString("code");
                    String msg = response.getString("msg");

                    //1001表示请求成功
                    if (code.equals("1001")) {

                        JSONObject data = response.getJSONObject("data");
                        JSONArray jaListJo = data.getJSONArray("list");
                        JSONObject pageJo = data.getJSONObject("page");

                        //设置时间格式
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create();
                        // The Gson instance parses date fields in JournalAccount using the pattern
                        // set above.
                        List<JournalAccount> jaList = gson.fromJson(jaListJo.toString(), new TypeToken<List<JournalAccount>>() {
                        }.getType());

                        //如果是第一页数据，重置集合数据
                        if (journalAccountList == null) {
                            journalAccountList = new ArrayList<>();
                        }
                        // Example: page 1 with 10 rows and then page 2 with 10 rows gives 20 rows;
                        // a later pull-down or resume resets the list to page 1's rows.
                        if (page == 1) {
                            journalAccountList.clear();
                        }
                        journalAccountList.addAll(jaList);  //追加

                        // pageCount limits the pull-up handler, so it must be refreshed on every
                        // page.
                        pageCount = pageJo.getInt("page_count");

                        total = pageJo.getInt("total");

                        //首次创建适配器，之后只刷新
                        if (journalAccountAdapter == null) {
                            journalAccountAdapter = new JournalAccountAdapter(MyAccountActivity.this, journalAccountList);
                            lv_my_account.setAdapter(journalAccountAdapter);
                        } else {
                            journalAccountAdapter.notifyDataSetChanged();
                        }

                        // This shows the server's total, not the number of rows loaded so far.
                        tv_num.setText("" + total);

                        //关闭空界面
                        empty_page.setVisibility(View.GONE);
                        onErrorPage(false);
                    } else if (code.equals("1002")) {
                        //设置空界面显示
                        empty_page.setVisibility(View.VISIBLE);
                        onErrorPage(false);
                    } else if (code.startsWith("2")) {
                        error();
                    } else {
                        //遇见异常数据，显示服务器的返回的msg
                        UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);

                        //关闭空界面
                        empty_page.setVisibility(View.GONE);

                        //错误界面显示
                        onErrorPage(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //关闭空界面
                    empty_page.setVisibility(View.GONE);
                    //错误界面显示
                    onErrorPage(true);
                } finally {
                    //刷新动画停止
                    lv_my_account.onRefreshComplete();

                    //取消加载对话框
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * 根据是否出错显示或隐藏错误界面
     *
     * @param isError 是否显示错误界面
     */
    private void onErrorPage(Boolean isError) {
        // The parameter is a boxed Boolean that is unboxed here; the calls in this class pass only
        // true or false.
        if (isError) {
            // Showing the error page also makes its title, text and retry image visible, while
            // hiding it only hides the container.
            error_page.setVisibility(View.VISIBLE);
            tv_error_title.setVisibility(View.VISIBLE);
            tv_error_operate.setVisibility(View.VISIBLE);
            iv_error_sumit.setVisibility(View.VISIBLE);
        } else {
            error_page.setVisibility(View.GONE);
        }

    }
}
