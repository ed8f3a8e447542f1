package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evrirex.xinridemo.R;

/**
 * The user registration agreement: fixed text and a back button.
 */
public class UserRegistProActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_protocol_layout);
		findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
