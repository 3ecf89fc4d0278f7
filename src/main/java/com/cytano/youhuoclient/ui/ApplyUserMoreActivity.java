package com.cytano.youhuoclient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.adapter.ApplyUserMoreAadapter;
import com.cytano.youhuoclient.bean.ActiveSign;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.LogUtil;

import java.util.ArrayList;

/**
 * 报名人员
 */
public class ApplyUserMoreActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(ApplyUserMoreActivity.class);

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private GridView gv_apply_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_user_more);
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
		btn_header_title.setText("报名人员");
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		gv_apply_user = (GridView) findViewById(R.id.gv_apply_user);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadData() {
		// 详情加载失败时为null，适配器显示为空
		ArrayList<ActiveSign> signs = (ArrayList<ActiveSign>) getIntent().getSerializableExtra("signs");
		gv_apply_user.setAdapter(new ApplyUserMoreAadapter(this, signs));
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
