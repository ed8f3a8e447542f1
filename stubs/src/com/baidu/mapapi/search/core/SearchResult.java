// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// The error code of a search answer; the stand-in's searches always answer NO_ERROR.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
