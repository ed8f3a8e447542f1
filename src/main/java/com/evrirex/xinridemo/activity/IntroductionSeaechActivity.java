/*
 * Shows the search_introduction layout and adds no logic; everything on screen comes from that
 * layout.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evrirex.xinridemo.R;

public class IntroductionSeaechActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_introduction);
	}
}
