/*
 * Runs the cash-withdrawal screen. It shows the logged-in user's balance and loads the bound bank
 * card from the server into a swipe list, where a swipe action deletes the card and an add row
 * opens AddBankCardActivity. A withdrawal passes a chain of local checks and a confirm dialog
 * before it is posted. On a 1001 reply the new balance is computed locally and written into
 * UserHolder, a background user refresh is started, and the activity finishes. Every request
 * callback closes its progress dialog whatever the outcome, and reply codes starting with "2" are
 * passed to the inherited error().
 */
package com.cytano.youhuoclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.cytano.youhuoclient.adapter.BankCardAadapter;
import com.cytano.youhuoclient.bean.BankCard;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenu;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenuCreator;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenuItem;
import com.cytano.youhuoclient.custom.swipelistview.SwipeMenuListView;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick switch on view id serves the back button,
 * the FAQ link, the add-card row and the withdraw button.
 */
public class WithdrawCashActivity extends BaseActivity implements  View.OnClickListener {

    /**
     * Log tag for the LogUtil.e calls that print every server reply and refresh failure.
     */
    private static final String TAG = LogUtil.makeLogTag(WithdrawCashActivity.class);
    /**
     * Request code for the add-card screen. onActivityResult reloads cards only when this code
     * comes back together with RESULT_OK.
     */
    private static final Integer WCREQUESTCODE = 1058;

    /* 头部 */
    private android.widget.Button btn_header_back;
    private android.widget.Button btn_header_title;
    private android.widget.Button btn_header_publish;

    /**
     * Swipe list of bound cards. Its delete action reads listBankCard by position, so the list and
     * the adapter must stay in step.
     */
    private SwipeMenuListView lv_yhk;

    /**
     * Shows the balance: first the raw account string, and after a withdrawal the locally computed
     * remainder.
     */
    private TextView tv_money;
    private TextView tv_faq;
    /**
     * Title above the card list, switched between the bound and the add wording whenever the card
     * list is rebuilt or shrinks.
     */
    private TextView tv_bank_title;

    private EditText et_withdraw_cash;

    /**
     * Add-card row. It is hidden while a card is bound and shown when the list is empty.
     */
    private RelativeLayout rl_add_yhk;
    /**
     * Withdraw button. Its id has a double underscore, and the onClick case uses the same id.
     */
    private LinearLayout ll_withdraw_cash;

    //银行卡列表
    private ArrayList<BankCard> listBankCard;
    //银行卡适配
    private BankCardAadapter bankCardAadapter;

    /**
     * initHead and initView must run before initListener, because the listeners attach to the
     * views they look up. loadData runs last because it writes into tv_money and starts the card
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);

        initHead();
        initView();
        initListener();

        loadData();
    }

    @Override
    public void initHead(){
        this.btn_header_back = (Button) findViewById(R.id.btn_header_back);
        this.btn_header_title = (Button) findViewById(R.id.btn_header_title);
        this.btn_header_publish = (Button) findViewById(R.id.btn_header_publish);

        this.btn_header_title.setText("提现");
        // INVISIBLE rather than GONE, so the unused header button keeps its space and the title
        // stays where the layout puts it.
        this.btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        this.tv_money = (TextView) findViewById(R.id.tv_money);
        this.tv_faq = (TextView) findViewById(R.id.tv_faq);
        this.tv_bank_title = (TextView) findViewById(R.id.tv_bank_title);

        this.et_withdraw_cash = (EditText) findViewById(R.id.et_withdraw_cash);

        this.rl_add_yhk = (RelativeLayout) findViewById(R.id.rl_add_yhk);
        this.ll_withdraw_cash = (LinearLayout) findViewById(R.id.ll__withdraw_cash);

        this.lv_yhk = (SwipeMenuListView) findViewById(R.id.lv_yhk);

    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        tv_faq.setOnClickListener(this);
        rl_add_yhk.setOnClickListener(this);
        ll_withdraw_cash.setOnClickListener(this);

        // Builds exactly one menu item per row, so index 0 in the click listener below is the only
        // action and means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(getResources().getDrawable(R.drawable.ic_delete));
            // The width is given in dp and converted to pixels, so the delete button has the same
            // physical size on every screen density. For example, 90 dp becomes 180 px at density
            // 2.0.
            deleteItem.setWidth(dp2px(90));
            menu.addMenuItem(deleteItem);
            }
        };

        lv_yhk.setMenuCreator(creator);

        lv_yhk.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawCashActivity.this);
                        builder.setMessage("删除银行卡信息后将无法提现，是否确定删除？");
                        builder.setTitle("系统提示");
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reads the card at confirm time. Because listBankCard
                                        // holds at most one card, position is 0 in practice.
                                        deleteBankCard(listBankCard.get(position));
                                    }
                                });
                        builder.setNegativeButton("取消", null);
                        builder.create().show();
                        break;
                }
            }
        });

        // The same bounce interpolator is set for opening and closing, so the swipe menu springs
        // both ways.
        lv_yhk.setCloseInterpolator(new BounceInterpolator());
        lv_yhk.setOpenInterpolator(new BounceInterpolator());
    }

    @Override
    public void loadData() {

        // The account string is shown exactly as the login user holds it, without reformatting.
        // The card request then runs with its own progress dialog.
        tv_money.setText(UserHolder.getInstance().getLoginUser().getAccount());
        getBankCard();

    }

    /**
     * @Title: onClick
     * @Description:按钮事件
     * */
    @Override
    public void onClick(View v) {

        // Dispatches on view id. The withdraw case stops at its first failing check through break,
        // which leaves the switch while still inside the try.
        switch (v.getId()){

            case R.id.btn_header_back: onBackPressed(); break;

            case R.id.tv_faq:

                Intent intent = new Intent(this, BannerDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://wap.app.example/faq/c_finance");
                bundle.putString("title", "关于提现");
                intent.putExtras(bundle);
                startActivity(intent);

                break;

            case R.id.rl_add_yhk:  //添加银行卡
                // Opens the add-card screen for a result, so a newly added card is fetched again
                // on return.
                startActivityForResult(new Intent(this, AddBankCardActivity.class), WCREQUESTCODE);
                break;

            case R.id.ll__withdraw_cash: //提现

                // Read before any check, so the text is taken as it was at the moment of the tap.
                final String cash = et_withdraw_cash.getText().toString();

                //是否绑定了银行卡信息
                if(listBankCard!=null && !listBankCard.isEmpty()){
                    // The selection is fetched up front but only tested for null after the amount
                    // checks, so amount problems are reported first.
                    final BankCard check = this.bankCardAadapter.getSelectBankCard();
                    try {
                        String account = UserHolder.getInstance().getLoginUser().getAccount();
                        // A plain string comparison, so only the exact text "0.00" triggers the
                        // empty-balance message here. Other zero forms fall through to the
                        // under-50 check.
                        if (account.equals("0.00")){
                            UIUtils.showToast(this.getApplicationContext(), "您当前的余额为0，请到任务列表中领取并完成任务", Toast.LENGTH_SHORT);
                            break;
                        }
                        if(TextUtils.isEmpty(cash)){
                            et_withdraw_cash.requestFocus();
                            UIUtils.showToast(this.getApplicationContext(), "请填写提现金额", Toast.LENGTH_SHORT);
                            break;
                        }
                        // The balance is parsed only after the empty-input check. A balance string
                        // that is not a number throws, and the catch below shows the generic error
                        // toast.
                        final Double accountMoney = Double.parseDouble(account);
                        if (accountMoney < 50.00){
                            UIUtils.showToast(this.getApplicationContext(), "您当前的余额过低，最低提现额度为50元，如有疑问请联系客服4000000000", Toast.LENGTH_SHORT);
                            break;
                        }
                        // Non-numeric input such as "abc" makes parseDouble throw
                        // NumberFormatException, which lands in the catch and shows the generic
                        // error toast.
                        final Double cashMoney = Double.parseDouble(cash);
                        if(cashMoney < 50.00){
                            et_withdraw_cash.setText("50");
                            et_withdraw_cash.requestFocus();
                            UIUtils.showToast(this.getApplicationContext(), "最低提现额度为50元", Toast.LENGTH_SHORT);
                            break;
                        }
                        // Example: with a balance of 80 and an input of 100, both 50 checks pass,
                        // 100 > 80 holds, and the field is reset to "80.0", because a Double
                        // concatenated to a string keeps its decimal.
                        if(cashMoney > accountMoney){
                            et_withdraw_cash.setText("" + accountMoney);
                            et_withdraw_cash.requestFocus();
                            UIUtils.showToast(this.getApplicationContext(), "您提取的额度超过账户余额", Toast.LENGTH_SHORT);
                            break;
                        }
                        // Checked after the balance limit. With a balance of 5000 and an input of
                        // 3000, only this check fails, and the field is reset to "2000".
                        if(cashMoney > 2000.00){
                            et_withdraw_cash.setText("2000");
                            et_withdraw_cash.requestFocus();
                            UIUtils.showToast(this.getApplicationContext(), "您提取的额度超过当天最大额度2000元", Toast.LENGTH_SHORT);
                            break;
                        }
                        //判断是否有银行卡信息
                        if(bankCardAadapter.getCount()==0){
                            UIUtils.showToast(this.getApplicationContext(), "您还没有可提现的银行卡，请添加", Toast.LENGTH_SHORT);
                            break;
                        }
                        // Reached only with a card in the list. A null here means the adapter
                        // reports no selection.
                        if(check==null){
                            UIUtils.showToast(this.getApplicationContext(), "请选择要提现到的银行卡", Toast.LENGTH_SHORT);
                            break;
                        }
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        // The amount is shown as cashMoney.intValue(), so an input of 120.75 is
                        // confirmed as 120, which matches the whole-yuan amount that withDrawCash
                        // posts.
                        builder.setMessage(check.getBank_name()+" "+check.getReal_name()+" "+cashMoney.intValue()+"元\n"+check.getBank_no() );
                        builder.setTitle("请核对信息");
                        builder.setPositiveButton("提现", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the balance captured at this moment, so withDrawCash
                                // computes the remainder from it rather than reading UserHolder
                                // again.
                                withDrawCash(cashMoney, check.getId(), accountMoney);
                            }
                        });
                        builder.setNegativeButton("填错了", null);
                        builder.create().show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        UIUtils.showToast(this.getApplicationContext(), "出错了!", Toast.LENGTH_SHORT);
                    }
                }else{
                    UIUtils.showToast(this.getApplicationContext(), "您还没有可提现的银行卡，请添加", Toast.LENGTH_SHORT);

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled add screen or any other request code leaves the current list untouched.
        if ((requestCode == WCREQUESTCODE) && (resultCode == Activity.RESULT_OK)){
            getBankCard();
        }
    }

    /**
     * @Title: getBankCard
     * @Description:获取银行卡信息
     * */
    private void getBankCard() {
        // The dialog is dismissed in both failure callbacks and in the finally block of onSuccess,
        // so it closes on every outcome, including a parse exception.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        HttpUtil.post("https://api.app.example/user/bank", params, new JsonHttpResponseHandler() {
            // 当访问失败时候回调，statusCode为失败类型
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
            }
            // 当访问失败时候回调
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {

                try {
                    LogUtil.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // Only on code 1001 is the list rebuilt. Other codes leave the list and the
                    // adapter exactly as they were.
                    if (code.equals("1001")) {

                        JSONArray data = response.getJSONArray("data");

                        // 将json转换  gson
                        Gson gson = new GsonBuilder().setDateFormat(
                                "yyyy-MM-dd HH:mm:ss").create();

                        // A data array that is empty or absent leads to the add-card branch below.
                        // A missing key throws, and the catch shows the unknown-error toast.
                        ArrayList<BankCard> listBankCardTemp = gson.fromJson(data.toString(), new TypeToken<ArrayList<BankCard>>() {}.getType());

                        // The list is created once and then cleared and refilled in place, so the
                        // field keeps the same ArrayList object that was handed to the adapter's
                        // constructor.
                        if (listBankCard== null) listBankCard = new ArrayList<BankCard>();

                        listBankCard.clear();

                        if ((listBankCardTemp != null) && (listBankCardTemp.size()>0)){

                            // Only the first card returned is kept, so after every reload the list
                            // holds zero or one card.
                            listBankCard.add(listBankCardTemp.get(0));
                            tv_bank_title.setText("已绑定的银行卡");
                            rl_add_yhk.setVisibility(View.GONE);

                        }else{

                            tv_bank_title.setText("添加提现银行卡");
                            rl_add_yhk.setVisibility(View.VISIBLE);

                        }

                        // The adapter is created on the first 1001 reply and then only notified.
                        // Until then, onClick sees a null listBankCard and shows the no-card
                        // toast.
                        if (bankCardAadapter == null) {
                            bankCardAadapter = new BankCardAadapter(
                                    WithdrawCashActivity.this, listBankCard);
                            lv_yhk.setAdapter(bankCardAadapter);
                        } else {
                            bankCardAadapter.notifyDataSetChanged();
                        }

                    } else if(code.startsWith("2")){
                        error();
                    }else{
                        UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    }
                }catch (Exception e){
                    UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * @Title: deleteBankCard
     * @Description:删除银行卡
     * @param bankCard: 要删除的银行卡
     */
    private void deleteBankCard(final BankCard bankCard){

        // The card object, not its position, is passed on, so the reply handler removes that same
        // object from listBankCard.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "删除中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        params.put("id", bankCard.getId());
        HttpUtil.post("https://api.app.example/user/bankdel", params, new JsonHttpResponseHandler() {
            // 当访问失败时候回调，statusCode为失败类型
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
            }
            // 当访问失败时候回调
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {

                try {
                    LogUtil.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {
                        UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                        // ArrayList.remove(Object) drops the first element equal to bankCard and
                        // leaves the list unchanged if there is none. The adapter is notified
                        // before the title and the add row are updated from the new size.
                        listBankCard.remove(bankCard);
                        bankCardAadapter.notifyDataSetChanged();

                        if ((listBankCard != null) && (listBankCard.size()>0)){

                            tv_bank_title.setText("已绑定的银行卡");
                            rl_add_yhk.setVisibility(View.GONE);

                        }else{

                            tv_bank_title.setText("添加提现银行卡");
                            rl_add_yhk.setVisibility(View.VISIBLE);

                        }

                    }else if(code.startsWith("2")){
                        error();
                    }else{
                        UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    }
                }catch (Exception e){
                    UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * @Title: dp2px
     * @Description:dp转px
     * */
    private int dp2px(int dp) {

        // applyDimension returns a float scaled by the display density, and the cast truncates it.
        // For example, 90 dp at density 1.5 gives 135.0 and so 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());

    }

    /**
     * @Title: withDrawCash
     * @Description:提现
     * @param cash: 提现金额
     */
    private void withDrawCash(final Double cash, final Integer bid, final Double account){

        // Runs only from the confirm dialog, after every check in onClick has passed. bid is the
        // id of the selected card.
        final ProgressDialog pDialog = ProgressDialog.show(this, null, "提现申请中...");
        RequestParams params = new RequestParams();
        params.put("token", UserHolder.getInstance().getLoginUser().getToken());
        // Sends the amount as whole yuan.
        params.put("money", cash.intValue());
        params.put("bid", bid);
        HttpUtil.post("https://api.app.example/user/cash", params, new JsonHttpResponseHandler() {
            // 当访问失败时候回调，statusCode为失败类型
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
            }
            // 当访问失败时候回调
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {

                try {
                    LogUtil.e(TAG, response.toString());
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    if (code.equals("1001")) {

                        // Subtracts the whole-yuan amount that was actually sent, not the typed
                        // one. For example, a balance of 300.5 and an input of 120.75 give 300.5 -
                        // 120 = 180.5.
                        Double surplusMoney = account - cash.intValue();

                        // The new balance is worked out locally from the balance captured at
                        // confirm time, to the fen without trailing zeros. For example, 300.0 - 120.0
                        // = 180.0 is shown as "180" and 320.05 - 50 as "270.05".
                        String surplusMoneyStr = new DecimalFormat("0.##").format(surplusMoney);
                        tv_money.setText(surplusMoneyStr);
                        et_withdraw_cash.setText("");
                        // The local balance is stored through String.valueOf, so 180.0 is held as
                        // "180.0" while the screen shows "180". The later refresh replaces the
                        // whole User object only if its request returns 1001; otherwise this local
                        // value stays.
                        UserHolder.getInstance().getLoginUser().setAccount(String.valueOf(surplusMoney));

                        //刷新用户信息
                        refreshUser();

                        UIUtils.showToast(getApplicationContext(), "您的提现申请已成功，有活将尽快处理您的提现请求，请关注系统通知。", Toast.LENGTH_SHORT);
                        // Finishes right after starting refreshUser. That request is not tied to
                        // the dialog or the screen, so its reply still updates UserHolder after
                        // the activity has closed.
                        finish();

                    }else if(code.startsWith("2")){
                        error();
                    }else{
                        UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    }
                }catch (Exception e){
                    UIUtils.showToast(getApplicationContext(), "未知错误!", Toast.LENGTH_SHORT);
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * @Title: refreshUser
     * @Description:刷新用户信息
     */
    protected void refreshUser(){

        RequestParams params = new RequestParams();
        params.put("token",UserHolder.getInstance().getLoginUser().getToken());
        // Runs with no progress dialog, and its failures are only logged, so the withdrawal result
        // the user sees does not depend on it.
        HttpUtil.post("https://api.app.example/user/refresh", params, new JsonHttpResponseHandler() {

            // 当访问失败时候回调，statusCode为失败类型
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                LogUtil.e(TAG, "刷新用户信息，服务器请求失败");
            }

            // 当访问失败时候回调
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                LogUtil.e(TAG, "刷新用户信息，服务器请求失败");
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
                        // 将json转换  gson
                        Gson gson = new GsonBuilder().setDateFormat(
                                "yyyy-MM-dd HH:mm:ss").create();
                        User userTemp = gson.fromJson(data.toString(), new TypeToken<User>() {
                        }.getType());
                        // Replaces the held login user with the server copy, balance and token
                        // included, rather than merging fields into the existing object.
                        UserHolder.getInstance().setLoginUser(userTemp);

                    }else if(code.startsWith("2")){
                        error();
                    }else{
                        LogUtil.e(TAG, "刷新用户信息" + msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(TAG, "刷新用户信息" + e.getMessage());
                }
            }
        });

    }
}
