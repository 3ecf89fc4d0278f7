package com.cytano.youhuoclient.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(AddBankCardActivity.class);

	private static final int REQUEST_BANK = 1;
	private static final int REQUEST_CITY = 2;
	private static final int REQUEST_BRANCH = 3;

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private LinearLayout ll_select_bank;
	private LinearLayout ll_select_city;
	private LinearLayout ll_select_branch;
	private TextView tv_bank;
	private TextView tv_city;
	private TextView tv_branch;
	private EditText et_bank_no;
	private EditText et_real_name;
	private Button btn_submit;

	private int bankId = -1;
	private int cityId = -1;
	private int branchId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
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
		btn_header_title.setText("添加银行卡");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		ll_select_bank = (LinearLayout) findViewById(R.id.ll_select_bank);
		ll_select_city = (LinearLayout) findViewById(R.id.ll_select_city);
		ll_select_branch = (LinearLayout) findViewById(R.id.ll_select_branch);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_branch = (TextView) findViewById(R.id.tv_branch);
		et_bank_no = (EditText) findViewById(R.id.et_bank_no);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
		ll_select_bank.setOnClickListener(this);
		ll_select_city.setOnClickListener(this);
		ll_select_branch.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;
		case R.id.ll_select_bank:
			startActivityForResult(new Intent(this, SelectBankActivity.class), REQUEST_BANK);
			break;
		case R.id.ll_select_city:
			startActivityForResult(new Intent(this, SelectCityActivity.class), REQUEST_CITY);
			break;
		case R.id.ll_select_branch:
			if (bankId == -1 || cityId == -1) {
				UIUtils.showToast(getApplicationContext(), "请先选择银行和城市", Toast.LENGTH_SHORT);
				break;
			}
			Intent intent = new Intent(this, SelectBankBranchActivity.class);
			intent.putExtra("bankId", bankId);
			intent.putExtra("cityId", cityId);
			startActivityForResult(intent, REQUEST_BRANCH);
			break;
		case R.id.btn_submit:
			String bankNo = et_bank_no.getText().toString().trim();
			String realName = et_real_name.getText().toString().trim();
			if (validate(bankNo, realName)) {
				addBankCard(bankNo, realName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_BANK:
			bankId = data.getIntExtra("id", -1);
			tv_bank.setText(data.getStringExtra("bank"));
			clearBranch();
			break;
		case REQUEST_CITY:
			cityId = data.getIntExtra("id", -1);
			tv_city.setText(data.getStringExtra("city"));
			clearBranch();
			break;
		case REQUEST_BRANCH:
			branchId = data.getIntExtra("id", -1);
			tv_branch.setText(data.getStringExtra("address"));
			break;
		default:
			break;
		}
	}

	// 银行或城市变了，原来的支行不再有效
	private void clearBranch() {
		branchId = -1;
		tv_branch.setText("");
	}

	private boolean validate(String bankNo, String realName) {
		boolean result = false;
		if (bankId == -1) {
			UIUtils.showToast(getApplicationContext(), "请选择银行", Toast.LENGTH_SHORT);
		} else if (cityId == -1) {
			UIUtils.showToast(getApplicationContext(), "请选择城市", Toast.LENGTH_SHORT);
		} else if (branchId == -1) {
			UIUtils.showToast(getApplicationContext(), "请选择支行", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(bankNo)) {
			et_bank_no.requestFocus();
			UIUtils.showToast(getApplicationContext(), "请输入银行卡号", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(realName)) {
			et_real_name.requestFocus();
			UIUtils.showToast(getApplicationContext(), "请输入持卡人姓名", Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		return result;
	}

	private void addBankCard(String bankNo, String realName) {
		final ProgressDialog pDialog = ProgressDialog.show(this, null, "提交中...");
		RequestParams params = new RequestParams();
		params.put("token", UserHolder.getInstance().getLoginUser().getToken());
		params.put("bank_id", bankId);
		params.put("city_id", cityId);
		params.put("branch_id", branchId);
		params.put("bank_no", bankNo);
		params.put("real_name", realName);
		HttpUtil.post("http://api.app.example/user/bankadd", params, new JsonHttpResponseHandler() {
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
						UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
						setResult(Activity.RESULT_OK);
						finish();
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
}
