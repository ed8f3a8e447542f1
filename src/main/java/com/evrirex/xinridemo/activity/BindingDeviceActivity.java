/*
 * Lists the user's owned and authorized devices from local database rows keyed by the phone number
 * saved in shared preferences, and lets the user rename or release each one. setlin rebuilds the
 * whole list and setdevice adds one row to it. Switching a row's toggle off opens a confirmation
 * dialog, which starts a server request on a worker thread that ends by sending a code to han. han
 * runs on the main thread, closes the wait dialog, shows the reply, clears local state on success
 * and rebuilds the list. Replies and the chosen mac pass between threads through the fields
 * isenter, isCancelAuthor, isOtherGive and eq_code.
 */
package com.evrirex.xinridemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.StudentDB;

import java.util.ArrayList;

/**
 * 已经绑定的设备-和-为授权给别人的设备
 * */
public class BindingDeviceActivity extends Activity implements OnClickListener {

	/**
	 * Server client used by every background request here; the wait dialog's back key aborts the
	 * request it holds.
	 */
	Urlserver url;
	/**
	 * Container that setlin empties and setdevice fills with one row per device.
	 */
	LinearLayout lin;
	/**
	 * Preferences file share_xinri: phone_number selects the user's database rows and goes with
	 * every server call, while mAddressxinri and mAddressxinriname hold the current device.
	 */
	SharedPreferences sp;

	/**
	 * Holds whichever confirmation or rename dialog was built last; their button handlers read
	 * this field when they are clicked.
	 */
	private Dialog dialog;
	private SetApplication app;
	
	private Dialog wait_dialog;
	/**
	 * Builds the wait dialog on first use and reuses it afterwards. Pressing back while it shows
	 * aborts the request held by url; the toast appears only when that abort throws. The list is
	 * then rebuilt, and returning false leaves the key to the dialog's default handling.
	 */
	public void showWaitDialog(){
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
							try{
								url.request.abort();
							}catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(BindingDeviceActivity.this,"您取消了操作" , Toast.LENGTH_LONG).show();
							}
						}
						setlin();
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
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before setlin runs, because setdevice adds to it.
		mrel = new ArrayList<LinearLayout>();
		setContentView(R.layout.binding_device_layout);
		app = ((SetApplication) getApplication());
		
		sp = getSharedPreferences("share_xinri",MODE_PRIVATE);
		findViewById(R.id.btn_enter_control).setOnClickListener(this);
		lin = (LinearLayout) findViewById(R.id.lin);
		
		findViewById(R.id.ivbtn_add).setOnClickListener(this);
		
		// url is created after this first build, which makes no server calls.
		setlin();
		url = new Urlserver();
	}
	/**
	 * Holds the current split list; setlin reuses it for owned devices, then for authorized ones.
	 */
	String[] device;
	
	 /**
	  * Rebuilds the list from local data. Column 9 of the user's row lists owned macs and column
	  * 10 authorized macs, each joined by @@. Each list is read in its own try block, so a failure
	  * in the first still lets the second run; an exception keeps only the rows already added.
	  */
	 public void setlin() {
		 lin.removeAllViews();
		 try {
			 Cursor cu = StudentDB.queryStudent(this, sp.getString("phone_number", ""));
			 Log.e("tag", "-绑定的设备-cu-" + cu.getCount() );
			 // Only the first matching user row is read.
			 cu.moveToNext();
			 Log.e("tag", "-绑定的设备--" + cu.getString(9) );
			 device = cu.getString(9).split("@@");
			 cu.close();
			 String dev = null;
			 for (int i = 0; i < device.length; i++) {
				 
				 //----当绑定的设备是重复时候跳过----
				if (i > 0) {
					dev = device[i - 1];
				}
				if(!device[i].equals(dev)){
				
				Cursor cu_device = DeviceDB.queryStudentbyPhone(this, device[i], sp.getString("phone_number", ""));
				if(cu_device!=null)
				{
					
					// A device without its local row is skipped. Column 0 of the device row is used
					// as the mac and column 1 as the name.
					if (cu_device.moveToNext())
						setdevice(cu_device.getString(0), cu_device.getString(1),"我的设备");
					
				}
				cu_device.close();
				}
			}
			 
		 } catch (Exception e) {
				e.printStackTrace();
			}
		 //---获取被授权的设备
	 try {
		Cursor cu = StudentDB.queryStudent(this, sp.getString("phone_number", ""));
		cu.moveToNext();
		device = cu.getString(10).split("@@");
		cu.close();
		String devv = null;
		// An empty column splits into one empty string, so this check adds no authorized rows.
		if(device[0].equals("")){
			
		}else{
			
		for (int i = 0; i < device.length; i++) {
			if(i>0){
				devv = device[i-1];
			}
			if(!device[i].equals(devv)){
				Cursor cu_device = DeviceDB.queryStudentbyPhone(this, device[i], sp.getString("phone_number", ""));
				if(cu_device.getCount()==0){
					
				}else{
					cu_device.moveToNext();
					Log.e("tag", "====授权设备====device[i]===========" + device[i] + "====cu_device.getString(1)====" + cu_device.getString(1));
				    // Unlike owned rows, the mac passed here is the list entry itself, not a
				    // column of the device row.
				    setdevice(device[i], cu_device.getString(1),"授权设备");
				}
				cu_device.close();
			}
			
			
		}
		}
	  } catch (Exception e) {
		e.printStackTrace();
	  }	  
}
	 //----绑定的设备-和-为授权给别人的设备----
	 ArrayList<LinearLayout> mrel;
	 
		/**
		 * Inflates one device row and appends it to lin. Tapping the name opens the rename dialog.
		 * A toggle tap that leaves it unchecked stores mac in eq_code, which runclose and han read
		 * later, and asks for confirmation; a tap that leaves it checked does nothing. AuthorStyle
		 * decides which server call the confirmation makes.
		 */
		public void setdevice(final String mac,final String name,final String AuthorStyle){
		RelativeLayout rel = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.binding_device_layout_device, null);
		 //--绑定的设备-和-为授权给别人的设备--
		LinearLayout rel_device = (LinearLayout) rel.findViewById(R.id.rel_device);
		mrel.add(rel_device);
		
		TextView text = (TextView) rel.findViewById(R.id.tv_device_name);
		text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUpDeviceNameDialog(mac, name);
				
			}
		});
		text.setText(name);
		// Only the current device's row updates its stored name.
		if (mac.equals(app.DeviceAddress))
			sp.edit().putString("mAddressxinriname", name).commit();
		//-------设备的授权属性--------我的设备-和-授权设备------
		TextView tv_device_autor = (TextView) rel.findViewById(R.id.tv_device_autor);
		tv_device_autor.setText(AuthorStyle);
		final ToggleButton togg = (ToggleButton) rel.findViewById(R.id.togglebtn);
		togg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("tag", "togg.isChecked()   " + togg.isChecked() + "  " + mac);
				if(togg.isChecked()){
					
				}else{
					eq_code = mac;
					showWarmDialog(mac, togg,AuthorStyle);
				}
			}
		});
				
		lin.addView(rel);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivbtn_add:
			Intent intent = new Intent(BindingDeviceActivity.this,AddBindingDeviceActivity.class);
			// UnBind is passed under the add key, and this screen closes.
			intent.putExtra("add", "UnBind");
			startActivity(intent);
			finish();
			break;
		case R.id.btn_enter_control:
	    	// Closes with result code 45 and an intent with no extras.
	    	Intent i = new Intent();
	              // 通过Intent对象返回结果，调用setResult方法
	        setResult(45, i);
	        finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Reply to the authorization cancel made in runclose, read by han for message 1.
	 */
	String isCancelAuthor;
	/**
	 * Mac of the device whose toggle was last switched off. runclose sends it, and han compares it
	 * with app.DeviceAddress.
	 */
	String eq_code = null;
	//解绑
	Runnable runclose = new Runnable() {
		// Runs on a worker thread and makes two requests in order for the same eq_code: unbinding,
		// reported as message 0, then cancelling authorization, reported as message 1. Each reply
		// is stored in its field before the message is sent, so han reads the finished value.
		public void run() {
			Log.e("tag", "解绑 runclose  " + sp.getString("phone_number", "")
					+ " eq_code "+ eq_code);
			isenter = url.closeCarConnection(sp.getString("phone_number", ""), eq_code, app.DeviceInfo[4],BindingDeviceActivity.this );
			han.sendEmptyMessage(0); //取消绑定
			
			isCancelAuthor = url.CancelAuthorizeByMobile(sp.getString("phone_number", ""), eq_code, app.DeviceInfo[4],BindingDeviceActivity.this);
			han.sendEmptyMessage(1);//取消授权
			
		}
	};
       /**
        * Shared by the unbind reply and the rename reply.
        */
       String isenter;
	/**
	 * Created with the activity, so its messages are handled on the main thread, where views may
	 * be touched. Every message cancels the wait dialog first.
	 */
	Handler han = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			wait_dialog.cancel();
			switch (msg.what) {
			case 0:
				if(!isenter.equals("")){
					Toast.makeText(BindingDeviceActivity.this, isenter + "", Toast.LENGTH_LONG).show();
				}
				//解绑 isenter---取消绑定设备成功
				if((app.DeviceAddress).equals(eq_code)&&isenter.equals("取消绑定设备成功"))
				{
					// The preferences are cleared and the local row deleted only when the unbound
					// device is the current one; other devices keep their local rows here.
					sp.edit().putString("mAddressxinri", "").commit();
					sp.edit().putString("mAddressxinriname", "").commit();
					DeviceDB.delstu(BindingDeviceActivity.this,eq_code,sp.getString("phone_number", ""));
				}
				// The list is rebuilt whatever the reply was.
				setlin();
				break;
			case 1:
				if(TextUtils.isEmpty(isCancelAuthor)){
				}else{
					Toast.makeText(BindingDeviceActivity.this, isCancelAuthor + "", Toast.LENGTH_LONG).show();
				}
				break;
			// Reply to cancelling an authorized device, started from showWarmDialog.
			case 2:
				if(isOtherGive!=null){
					Toast.makeText(BindingDeviceActivity.this, isOtherGive + "", Toast.LENGTH_LONG).show();
				}
				//---拥有者取消授权成功---
				if(isOtherGive.equals("取消授权成功")){
					if (eq_code.equals(app.DeviceAddress)) {// 取消的是当前设备
						sp.edit().putString("mAddressxinri", "").commit();
						sp.edit().putString("mAddressxinriname", "").commit();
					}
					// Unlike message 0, the local row is deleted for any device once the reply
					// matches; the preferences are cleared only for the current one.
					DeviceDB.delstu(BindingDeviceActivity.this,eq_code,sp.getString("phone_number", ""));
				}
				setlin();
				break;
			default:
				break;
			}
			
		
			}

	};
    
  /**
   * Server reply for cancelling an authorized device, read by han for message 2.
   */
  String isOtherGive;
//-----当前二级授权通过管理者或者拥有者取消授权----
  public void showWarmDialog(final String mac,final ToggleButton togg,final String AuthorStyle) {
	     	
			// Asks before releasing a device. Confirm starts a worker thread, running runclose for
			// an owned device or an authorization cancel for mac otherwise. It then shows the wait
			// dialog and marks the toggle unbound. Cancel re-checks the toggle, which undoes the
			// tap that opened the dialog.
			View layout = LayoutInflater.from(this).inflate(
					R.layout.cancle_bind_dialog, null);
			layout.findViewById(R.id.commit).setOnClickListener(
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(AuthorStyle.equals("我的设备")){
								//---拥有者直接取消绑定-----
								new Thread(runclose).start();
							}else{
								//----通过管理者取消授权
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										Log.e("tag", "解绑授权设备-------" +
												sp.getString("phone_number", "")
												+ "  " + app.DeviceInfo[4]);
										// mac comes from the dialog's arguments, while han reads
										// eq_code, which the toggle tap set to the same mac.
										isOtherGive = url.CancelAuthorizeByMobile(sp.getString("phone_number", ""), mac, app.DeviceInfo[4],BindingDeviceActivity.this);											
									    han.sendEmptyMessage(2);//取消授权
									}
								}).start();
							}	
							// The wait dialog appears after the thread has started; han cancels it
							// when the reply arrives.
							showWaitDialog();
							togg.setBackgroundResource(R.drawable.unbinding);
							togg.setChecked(false);
							dialog.dismiss();
						}
					});
			layout.findViewById(R.id.cancle).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 1:不取消绑定
							togg.setChecked(true);
							dialog.dismiss();
						}
					});
			dialog = new Dialog(this, R.style.WarmRemindDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			// ---居中要进行处理
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
			dialog.show();
	}
	
	
	
	
	//--------------修改名字
	Handler hansetname = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Closes the wait dialog once runsetname has stored its reply in isenter.
			wait_dialog.cancel();
			if(isenter.equals("")){
				
			}else{
			}
		}
	};
	/**
	 * Carries the values captured when the rename was confirmed, so the worker thread sends those
	 * values; its eq_code hides the activity's field of the same name.
	 */
	class runsetname implements Runnable{
		String mobile_num ;
		String eq_code ;
		String eq_name ;
		public runsetname(String mobile_num , String eq_code , String eq_name){
			this.mobile_num = mobile_num ;
			this.eq_code = eq_code ;
			this.eq_name = eq_name ;
		}
		public void run() {
			isenter = url.UpdateEqName(mobile_num, eq_code, eq_name);
			hansetname.sendMessage(new Message());
		}
		
	}
	/**
	 * Edits a device name, starting from the current one. Confirm saves the name in the local
	 * database for this phone and app.DeviceInfo[4], then rebuilds the list at once so the row
	 * shows it. After that it sends the name to the server on a worker thread while the wait
	 * dialog shows. Cancel changes nothing.
	 */
	@SuppressLint("InflateParams")
	public void showUpDeviceNameDialog(final String mac,final String name) {
		// A new dialog is created on every call, as showWarmDialog does.
		dialog = new Dialog(this, R.style.MyDialog);
		View layout = this.getLayoutInflater().inflate(
				R.layout.update_device_name_dialoglayout, null);
		final EditText edit = (EditText) layout
				.findViewById(R.id.ed_up_device_name);
		edit.setText(name);
		Button commit = (Button) layout.findViewById(R.id.commit);
		commit.setOnClickListener(new OnClickListener() {

			@SuppressLint("CutPasteId")
			@Override
			public void onClick(View v) {
				DeviceDB.edituser_nameByGive(BindingDeviceActivity.this, mac,
						edit.getText().toString(), sp.getString(
								"phone_number", ""), app.DeviceInfo[4]);
				dialog.cancel();
				setlin();
				new Thread(new runsetname(sp.getString("phone_number", ""),
						mac, edit.getText().toString())).start();
				showWaitDialog();
			}
		});
		Button cancle = (Button) layout.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(lp);
		dialog.show();
	}
}
