/*
 * Shows the about screen: it binds the page's text views, asks the package manager for this
 * package's version name and prints it after the app title, and closes when the back button is
 * tapped.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrirex.xinridemo.R;

public class AboutActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Only text_bb is written in this class; the other views are looked up and keep the text their
	 * layout gives them.
	 */
	TextView text_bb,tv_official_URL,tv_official_phone,tv_official_email,tv_company_profile;
	String versionName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        findViewById(R.id.ivBtnBack).setOnClickListener(this);
        
        text_bb = (TextView) findViewById(R.id.text_bb);
        tv_official_URL = (TextView) findViewById(R.id.tv_official_URL);
       
        tv_official_phone = (TextView) findViewById(R.id.tv_official_phone);
       
        tv_official_email = (TextView) findViewById(R.id.tv_official_email);
       
        tv_company_profile = (TextView) findViewById(R.id.tv_company_profile);
        
        // If the package lookup fails, versionName stays null, so string concatenation puts the
        // text "null" after the title.
        try {
			versionName = getPackageManager().getPackageInfo("com.evrirex.xinridemo", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        text_bb.setText("云途出行  "+versionName);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnBack:
			finish();
			break;

		default:
			break;
		}
	}
}
