/*
 * Shows one message's title and content, taken from the intent extras "Title" and "Content", the
 * same keys MyInfoActivity uses in its list maps. The back button finishes the screen.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrirex.xinridemo.R;

public class MyInfoActivity_look extends Activity {
  TextView tv_Title,tv_Content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfolook_layout);

		tv_Title=(TextView) findViewById(R.id.textView1);
		tv_Title.setText(getIntent().getStringExtra("Title"));
		tv_Content=(TextView) findViewById(R.id.textView2);
		tv_Content.setText(getIntent().getStringExtra("Content"));
		findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyInfoActivity_look.this.finish();
				
			}
		});
	}
	
}
