// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// Receives ShareUrlSearch's answers on the main thread.
package com.baidu.mapapi.search.share;

public interface OnGetShareUrlResultListener {

	void onGetPoiDetailShareUrlResult(ShareUrlResult result);

	void onGetLocationShareUrlResult(ShareUrlResult result);
}
