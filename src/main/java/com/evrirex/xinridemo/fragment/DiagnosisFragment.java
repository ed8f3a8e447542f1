/*
 * Shows eight diagnosis items and checks them when the round button is tapped, but only while
 * app.isStartDevice is true; otherwise a warning dialog appears. Readings reach the fragment
 * through transfermsg(String[]), and setview reads elements 13 to 20 after a two-second spin,
 * where "1" marks a fault. It colours each label, shows a dialog for faults, sets the check boxes
 * and saves one normal/fault flag per item in the "share_xinri" preferences. setviewXf later reads
 * those flags, paints earlier faults yellow as repaired, then sets every flag back to normal.
 * onCreateView must run first, since it sets app, sp and all views.
 */
package com.evrirex.xinridemo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.bluetooth.IBtn;

/**
 * Implements IBtnCallListener so the readings arrive through the two transfermsg callbacks.
 */
public class DiagnosisFragment extends Fragment implements View.OnClickListener, IBtn.IBtnCallListener{
	Context context;
	Activity activity ;
	ImageButton ivbtn_diagnosis;
	Dialog guzhangDialog;
	Dialog WarmDialog;
	TextView tvBecause,tvWarm;
	CheckBox iv_error_shache,iv_error_speed,iv_error_el_machine,iv_error_com;//故障诊断的四项
	CheckBox iv_error_control,iv_error_undervoltage,iv_error_undervoltage_1,iv_error_fd;
	/**
	 * Each label follows one data index, the same one as its check box: tv1 uses 16, tv2 17, tv3
	 * 18, tv4 19, tv5 20, tv6 15, tv7 13 and tv9 14.
	 */
	TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv9;
	private SetApplication app;
	
	/**
	 * Stays null until transfermsg accepts an array. Until then, indexing it in setview throws,
	 * and the catch there swallows the error, so no item is coloured or saved.
	 */
	String[] data = null ;
	/**
	 * Holds one boolean per item under the check box field names, written by setview and read and
	 * reset by setviewXf.
	 */
	SharedPreferences sp;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	//app写入数据
	public void Writblu(String str){
		try {
			app.Writblu(str);
			
		} catch (Exception e) {
			Toast.makeText(context, "请先连接设备", 1000).show();		}
		
				
	}
	/**
	 * 类文件描述：生命周期调用OnCreateView 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context serves the preferences and the toast; the activity itself is
		// kept for the Application cast.
		context = getActivity().getApplicationContext();
		activity = getActivity();
		sp = context.getSharedPreferences("share_xinri",
				Context.MODE_PRIVATE); 
		// The cast requires the activity's Application to be a SetApplication; it supplies
		// isStartDevice and Writblu.
		app = (SetApplication) activity.getApplication();
		View view = inflater.inflate(R.layout.fragment_diagnosis, null);
		// Clicks on this layout reach onClick but fall to the default branch, so they do nothing.
		view.findViewById(R.id.lyDiagnosis).setOnClickListener(this);
		ivbtn_diagnosis=(ImageButton) view.findViewById(R.id.ivbtn_diagnosis);
		ivbtn_diagnosis.setOnClickListener(this);
		//得到点击的控件
		iv_error_shache = (CheckBox) view.findViewById(R.id.iv_error_shache);
		iv_error_speed = (CheckBox) view.findViewById(R.id.iv_error_speed);
		iv_error_el_machine = (CheckBox) view.findViewById(R.id.iv_error_el_machine);
		iv_error_com = (CheckBox) view.findViewById(R.id.iv_error_com);
		iv_error_control = (CheckBox) view.findViewById(R.id.iv_error_control);
		iv_error_undervoltage = (CheckBox) view.findViewById(R.id.iv_error_undervoltage);
		iv_error_undervoltage_1 = (CheckBox) view.findViewById(R.id.iv_error_undervoltage_1);
		iv_error_fd = (CheckBox) view.findViewById(R.id.iv_error_fd);
		tv1=(TextView) view.findViewById(R.id.tv1);
		tv2=(TextView) view.findViewById(R.id.tv2);
		tv3=(TextView) view.findViewById(R.id.tv3);
		tv4=(TextView) view.findViewById(R.id.tv4);
		tv5=(TextView) view.findViewById(R.id.tv5);
		tv6=(TextView) view.findViewById(R.id.tv6);
		tv7=(TextView) view.findViewById(R.id.tv7);
		tv9=(TextView) view.findViewById(R.id.tv9);

		return view;
	}
	/**
	 * 类文件描述：生命周期调用onDestroy 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 类文件描述：生命周期调用onDestroyView 
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	/**
	 * 类文件描述：生命周期调用onStop 
	 */
	@Override
	public void onStop() {
		super.onStop();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivbtn_diagnosis:
			// The check runs only while the application reports the device as started; otherwise
			// the user only sees the warning.
			if(app.isStartDevice)
			{
				setview();
			}
			else{showWarmDialog();}
		
			break;

		default:
			break;
		}
	}
	/**
	 * The dialog is built on the first call and reused after that, so the warning text and the
	 * commit listener are set up once.
	 */
	public void showWarmDialog() {
		if (WarmDialog==null) 
		{
			LayoutInflater layoutInflater = getActivity()
					.getLayoutInflater();
		   View layout = layoutInflater.inflate(
					R.layout.warm_dialog,
					null);
		   tvWarm=(TextView) layout.findViewById(R.id.tvWarm);
		   tvWarm.setText("电门未打开，请先打开电门再检测！");
			layout.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					WarmDialog.cancel();
				}
			});
			WarmDialog = new Dialog(getActivity(),
					R.style.WarmRemindDialog);
			WarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WarmDialog.setContentView(layout);
			Window dialogWindow = WarmDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Stretches the dialog to the full display width; gravity keeps it vertically centred.
			lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
			dialogWindow.setAttributes(lp);
			}
		WarmDialog.show();
	}
	/**
	 * A single dialog is reused, and each call replaces its text. If setview finds faults at index
	 * 16 and at index 14, the message for index 14 is the one left showing, because that check
	 * runs last.
	 */
	public void showDiagnosisDialog(String str) {
		if (guzhangDialog==null) 
		{
			LayoutInflater layoutInflater = getActivity()
					.getLayoutInflater();
		   View layout = layoutInflater.inflate(
					R.layout.diagnosis_dialog,
					null);
			tvBecause=(TextView) layout.findViewById(R.id.tvBecause);
			layout.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					guzhangDialog.cancel();
				}
			});
			guzhangDialog = new Dialog(getActivity(),
					R.style.WarmRemindDialog);
			guzhangDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			guzhangDialog.setContentView(layout);
			Window dialogWindow = guzhangDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
			dialogWindow.setAttributes(lp);
			}
		tvBecause.setText(str);
		guzhangDialog.show();
	}
	
	
	
	//故障诊断入口
	public void setview(){
		try {
			// Rotates from 0 to 719 degrees, just under two turns, around the button's centre (0.5
			// of its own width and height).
			RotateAnimation rotate1 = new RotateAnimation(0 ,719, Animation.RELATIVE_TO_SELF,
				    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    rotate1.setDuration(2000);
		    ivbtn_diagnosis.startAnimation(rotate1); 
		    rotate1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// All eight check boxes become visible before the data is read, so they appear
					// even if reading fails below.
					iv_error_shache.setVisibility(View.VISIBLE);
					iv_error_speed.setVisibility(View.VISIBLE);
					iv_error_el_machine.setVisibility(View.VISIBLE);
					iv_error_com.setVisibility(View.VISIBLE);
					iv_error_control.setVisibility(View.VISIBLE);
					iv_error_undervoltage.setVisibility(View.VISIBLE);
					iv_error_undervoltage_1.setVisibility(View.VISIBLE);
					iv_error_fd.setVisibility(View.VISIBLE);
					try {
						
					// The checks run in label order, not index order: 16, 17, 18, 19, 20, 15, 13,
					// 14. A true result gives the tv_true colour; a false one gives tv_wrong and
					// opens the fault dialog.
					if (isboolean(data[16])) {//如果是正常的话
							tv1.setTextColor(getResources().getColor(R.color.tv_true));							
							}
							else{
								tv1.setTextColor(getResources().getColor(R.color.tv_wrong));
								showDiagnosisDialog(getActivity().getResources().getString(R.string.error_shache_warm));//刹车故障
							}
							if (isboolean(data[17])) {	//如果是正常的话
								tv2.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv2.setTextColor(getResources().getColor(R.color.tv_wrong));
									showDiagnosisDialog(getActivity().getResources().getString(R.string.error_speed_warm));//转速传感器故障
								}
							if (isboolean(data[18])) {//如果是正常的话
								tv3.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv3.setTextColor(getResources().getColor(R.color.tv_wrong));
									showDiagnosisDialog(getActivity().getResources().getString(R.string.error_el_machine_warm));//电机故障
								}
							if (isboolean(data[19])) {//如果是正常的话
								tv4.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv4.setTextColor(getResources().getColor(R.color.tv_wrong));
									showDiagnosisDialog(getActivity().getResources().getString(R.string.error_com_error));//通信故障
								}
							if (isboolean(data[20])) {//如果是正常的话
								tv5.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv5.setTextColor(getResources().getColor(R.color.tv_wrong));
									showDiagnosisDialog(getActivity().getResources().getString(R.string.error_control_warm));//控制器故障
								}

							if (isboolean(data[15])) {	//如果是正常的话
								tv6.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv6.setTextColor(getResources().getColor(R.color.tv_wrong));
									showDiagnosisDialog(getActivity().getResources().getString(R.string.error_undervoltage_warm));//控制器欠压
								}

							if (isboolean(data[13])) {//如果是正常的话
								tv7.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv7.setTextColor(getResources().getColor(R.color.tv_wrong));
									showDiagnosisDialog(getActivity().getResources().getString(R.string.error_undervoltage_1_warm));
								}
								
							if (isboolean(data[14])) {//如果是正常的话
								tv9.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv9.setTextColor(getResources().getColor(R.color.tv_wrong));
									showDiagnosisDialog(getActivity().getResources().getString(R.string.error_fd));//辅助电源故障
								}
							
							// A box is checked when its item is normal and unchecked when the
							// reading is "1".
							iv_error_shache.setChecked(isboolean(data[16]));
							iv_error_speed.setChecked(isboolean(data[17]));
							iv_error_el_machine.setChecked(isboolean(data[18]));
							iv_error_com.setChecked(isboolean(data[19]));
							iv_error_control.setChecked(isboolean(data[20]));
							iv_error_undervoltage.setChecked(isboolean(data[15]));
							iv_error_undervoltage_1.setChecked(isboolean(data[13]));
							iv_error_fd.setChecked(isboolean(data[14]));
							
							// Stored flags are true for normal and false for fault. setviewXf
							// reads them back under these same keys.
							sp.edit().putBoolean("iv_error_shache", isboolean(data[16])).commit();
							sp.edit().putBoolean("iv_error_speed", isboolean(data[17])).commit();
							sp.edit().putBoolean("iv_error_el_machine", isboolean(data[18])).commit();
							sp.edit().putBoolean("iv_error_com", isboolean(data[19])).commit();
							sp.edit().putBoolean("iv_error_control", isboolean(data[20])).commit();
							sp.edit().putBoolean("iv_error_undervoltage", isboolean(data[15])).commit();
							sp.edit().putBoolean("iv_error_undervoltage_1", isboolean(data[13])).commit();
							sp.edit().putBoolean("iv_error_fd", isboolean(data[14])).commit();
							
							
					} catch (Exception e) {					
					}
					// Stops the animation and leaves the button at rest; this runs whether or not
					// reading succeeded.
					ivbtn_diagnosis.clearAnimation();
				}
			});
		} catch (Exception e) {
			
		}

	    
	}
	//修复好的控件
	public void setviewXf(){
		try {
			RotateAnimation rotate1 = new RotateAnimation(0 ,719, Animation.RELATIVE_TO_SELF,
				    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    rotate1.setDuration(2000);
		    ivbtn_diagnosis.startAnimation(rotate1); 
		    rotate1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					iv_error_shache.setVisibility(View.VISIBLE);
					iv_error_speed.setVisibility(View.VISIBLE);
					iv_error_el_machine.setVisibility(View.VISIBLE);
					iv_error_com.setVisibility(View.VISIBLE);
					iv_error_control.setVisibility(View.VISIBLE);
					iv_error_undervoltage.setVisibility(View.VISIBLE);
					iv_error_undervoltage_1.setVisibility(View.VISIBLE);
					iv_error_fd.setVisibility(View.VISIBLE);
					try {
						
							// The default is false, so an item never stored by setview is shown as
							// repaired (yellow).
							if (sp.getBoolean("iv_error_shache", false)) {
								tv1.setTextColor(getResources().getColor(R.color.tv_true));							
								}
								else{
									tv1.setTextColor(getResources().getColor(R.color.tv_xiufu));
									iv_error_shache.setBackgroundResource(R.drawable.yellow);
								}
					
								if (sp.getBoolean("iv_error_speed", false)) {
									tv2.setTextColor(getResources().getColor(R.color.tv_true));
									
									}
									else{
										tv2.setTextColor(getResources().getColor(R.color.tv_xiufu));
										iv_error_speed.setBackgroundResource(R.drawable.yellow);
									}
				
								
	
							if (sp.getBoolean("iv_error_el_machine", false)) {//如果是正常的话
								tv3.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv3.setTextColor(getResources().getColor(R.color.tv_xiufu));
									iv_error_el_machine.setBackgroundResource(R.drawable.yellow);
								}


							if (sp.getBoolean("iv_error_com", false)) {//如果是正常的话
								tv4.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv4.setTextColor(getResources().getColor(R.color.tv_xiufu));
									iv_error_com.setBackgroundResource(R.drawable.yellow);
								}


							if (sp.getBoolean("iv_error_control", false)) {//如果是正常的话
								tv5.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv5.setTextColor(getResources().getColor(R.color.tv_xiufu));
									iv_error_control.setBackgroundResource(R.drawable.yellow);
								}
							
						
							if (sp.getBoolean("iv_error_undervoltage", false)) {//如果是正常的话
								tv6.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv6.setTextColor(getResources().getColor(R.color.tv_xiufu));
									iv_error_undervoltage.setBackgroundResource(R.drawable.yellow);
								}
							

							if (sp.getBoolean("iv_error_undervoltage_1", false)) {//如果是正常的话
								tv7.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv7.setTextColor(getResources().getColor(R.color.tv_xiufu));
									iv_error_undervoltage_1.setBackgroundResource(R.drawable.yellow);
								}
							
						
							if (sp.getBoolean("iv_error_fd", false)) {//如果是正常的话
								tv9.setTextColor(getResources().getColor(R.color.tv_true));
								
								}
								else{
									tv9.setTextColor(getResources().getColor(R.color.tv_xiufu));
									iv_error_fd.setBackgroundResource(R.drawable.yellow);
								}

							// The check boxes still follow the live data array, not the stored
							// flags. If data is null, this throws, the reset below is skipped and
							// the stored flags stay as they were.
							iv_error_shache.setChecked(isboolean(data[16]));
							iv_error_speed.setChecked(isboolean(data[17]));
							iv_error_el_machine.setChecked(isboolean(data[18]));
							iv_error_com.setChecked(isboolean(data[19]));
							iv_error_control.setChecked(isboolean(data[20]));
							iv_error_undervoltage.setChecked(isboolean(data[15]));
							iv_error_undervoltage_1.setChecked(isboolean(data[13]));
							iv_error_fd.setChecked(isboolean(data[14]));
							
							// Resets every stored flag to normal. A second call shows everything
							// as normal until setview stores new results.
							sp.edit().putBoolean("iv_error_shache", true).commit();
							sp.edit().putBoolean("iv_error_speed", true).commit();
							sp.edit().putBoolean("iv_error_el_machine",true).commit();
							sp.edit().putBoolean("iv_error_com", true).commit();
							sp.edit().putBoolean("iv_error_control", true).commit();
							sp.edit().putBoolean("iv_error_undervoltage", true).commit();
							sp.edit().putBoolean("iv_error_undervoltage_1", true).commit();
							sp.edit().putBoolean("iv_error_fd", true).commit();
							
							
							
					} catch (Exception e) {					
					}
					// Runs after the catch, so the button stops spinning even when reading or the
					// reset failed.
					ivbtn_diagnosis.clearAnimation();
				}
			});
		} catch (Exception e) {
			
		}

	    
	}
	//接口回调
	@Override
	public void transfermsg(String[] result) {						
		// Keeps any non-null array whose first element is not "main" and drops the others. An
		// empty array throws here, because result[0] is read before any length check.
		if (result != null && !result[0].equals("main")) {
			// The field keeps the caller's array itself, so later writes to that array show up in
			// the next diagnosis.
			data = result;
		}
	}
	
	
	/**
	 * Only the exact string "1" returns false, meaning a fault. "0", "", " 1" or any other text
	 * return true, meaning normal, and a null argument throws a NullPointerException.
	 */
	public Boolean isboolean(String str){
		
		if (str.equals("1")) {
			return false ;
		}
		return true ;
		
		
	}
	/**
	 * The single-string callback is accepted and ignored; only array messages change the data.
	 */
	@Override
	public void transfermsg(String result) {
		
		
	}







	
}
