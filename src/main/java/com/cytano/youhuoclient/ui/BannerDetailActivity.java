/*
 * Shows a web page in an embedded WebView under a header bar, taking the page address from the
 * "url" extra and the header text from the "title" extra. onCreate runs the BaseActivity setup
 * steps in order, so the WebView exists before loadData loads the address. Back presses, from the
 * system key or the header button, step through the page history before closing the screen.
 */
package com.cytano.youhuoclient.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.LogUtil;

/**
 * 网页详情（横幅、帮助、规则等）
 */
public class BannerDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(BannerDetailActivity.class);

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private WebView wv_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_detail);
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
		btn_header_title.setText(getIntent().getStringExtra("title"));
		btn_header_publish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initView() {
		wv_detail = (WebView) findViewById(R.id.wv_detail);
		// JavaScript is switched on so that pages which rely on scripts work inside this view.
		wv_detail.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		wv_detail.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		String url = getIntent().getStringExtra("url");
		LogUtil.i(TAG, "url:" + url);
		// Without a "url" extra the WebView stays blank and nothing is requested.
		if (url != null) {
			wv_detail.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through pages visited inside the WebView, and the activity closes only
		// from the first page; the header back button goes through here too.
		if (wv_detail.canGoBack()) {
			wv_detail.goBack();
		} else {
			super.onBackPressed();
		}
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
