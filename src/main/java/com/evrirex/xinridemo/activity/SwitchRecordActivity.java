/*
 * Shows a device's switch records as a list of rows, each with a time, a user name and an open or
 * closed status. The user can filter the rows by date, user or status, or delete them all on the
 * server. onCreate first draws the rows cached in the application's CarRecord. It then starts a
 * worker thread whose fetch result goes to the han handler on the main thread, which stores it
 * back in CarRecord and redraws. Every filter method rebuilds the list from the shared records
 * field, and the name list keeps each user once so the user drop-down gets one entry per user.
 * Delete follows the same shape: confirm dialog, wait dialog, worker thread, then han_dle on the
 * main thread.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.server.Urlserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONException;

public class SwitchRecordActivity extends Activity implements OnClickListener{
	/**
	 * Distinct user names seen so far, in first-seen order; each entry has one matching row in
	 * lin_user_xiala.
	 */
	private ArrayList<String> name;
	LinearLayout linearLayout;
	
	/**
	 * Each filter has a header (lin_*) that toggles its panel (rel_*), and each panel holds a
	 * drop-down area (lin_*_xiala) that is animated when shown.
	 */
	LinearLayout lin_time,lin_time_xiala;
	RelativeLayout rel_time;
	LinearLayout lin_user,lin_user_xiala;
	RelativeLayout rel_user;
	LinearLayout lin_zt,lin_zt_xiala;
	RelativeLayout rel_zt;
	
	TextView TextView_user,TextView_open,textView_close;
	NumberPicker np,np1,np2;
	private Dialog dialog;
	private Dialog wait_dialog;
	private SetApplication app;
	Urlserver url;
	SharedPreferences sp;
	/**
	 * Reply text from the delete request, written on the worker thread and read by han_dle; null
	 * means no reply arrived.
	 */
	String isdle=null;
	/**
	 * Scratch flag for the duplicate-name check; each loop iteration sets it back to true after
	 * use.
	 */
	Boolean isnew=true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp=getSharedPreferences("share_xinri",Context.MODE_PRIVATE);
		name=new ArrayList<String>();
		app=(SetApplication) getApplication();
		url=new Urlserver();
		setContentView(R.layout.switch_record_layout);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		findViewById(R.id.but_dle).setOnClickListener(this);
		linearLayout=(LinearLayout) findViewById(R.id.linearLayout);
		lin_time=(LinearLayout) findViewById(R.id.lin_time);
		lin_time.setOnClickListener(this);
		rel_time=(RelativeLayout) findViewById(R.id.rel_time);
		rel_time.setOnClickListener(this);
		lin_user=(LinearLayout) findViewById(R.id.lin_user);
		lin_user.setOnClickListener(this);
		rel_user=(RelativeLayout) findViewById(R.id.rel_user);
		rel_user.setOnClickListener(this);
		lin_zt =(LinearLayout) findViewById(R.id.lin_zt);
		lin_zt.setOnClickListener(this);
		rel_zt=(RelativeLayout) findViewById(R.id.rel_zt);
		rel_zt.setOnClickListener(this);
		TextView_open=(TextView) findViewById(R.id.TextView_open);
		TextView_open.setOnClickListener(this);
		textView_close=(TextView) findViewById(R.id.textView_close);
		textView_close.setOnClickListener(this);
		
		lin_time_xiala=(LinearLayout) findViewById(R.id.lin_time_xiala);
		lin_zt_xiala=(LinearLayout) findViewById(R.id.lin_zt_xiala);
		lin_user_xiala=(LinearLayout) findViewById(R.id.lin_user_xiala);
		
		// The three pickers start at today's year, month and day, each formatted separately from
		// the same Date.
		Date dt = new Date();  
		SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy");   
		SimpleDateFormat sdfmm = new SimpleDateFormat("MM");   
		SimpleDateFormat sdfdd = new SimpleDateFormat("dd");  
		
		np = (NumberPicker)findViewById(R.id.numberPicker_n);
		np.setMaxValue(2200);
		np.setValue(Integer.parseInt(sdfyear.format(dt)));
		np.setMinValue(0);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		
		np1 = (NumberPicker)findViewById(R.id.numberPicker_y);
		np1.setMaxValue(12);
		np1.setMinValue(0);
		np1.setValue(Integer.parseInt(sdfmm.format(dt)));
		np1.setFocusable(true);
		np1.setFocusableInTouchMode(true);
		
		np2 = (NumberPicker)findViewById(R.id.numberPicker_r);
		np2.setMaxValue(31);
		np2.setMinValue(0);
		np2.setValue(Integer.parseInt(sdfdd.format(dt)));
		np2.setFocusable(true);
		np2.setFocusableInTouchMode(true);
		
	
		// Draws the cached rows at once so the screen has content while the fetch runs. A row that
		// throws, for example one with fewer than three fields, is skipped and the loop goes on.
		if(app.CarRecord != null){
			// Assigning records here lets the filters work on the cached rows before the fetch
			// returns.
			records=app.CarRecord;
			for(int i=0;i<records.length;i++){
				try {
					setlin(records[i]);
					for(int x=0;x<name.size();x++){
						if(records[i][0].equals(name.get(x))){
							isnew=false;
						}
					}
					if(isnew){
						name.add(records[i][0]);
						setuserlin(records[i][0]);
					}
					isnew=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Starts the fetch only after all views are bound, since han writes to linearLayout and
		// reads name.
		new Thread(run).start();
	}
	
	/**
	 * Adds one drop-down entry for a user. Clicking it toggles the user panel the same way the
	 * lin_user header does, hiding the other two panels when opening, then redraws the list with
	 * only that user's rows. The parameter shadows the name field, so each click uses its own
	 * entry's user string.
	 */
	public void setuserlin(final String name){
		final RelativeLayout rel_user_w = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.switch_record_layout_user, null);
		TextView text_user=(TextView) rel_user_w.findViewById(R.id.TextView_user);
		text_user.setText(name);
		rel_user_w.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rel_user.getVisibility() == View.VISIBLE){
					rel_user.setVisibility(View.GONE);
				}else{
					rel_user.setVisibility(View.VISIBLE);
					lin_user_xiala.startAnimation(AnimationUtils.loadAnimation(SwitchRecordActivity.this, R.anim.xiala));
					rel_time.setVisibility(View.GONE);
					rel_zt.setVisibility(View.GONE);
				}
				try {
					setUser(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		lin_user_xiala.addView(rel_user_w);
	}
	
	/**
	 * Rows the screen filters from; each row is read as [user, time, status].
	 */
	String[][] records;
	/**
	 * Runs on a worker thread, so it only stores the fetch result and posts an empty message; all
	 * view work happens in han.
	 */
	Runnable run=new Runnable() {
		
		@Override
		public void run() {
			records=Urlserver.getCarRecord(app.DeviceAddress);
			han.sendMessage(new Message());
		}
	};
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views.
	 */
	Handler han=new Handler(){
		public void handleMessage(android.os.Message msg) {
		 // On a null fetch result the cached rows stay shown, and the filters read app.CarRecord.
		 if(records != null){
			 app.CarRecord=records;
			 // Clears only the record rows. User entries in lin_user_xiala and name are kept, so a
			 // user already known from the cache is not added twice.
			 linearLayout.removeAllViews();
				for(int i=0;i<records.length;i++){
				try {	
					setlin(records[i]);
					for(int x=0;x<name.size();x++){
						if(records[i][0].equals(name.get(x))){
							isnew=false;
						}
					}
					if(isnew){
						name.add(records[i][0]);
						setuserlin(records[i][0]);
					}
					isnew=true;
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 } else {
			 records=app.CarRecord;
		 }
		};
	};
	
	/**
	 * Inflates one row and appends it to linearLayout: time in textView1, user in textView2, and
	 * the status text for "0" or "1". Any other status leaves textView3 as the layout sets it. A
	 * row with fewer than three fields throws, and every caller catches this per row.
	 */
	public void setlin(String[] s) throws JSONException{
		RelativeLayout rel=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.switch_record_layout_lb, null);
		TextView text1=(TextView) rel.findViewById(R.id.textView1);
		TextView text2=(TextView) rel.findViewById(R.id.textView2);
		TextView text3=(TextView) rel.findViewById(R.id.textView3);
		text1.setText(s[1]);
		text2.setText(s[0]);
		if(s[2].equals("0")){
			text3.setText("关");
		}else if(s[2].equals("1")){
			text3.setText("开");
		}
		linearLayout.addView(rel);
	}
	/**
	 * Each filter method redraws from all the records. With records null it throws out to the caller.
	 */
	public void setUser(String user) throws Exception{
		linearLayout.removeAllViews();
		// Match is exact and case-sensitive; when no row matches, the list is left empty.
		for(int i=0;i<records.length;i++){
			try {	
				if(records[i][0].equals(user)){
					setlin(records[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows rows whose date part equals the given text; the String parameter named Date shadows
	 * java.util.Date inside this method.
	 */
	public void setDate(String Date) throws Exception{
		linearLayout.removeAllViews();
		for(int i=0;i<records.length;i++){
			try {	
				// Compares only the date part, yyyy-MM-dd as OpenCarRecord stores it.
				if(records[i][1].split(" ")[0].equals(Date)){
					setlin(records[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Status filter, called with "1" or "0" from the TextView_open and textView_close clicks.
	 */
	public void setzt(String zt) throws Exception{
		linearLayout.removeAllViews();
		for(int i=0;i<records.length;i++){
			try {	
				if(records[i][2].equals(zt)){
					setlin(records[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed do nothing.
		switch(v.getId()){
		case R.id.ivBtnBack:
			finish();
			break;
		case R.id.but_dle:
			showdelDialog();
			break;
		case R.id.lin_time:
			// Closing the open date panel from its header applies the picked date. Opening it only
			// shows the panel and hides the other two, so these toggles keep at most one panel
			// visible.
			if(rel_time.getVisibility() == View.VISIBLE){
				rel_time.setVisibility(View.GONE);
				try {
					// Zero-padded to match the stored yyyy-MM-dd date part: month 5 and day 7
					// become "05" and "07". A picker left at 0 gives "00", which matches no stored
					// date.
					setDate(String.format("%04d-%02d-%02d",np.getValue(),np1.getValue(),np2.getValue()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				rel_time.setVisibility(View.VISIBLE);
				lin_time_xiala.startAnimation(AnimationUtils.loadAnimation(SwitchRecordActivity.this, R.anim.xiala));
				rel_user.setVisibility(View.GONE);
				rel_zt.setVisibility(View.GONE);
			}
			break;
		case R.id.lin_user:
			// The user and status headers only toggle their panel; filtering happens when an entry
			// inside the panel is clicked.
			if(rel_user.getVisibility() == View.VISIBLE){
				rel_user.setVisibility(View.GONE);
			}else{
				rel_user.setVisibility(View.VISIBLE);
				lin_user_xiala.startAnimation(AnimationUtils.loadAnimation(SwitchRecordActivity.this, R.anim.xiala));
				rel_time.setVisibility(View.GONE);
				rel_zt.setVisibility(View.GONE);
			}
			break;
		case R.id.lin_zt:
			if(rel_zt.getVisibility() == View.VISIBLE){
				rel_zt.setVisibility(View.GONE);
			}else{
				rel_zt.setVisibility(View.VISIBLE);
				lin_zt_xiala.startAnimation(AnimationUtils.loadAnimation(SwitchRecordActivity.this, R.anim.xiala));
				rel_time.setVisibility(View.GONE);
				rel_user.setVisibility(View.GONE);
			}
			break;
		// Tapping the date panel itself also applies the picked date and closes the panel.
		case R.id.rel_time:
			rel_time.setVisibility(View.GONE);
			try {
				setDate(String.format("%04d-%02d-%02d",np.getValue(),np1.getValue(),np2.getValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Tapping the status panel outside its two entries just closes it without filtering.
		case R.id.rel_zt:
			rel_zt.setVisibility(View.GONE);
			break;
		case R.id.TextView_open:
			rel_zt.setVisibility(View.GONE);
			try {
				setzt("1");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.textView_close:
			rel_zt.setVisibility(View.GONE);
			try {
				setzt("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Same for the user panel: closing it leaves the current list as it is.
		case R.id.rel_user:
			rel_user.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Builds the confirm dialog on the first call and reuses it afterwards; its width is set to
	 * the full display width.
	 */
	public void showdelDialog(){
		if(dialog == null){
			View layout=LayoutInflater.from(this).inflate(R.layout.delete_dialog, null);
			layout.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
			layout.findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The wait dialog is shown before the worker starts, so han_dle always finds
					// wait_dialog built when it cancels it.
					showWaitDialog();
					dialog.cancel();
					new Thread(run_dle).start();
				}
			});
			dialog = new Dialog(this, R.style.WarmRemindDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
		}
		dialog.show();
	}
	
	/**
	 * Worker thread: the delete call's reply goes into isdle, then han_dle takes over on the main
	 * thread.
	 */
	Runnable run_dle=new Runnable() {
		
		@Override
		public void run() {
			isdle=url.deleteEquimentRecord(app.DeviceAddress);
			han_dle.sendMessage(new Message());
		}
	};
	Handler han_dle=new Handler(){
		public void handleMessage(Message msg) {
			// A null reply leaves the wait dialog showing and the list untouched. Otherwise the
			// reply is shown as a toast and the list is cleared. Only the exact success text also
			// empties records and CarRecord. After any other reply, records still holds the old
			// rows, so a later filter redraws them.
			if(isdle != null){
				wait_dialog.cancel();
				Toast.makeText(SwitchRecordActivity.this,isdle, 1000).show();
				linearLayout.removeAllViews();
				if(isdle.equals("删除成功")){
					records=new String[0][];
					app.CarRecord=records;
				}
			}
		};
	};
	
	/**
	 * Builds the wait dialog once. Pressing back while it shows aborts url.request, and returning
	 * false lets the dialog still handle the key itself.
	 */
	public void showWaitDialog(){
		if(wait_dialog == null){
			View layout=LayoutInflater.from(this).inflate(R.layout.wait_dialog, null);
			wait_dialog = new Dialog(this, R.style.WarmRemindDialog);
			wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			wait_dialog.setContentView(layout);
			wait_dialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&wait_dialog.isShowing())
					{
					url.request.abort();
					}
					return false;
				}
			});
			Window window = wait_dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
		}
		wait_dialog.show();
	}
}
