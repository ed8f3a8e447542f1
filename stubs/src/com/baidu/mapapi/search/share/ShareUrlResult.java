// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// A share link answer.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

public class ShareUrlResult extends SearchResult {

	private final String url;

	ShareUrlResult(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
