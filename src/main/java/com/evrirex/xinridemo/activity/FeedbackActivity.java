/*
 * Sends the text typed in edFeedback to the server under the phone number from preferences. The
 * commit button starts run on a worker thread, then shows the wait dialog. run stores the reply in
 * isenter and messages han, which shows any non-empty reply as a toast and closes the dialog.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.server.Urlserver;

public class FeedbackActivity extends Activity implements OnClickListener{
	EditText edFeedback;
	Urlserver url;
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);
	  	edFeedback = (EditText) findViewById(R.id.edFeedback);
	  	url = new Urlserver();
		sp = getSharedPreferences("share_xinri", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnBack:
			finish();
			break;
		case R.id.commit:
			new Thread(run).start();
			showWaitDialog();
			break;
		}
	}
	/**
	 * Reply text from the server; an empty reply shows no toast.
	 */
	String isenter = "";
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			// The edit text is read on the worker thread when the request is sent.
			isenter = url.suggest(sp.getString("phone_number", ""), edFeedback.getText().toString());
			han.sendMessage(new Message());
		}
	};
	
	 
	/**
	 * Created with the activity, so it runs on the main thread and may show toasts and close the
	 * dialog.
	 */
	Handler han = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isenter.equals("")){
				Toast.makeText(FeedbackActivity.this, isenter + "", Toast.LENGTH_LONG).show();
			}
			wait_dialog.cancel();
		}
	};
	private Dialog wait_dialog;
	public void showWaitDialog(){
		// Built on first use and reused afterwards.
		if(wait_dialog == null){
			View layout = LayoutInflater.from(this).inflate(R.layout.wait_dialog, null);
			wait_dialog = new Dialog(this,R.style.WarmRemindDialog);
			wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			wait_dialog.setContentView(layout);
			wait_dialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						if(wait_dialog.isShowing()){
							// Back while waiting aborts the request held by url; returning false
							// lets the dialog's default back handling go on.
							url.request.abort();
						}
					}
					return false;
				}
			});
			
			Window window = wait_dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Stretches the dialog to the full display width.
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
			
		}
		wait_dialog.show();
		
	}

}
