/*
 * Shows the saved position on a Baidu map and shares a link to it through WeChat. onCreate reads
 * latitude and longitude strings from the "share_xinri" preferences. If a latitude is stored, it
 * starts two async requests: a reverse geocode, whose callback places a marker and zooms in, and a
 * location share-URL request, whose callback stores the link in url. The share buttons only work
 * once url is set. wxfx then sends the link as a webpage message, to a chat or to the timeline
 * depending on ispengyouquan.
 */
package com.evrirex.xinridemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareAddressActivity extends Activity implements View.OnClickListener,
		OnGetShareUrlResultListener, OnGetGeoCoderResultListener {

	RadioGroup.OnCheckedChangeListener radioButtonListener;

	private ShareUrlSearch mShareUrlSearch = null;
	GeoCoder mSearch = null;
	
	BaiduMap mBaiduMap = null;
	MapView mMapView = null;
	
	/**
	 * Set by whichever share button was tapped, just before wxfx reads it.
	 */
	Boolean ispengyouquan = false;
	
	/**
	 * Stays empty until onGetLocationShareUrlResult stores a link. onClick checks it before
	 * sharing.
	 */
	String url = "";

	boolean isFirstLoc = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_bitmap_layout);
		
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		
		findViewById(R.id.ly_share_weixin).setOnClickListener(this);
		findViewById(R.id.ly_share_pengyouquan).setOnClickListener(this);
		
		sp = getSharedPreferences("share_xinri", Context.MODE_PRIVATE); 
		
		 
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mShareUrlSearch = ShareUrlSearch.newInstance();
		
		 // The default "0" means no location was saved. The stored strings are parsed as float, so
		 // precision is limited to float.
		 if(!sp.getString("lat", "0").equals("0")){
		 LatLng ptCenter = new LatLng((Float.valueOf(sp.getString("lat", "0")).floatValue() ),
					 (Float.valueOf(sp.getString("lon", "0")).floatValue() ));
		 mSearch.reverseGeoCode(new
		 ReverseGeoCodeOption().location(ptCenter));
		 
		 // The listener is registered before the request, so the result callback reaches this
		 // activity.
		 mShareUrlSearch.setOnGetShareUrlResultListener(this);
			// 位置信息分享
			mShareUrlSearch.requestLocationShareUrl(new LocationShareURLOption()
					.location(
							new LatLng(Float.valueOf(sp.getString("lat", "0")).floatValue(),
									Float.valueOf(sp.getString("lon", "0")).floatValue()))
					.snippet("我在这里").name("示例电动车"));
		 }else{
			 Toast.makeText(ShareAddressActivity.this, "定位失败", 1000).show();
		 }
		 
		 // Creates the WeChat client with the app id string. wxfx later sends through it.
		 api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		 
	}

	SharedPreferences sp;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnBack:
			finish();
			break;
		case R.id.ly_share_weixin:
			// Without a link the tap only shows a toast.
			if (!url.equals("")) {
				ispengyouquan = false;
				wxfx();
			} else {
				Toast.makeText(ShareAddressActivity.this, "未取得位置信息", 1000).show();
			}
			break;
		case R.id.ly_share_pengyouquan:
			if (!url.equals("")) {
				ispengyouquan = true;
				wxfx();
			} else {
				Toast.makeText(ShareAddressActivity.this, "未取得位置信息", 1000).show();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// The map view follows the activity lifecycle, so each callback is forwarded.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// The search objects are released together with the map view.
		mSearch.destroy();
		mShareUrlSearch.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}


	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null result or an error code, a toast is shown and the map is left as it was.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {// 未找到结果
			Toast.makeText(ShareAddressActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// The map is cleared first so that only one marker remains. It is then centred on the
		// point and animated to zoom level 15.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_marka)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		float zoomLevel = 15;
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(u);
		
		Toast.makeText(ShareAddressActivity.this, result.getAddress(), Toast.LENGTH_LONG)
		.show();
	}
	
	

	@Override
	public void onGetLocationShareUrlResult(ShareUrlResult result) {
		// This logs before the null check, so a failed request prints "null".
		Log.e("aaa", "------------------" + result.getUrl());
		// A failed request has no link: the buttons keep saying there is no position.
		if (result.getUrl() == null) {
			return;
		}
		url = result.getUrl();
		Toast.makeText(this, url, 1000).show();
		Log.e("aaa", result.getUrl());
	}

	IWXAPI api ;
	public void wxfx(){
		 WXWebpageObject webpage = new WXWebpageObject();
		 webpage.webpageUrl = url;
		 WXMediaMessage msg = new WXMediaMessage(webpage);
		 msg.title = "示例电动车";
		 msg.description = "我的位置";
		 Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.address);
		 msg.thumbData = Util.bmpToByteArray(thumb, true);
		
		 SendMessageToWX.Req req = new SendMessageToWX.Req();
		 req.transaction = buildTransaction("webpage");
		 req.message = msg;
		 // WXSceneTimeline posts to the timeline and WXSceneSession to a chat.
		 req.scene = ispengyouquan? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
		 api.sendReq(req);
	}

	@Override
	public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {
	}
	
	private String buildTransaction(final String type)
	{
		// Joins the type and the current milliseconds, e.g. "webpage" followed by the time, so
		// each request gets its own id. A null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
