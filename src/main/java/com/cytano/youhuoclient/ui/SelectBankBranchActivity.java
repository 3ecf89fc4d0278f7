/*
 * Lets the user pick a bank branch for a bank and city passed in by the caller, and returns the
 * choice as an activity result. loadData posts the bank and city ids to the branch endpoint. On a
 * success code it fills two lists from the reply: allBranch holds every branch and filterBranch
 * holds the ones shown. The adapter is built on filterBranch itself, so each edit of the search
 * box reruns filterBranch(), which rewrites that same list in place and tells the adapter to
 * redraw. Tapping a row sends back the branch id and address together with the ids the screen was
 * opened with.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.adapter.SelectBankBranchAdapter;
import com.cytano.youhuoclient.bean.BankBranch;
import com.cytano.youhuoclient.custom.ClearEditText;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBankBranchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(SelectBankBranchActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;

    private ClearEditText et_select_bank;
    private ListView lv_bank_branch;

    /**
     * Full server list, left untouched so every filter pass starts again from all branches.
     */
    private List<BankBranch> allBranch = new ArrayList<BankBranch>();
    /**
     * The list the adapter displays; it is only cleared and refilled, never replaced, because the
     * adapter holds this very instance.
     */
    private List<BankBranch> filterBranch = new ArrayList<BankBranch>();

    /**
     * Stays null until the first successful load, which is why filterBranch() checks it before
     * notifying.
     */
    private SelectBankBranchAdapter selectBankBranchAdapter;

    /**
     * Both ids come from the launching intent and are echoed back in the result, so the caller
     * gets branch, city and bank in one reply.
     */
    private int cityId;
    private int bankId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank_branch);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_title.setText("选择银行");
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        et_select_bank = (ClearEditText) findViewById(R.id.et_select_bank);
        lv_bank_branch = (ListView) findViewById(R.id.lv_bank_branch);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
        et_select_bank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the clear action of ClearEditText, so an
                // emptied box restores the full list.
                filterBranch(et_select_bank.getText().toString());
            }
        });

        lv_bank_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the filtered list, so the branch returned is the one shown,
                // not the one at that index in allBranch.
                BankBranch bankBranch = (BankBranch) selectBankBranchAdapter.getItem(position);
                if ( bankBranch != null) {
                    Intent intent = new Intent();
                    intent.putExtra("id",bankBranch.getId());
                    intent.putExtra("address",bankBranch.getAddress());
                    intent.putExtra("cityId",cityId);
                    intent.putExtra("bankId",bankId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // A missing extra yields -1, and that value is still sent to the server as is.
        cityId = intent.getIntExtra("cityId", -1);
        bankId = intent.getIntExtra("bankId", -1);
        // The dialog is dismissed on each path of the response: in both failure callbacks and in
        // the finally block of onSuccess.
        final ProgressDialog pDialog = ProgressDialog.show(SelectBankBranchActivity.this, null, "加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("bank_id", bankId);
        requestParams.put("city_id", cityId);
        // JsonHttpResponseHandler reports failure through two overloads, one for a plain-text body
        // and one for a JSON error body, so both show the same toast.
        HttpUtil.post("http://api.shop.example/bank/branch", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(SelectBankBranchActivity.this, "获取开户网点失败", Toast.LENGTH_SHORT);
                LogUtil.e(TAG, "获取开户网点失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(SelectBankBranchActivity.this, "获取开户网点失败", Toast.LENGTH_SHORT);
                LogUtil.e(TAG, "获取开户网点失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    LogUtil.e("TAG", jsonObject.toString());
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // "1001" is the success code; any other code shows the server's msg text and
                    // leaves the list as it was.
                    if (code.equals("1001")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // The data array maps onto BankBranch objects; the date format matters
                        // only for date fields in that bean.
                        List<BankBranch> branchList = gson.fromJson(data.toString(), new TypeToken<List<BankBranch>>() {
                        }.getType());
                        // Clearing first keeps a repeated load from stacking duplicates onto the
                        // old branches.
                        allBranch.clear();
                        filterBranch.clear();
                        allBranch.addAll(branchList);
                        filterBranch.addAll(branchList);
                        // A new adapter is made per load and wraps filterBranch, so later
                        // filtering needs only notifyDataSetChanged.
                        selectBankBranchAdapter = new SelectBankBranchAdapter(SelectBankBranchActivity.this, filterBranch);
                        lv_bank_branch.setAdapter(selectBankBranchAdapter);
                    } else {
                        UIUtils.showToast(SelectBankBranchActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }

    /**
     * filter the branches. if the text is empty, filter all branches to filterbranches
     *
     * @param text the text
     */
    private void filterBranch(String text) {
        // Filtering always rebuilds from allBranch, so both narrowing and widening the text work.
        // The match is a case-sensitive substring of the address: text "Road 5" keeps "North Road
        // 5" and "Road 55" but drops "road 5".
        filterBranch.clear();

        if (TextUtils.isEmpty(text)) {
            filterBranch.addAll(allBranch);
        } else {
            for (BankBranch bankBranch : allBranch) {
                if (bankBranch.getAddress().contains(text)) {
                    filterBranch.add(bankBranch);
                }
            }
        }

        // Before the first load allBranch is empty, so a filter leaves filterBranch empty and has
        // no adapter to notify.
        if (selectBankBranchAdapter != null) {
            selectBankBranchAdapter.notifyDataSetChanged();
        }
    }
}
