/*
 * Changes the signed-in user's password. Pressing commit starts a worker thread and then shows a
 * wait dialog. The thread compares the old-password field with the "password" preference and only
 * on a match calls Urlserver.updatepassword, storing the server reply in isenter. In both cases it
 * posts a message to han, which on the main thread closes the dialog, toasts any non-empty reply,
 * and on the success reply updates the local StudentDB password and finishes. Pressing back while
 * the dialog is showing aborts url.request.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.StudentDB;

public class UpdatePswActivity extends Activity implements View.OnClickListener {

	EditText edOldPsw;
	EditText edNewPsw;
	EditText reEdPsw;
	/**
	 * Reply text handed from the worker thread to han; an empty string means nothing is toasted.
	 */
	String isenter;
	Context context;
	SharedPreferences sp;
	Urlserver url;
	private Dialog wait_dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp=getSharedPreferences("share_xinri", MODE_PRIVATE);
		context=this;
		setContentView(R.layout.update_psw_layout);
		edOldPsw = (EditText) findViewById(R.id.edOldPsw);
		edNewPsw = (EditText) findViewById(R.id.edNewPsw);
		reEdPsw = (EditText) findViewById(R.id.reEdPsw);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);
		url = new Urlserver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// The thread may finish first, but its message is handled on the main thread only
			// after onClick returns, so wait_dialog already exists when han cancels it.
			new Thread(run).start();
			showWaitDialog();
			break;
		case R.id.ivBtnBack:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Runs off the main thread because updatepassword makes a network request. Its only output is
	 * isenter plus one empty message to han.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// A wrong old password skips the network call entirely, and the empty reply makes han
			// close the dialog silently.
			if (edOldPsw.getText().toString().equals(sp.getString("password", ""))) {
				isenter = url.updatepassword(sp.getString("phone_number", ""),edNewPsw.getText().toString(), reEdPsw.getText().toString(),UpdatePswActivity.this);
				han.sendMessage(new Message());
			} else {
				// 旧密码不符时也要关闭等待对话框
				isenter = "";
				han.sendMessage(new Message());
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch dialogs and views.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wait_dialog.cancel();
			if(!isenter.equals("")){
				Toast.makeText(
						UpdatePswActivity.this,
						isenter,
						Toast.LENGTH_LONG).show();
			}
			// Only the exact success reply updates the local database with the new field's text
			// and closes the screen; any other reply leaves the form open for another try.
			if(isenter.equals("密码修改成功")){
				StudentDB.edituser_password(context,sp.getString("phone_number", ""),edNewPsw.getText().toString());
				finish();
			}
		}
	};
	public void showWaitDialog(){
		if(wait_dialog==null){
			View layout=LayoutInflater.from(this).inflate(R.layout.wait_dialog, null);
		    wait_dialog=new Dialog(this,R.style.WarmRemindDialog);
		    wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    wait_dialog.setContentView(layout);
		    // Returns false so the back key is still handled normally after the request is
		    // aborted.
		    wait_dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&wait_dialog.isShowing()){
						url.request.abort();
					}
					return false;
				}
		    });
		    Window window=wait_dialog.getWindow();
		    window.setGravity(Gravity.CENTER);
		    WindowManager.LayoutParams lp=window.getAttributes();
		    lp.width=window.getWindowManager().getDefaultDisplay().getWidth();
		    window.setAttributes(lp);
		}
		wait_dialog.show();
	}
}
