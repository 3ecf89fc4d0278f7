// Stand-in for Baidu's BDLocationListener: receives what the LocationClient stand-in reports.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
