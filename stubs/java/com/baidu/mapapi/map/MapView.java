// Stand-in for Baidu's MapView: no tiles and no rendering engine. A plain view that draws a light
// background and each marker of its BaiduMap as a dot with its title, placed by its offset from
// the map centre (the first marker's position until a centre is set) at a fixed scale of
// 20 metres per dp, clamped into the view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private static final float METRES_PER_DP = 20;

	private final BaiduMap map = new BaiduMap(this);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		dotPaint.setColor(Color.parseColor("#ed1c24"));
		textPaint.setColor(Color.parseColor("#333333"));
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.parseColor("#f2efe9"));
		if (map.getMarkers().isEmpty()) {
			return;
		}
		LatLng center = map.getCenter() != null ? map.getCenter() : map.getMarkers().get(0).getPosition();
		float density = getResources().getDisplayMetrics().density;
		float radius = 6 * density;
		float metresPerPx = METRES_PER_DP / density;
		for (MarkerOptions marker : map.getMarkers()) {
			LatLng p = marker.getPosition();
			double dx = (p.longitude - center.longitude) * 111320
					* Math.cos(Math.toRadians(center.latitude)) / metresPerPx;
			double dy = (center.latitude - p.latitude) * 110540 / metresPerPx;
			float x = clamp((float) (getWidth() / 2 + dx), radius, getWidth() - radius);
			float y = clamp((float) (getHeight() / 2 + dy), radius + textPaint.getTextSize(),
					getHeight() - radius);
			canvas.drawCircle(x, y, radius, dotPaint);
			if (marker.getTitle() != null) {
				canvas.drawText(marker.getTitle(), x, y - radius - 4 * density, textPaint);
			}
		}
	}

	private static float clamp(float v, float min, float max) {
		return Math.max(min, Math.min(v, max));
	}
}
