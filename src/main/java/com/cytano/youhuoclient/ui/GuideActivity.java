/*
 * A first-run guide screen whose only action is its start button, which records the app's version
 * name as opened in UserHolder and then replaces this screen with MainActivity.
 */
package com.cytano.youhuoclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.LogUtil;

/**
 * 首次打开引导页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(GuideActivity.class);

	private Button btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {
	}

	@Override
	public void initView() {
		btn_start = (Button) findViewById(R.id.btn_start);
	}

	@Override
	public void initListener() {
		btn_start.setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// 记下当前版本，下次不再显示引导页
			UserHolder.getInstance().setIsHaveOpen(getVersion());
			startActivity(new Intent(this, MainActivity.class));
			// finish removes the guide from the back stack, so pressing back in MainActivity does
			// not return here.
			finish();
			break;
		default:
			break;
		}
	}
}
