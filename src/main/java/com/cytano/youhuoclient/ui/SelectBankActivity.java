/*
 * Shows a list of banks fetched from the server and returns the one the user taps to the calling
 * activity. loadData runs once from onCreate, shows a progress dialog, sends a GET request, parses
 * the "data" array into Bank objects with Gson and installs a SelectBankAdapter on the list.
 * Tapping a row sets RESULT_OK with the bank's id in the "id" extra and its name in the "bank"
 * extra, then finishes. The back button leaves without setting a result.
 */
package com.cytano.youhuoclient.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.adapter.SelectBankAdapter;
import com.cytano.youhuoclient.bean.Bank;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择银行
 */
public class SelectBankActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(SelectBankActivity.class);
	private Button btn_header_back, btn_header_title, btn_header_publish;
	private ListView lv_bank;
	private SelectBankAdapter selectBankAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		initHead();
		initView();
		initListener();
		loadData();
	}

	/**
	 * 初始化标题栏
	 */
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
		lv_bank = (ListView) findViewById(R.id.lv_bank);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter only exists after a successful load; before that the list has no
				// rows, so no click can reach this line. Rows whose item is null are ignored.
				Bank bank = (Bank) selectBankAdapter.getItem(position);
				if (bank != null) {
					Intent intent = new Intent();
					intent.putExtra("id", bank.getId());
					intent.putExtra("bank", bank.getName());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void loadData() {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "加载中...");
		HttpUtil.get("http://api.shop.example/bank/list", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e("TAG", response.toString());
					String code = response.getString("code");
					String msg = response.getString("msg");
					// Only code "1001" fills the list; any other code shows the server's msg and
					// leaves the list empty.
					if (code.equals("1001")) {
						JSONArray data = response.getJSONArray("data");
						Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd HH:mm:ss")
								.create();
						// The TypeToken keeps the List<Bank> element type, so Gson builds Bank
						// objects rather than generic maps.
						List<Bank> bankList = gson.fromJson(data.toString(), new TypeToken<List<Bank>>(){}.getType());
						selectBankAdapter = new SelectBankAdapter(SelectBankActivity.this, bankList);
						lv_bank.setAdapter(selectBankAdapter);
					} else {
						UIUtils.showToast(SelectBankActivity.this, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// A parse failure is only logged, so the screen stays open with an empty list;
					// the finally block still closes the dialog.
					e.printStackTrace();
				} finally {
					pDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pDialog.dismiss();
				UIUtils.showToast(SelectBankActivity.this, "获取银行失败", Toast.LENGTH_SHORT);
				LogUtil.e(TAG, "获取银行失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pDialog.dismiss();
				UIUtils.showToast(SelectBankActivity.this, "获取银行失败", Toast.LENGTH_SHORT);
				LogUtil.e(TAG, "获取银行失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
