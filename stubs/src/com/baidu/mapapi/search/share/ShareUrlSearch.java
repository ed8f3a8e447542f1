// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// No share service is asked: the link is made from the request,
// http://map.baidu.com/?latlng=LAT,LNG&title=NAME&content=SNIPPET (URL-encoded; the host is only text and is
// never contacted), and handed to the listener on the main thread.
package com.baidu.mapapi.search.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.os.Handler;
import android.os.Looper;

public class ShareUrlSearch {

	private OnGetShareUrlResultListener listener;

	public static ShareUrlSearch newInstance() {
		return new ShareUrlSearch();
	}

	public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
		this.listener = listener;
	}

	public void requestLocationShareUrl(LocationShareURLOption option) {
		String url;
		try {
			url = "http://map.baidu.com/?latlng=" + option.location.latitude + "," + option.location.longitude
					+ "&title=" + URLEncoder.encode(option.name, "UTF-8")
					+ "&content=" + URLEncoder.encode(option.snippet, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		final ShareUrlResult result = new ShareUrlResult(url);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetLocationShareUrlResult(result);
				}
			}
		});
	}

	/** Drops the listener: answers still pending are not delivered. */
	public void destroy() {
		listener = null;
	}
}
