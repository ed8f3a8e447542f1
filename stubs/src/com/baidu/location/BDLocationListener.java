// Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
// Receives LocationClient's fixes on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
