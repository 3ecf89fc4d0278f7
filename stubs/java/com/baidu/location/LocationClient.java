// Stand-in for Baidu's LocationClient: there is no location device here. Each start() posts, on the
// main thread, one BDLocation read from the system properties youhuo.lat / youhuo.lng (BD-09
// degrees) to every registered listener; with either property unset nothing is reported.
// stop() drops a report not yet delivered.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String lat = System.getProperty("youhuo.lat");
			String lng = System.getProperty("youhuo.lng");
			if (lat == null || lng == null) {
				return;
			}
			BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
