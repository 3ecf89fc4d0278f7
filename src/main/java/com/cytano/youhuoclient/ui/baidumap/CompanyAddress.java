/*
 * Shows a map with a marker for the place given in the "companyLatLngx"/"companyLatLngy" extras
 * and centres the view on it. A second marker shows the user's own position when
 * "myLatLngx"/"myLatLngy" are set. The markers take their titles from the "endName" and
 * "strartName" extras, and the header takes its title from "title". All data comes from the
 * launching intent, and the header back button acts like the system back key.
 */
package com.cytano.youhuoclient.ui.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.LogUtil;

/**
 * 地图上显示我的位置和工作/物料地点（x为纬度，y为经度）
 */
public class CompanyAddress extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(CompanyAddress.class);

	private Button btn_header_back;
	private Button btn_header_title;
	private Button btn_header_publish;

	private MapView mv_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_address);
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
		mv_address = (MapView) findViewById(R.id.mv_address);
	}

	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		Intent intent = getIntent();
		BaiduMap baiduMap = mv_address.getMap();
		// getDoubleExtra falls back to 0 when an extra is absent, which is why 0,0 below means no
		// position.
		double myLat = intent.getDoubleExtra("myLatLngx", 0);
		double myLng = intent.getDoubleExtra("myLatLngy", 0);
		// 0,0 表示未定位，不显示我的位置
		if (myLat != 0 || myLng != 0) {
			baiduMap.addOverlay(new MarkerOptions().position(new LatLng(myLat, myLng))
					.title(intent.getStringExtra("strartName")));
		}
		// The place marker is added even when its extras are missing, and in that case it sits at
		// 0,0.
		LatLng place = new LatLng(intent.getDoubleExtra("companyLatLngx", 0),
				intent.getDoubleExtra("companyLatLngy", 0));
		baiduMap.addOverlay(new MarkerOptions().position(place).title(intent.getStringExtra("endName")));
		// Only the centre is changed; the zoom level stays as it was.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(place));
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
