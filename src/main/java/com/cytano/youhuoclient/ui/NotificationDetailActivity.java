/*
 * Displays one message passed entirely through the launching intent, with no network or storage
 * access. Its "title", "time" and "content" string extras fill three text views. The header shows
 * a fixed title and hides the publish button, and its back button behaves like the system back
 * key.
 */
package com.cytano.youhuoclient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.LogUtil;

/**
 * 消息详情
 */
public class NotificationDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(NotificationDetailActivity.class);

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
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
		btn_header_title.setText("消息详情");
		// INVISIBLE rather than GONE keeps the button's space in the header layout.
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// The time arrives already formatted as text, and this screen does no date conversion; a
		// missing extra leaves that view showing nothing.
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_time.setText(getIntent().getStringExtra("time"));
		tv_content.setText(getIntent().getStringExtra("content"));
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
