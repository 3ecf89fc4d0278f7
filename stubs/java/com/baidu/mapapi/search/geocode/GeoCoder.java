// Stand-in for Baidu's GeoCoder: there is no geocoding server here. reverseGeoCode answers the
// listener on the main thread with the point asked and the address of the nearest entry of the
// small place table below (real city-centre places, BD-09 coordinates).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {

	private static final LatLng[] POINTS = {
			new LatLng(39.915, 116.404),
			new LatLng(31.2350, 121.4800),
			new LatLng(30.2490, 120.1520),
			new LatLng(23.1122, 113.3311),
			new LatLng(22.5410, 113.9840),
			new LatLng(30.6510, 104.0540),
			new LatLng(32.0479, 118.8036),
			new LatLng(30.5490, 114.3100),
			new LatLng(31.3280, 120.6400),
			new LatLng(29.5655, 106.5603) };

	private static final String[][] ADDRESSES = {
			{ "北京市", "北京市", "东城区", "东长安街", "" }, // 天安门
			{ "上海市", "上海市", "黄浦区", "人民大道", "200号" }, // 人民广场
			{ "浙江省", "杭州市", "西湖区", "龙井路", "1号" }, // 西湖
			{ "广东省", "广州市", "海珠区", "阅江西路", "222号" }, // 广州塔
			{ "广东省", "深圳市", "南山区", "深南大道", "9037号" }, // 世界之窗
			{ "四川省", "成都市", "武侯区", "武侯祠大街", "231号" }, // 武侯祠
			{ "江苏省", "南京市", "玄武区", "长江路", "292号" }, // 总统府
			{ "湖北省", "武汉市", "武昌区", "蛇山西山坡", "特1号" }, // 黄鹤楼
			{ "江苏省", "苏州市", "姑苏区", "东北街", "178号" }, // 拙政园
			{ "重庆市", "重庆市", "渝中区", "人民路", "173号" } }; // 人民大礼堂

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, nearest(point)));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static AddressComponent nearest(LatLng point) {
		int best = 0;
		for (int i = 1; i < POINTS.length; i++) {
			if (DistanceUtil.getDistance(point, POINTS[i]) < DistanceUtil.getDistance(point, POINTS[best])) {
				best = i;
			}
		}
		String[] a = ADDRESSES[best];
		return new AddressComponent(a[0], a[1], a[2], a[3], a[4]);
	}
}
