// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves.
// A forward geocode answer; the stand-in never makes one (only reverse geocoding is asked for).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
