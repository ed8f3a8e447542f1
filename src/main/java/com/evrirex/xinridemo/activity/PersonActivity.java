package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrirex.xinridemo.R;

/**
 * Personal centre: one row opens the personal details, one the system messages.
 */
public class PersonActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_layout);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		findViewById(R.id.ly_up_mine).setOnClickListener(this);
		findViewById(R.id.ly_myInfo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnBack:
			finish();
			break;
		case R.id.ly_up_mine:
			startActivity(new Intent(this, UpMydetialActivity.class));
			break;
		case R.id.ly_myInfo:
			startActivity(new Intent(this, MyInfoActivity.class));
			break;
		}
	}
}
