/*
 * A settings screen that sends the user to other activities, saves ride options in a shared
 * preferences file and sends commands to the connected Bluetooth device through the application
 * object. One seek bar sets sensitivity, sent to the device as one of four level commands. A
 * second sets the unlock signal threshold, which is stored as a progress value and copied onto the
 * application's bluetooth object. Each dialog is built on first show and reused. Factory reset
 * sends a device command, then runs three server calls on a worker thread, and recoveryHan uses
 * their results to decide whether to clear local tables and preference keys.
 */
package com.evrirex.xinridemo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.MainActivity;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.activity.AboutActivity;
import com.evrirex.xinridemo.activity.BindingDeviceActivity;
import com.evrirex.xinridemo.activity.FeedbackActivity;
import com.evrirex.xinridemo.activity.GuideActivity;
import com.evrirex.xinridemo.activity.LoginActivity;
import com.evrirex.xinridemo.activity.PersonActivity;
import com.evrirex.xinridemo.activity.SwitchRecordActivity;
import com.evrirex.xinridemo.bluetooth.IBtn.IBtnCallListener;
import com.evrirex.xinridemo.server.UpdateManager;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.StudentDB;

public class SettingFragment extends Fragment implements OnClickListener,
		IBtnCallListener {
	/**
	 * Assigned only after init has run, so only code that runs later, such as the recovery thread,
	 * may use it.
	 */
	Urlserver url;
	/**
	 * Its checked state is stored under the key "CBzdszgyjl". Moving the unlock bar by hand clears
	 * it.
	 */
	CheckBox CBzdszgyjl;
	private SetApplication app;
	/**
	 * Assigned in onCreateView before init, because init reads stored values from it.
	 */
	SharedPreferences sp;
	private SeekBar sensitivity;
	private SeekBar unlockingBar;// 解锁距离
	TextView tv_cun, tv_rssi_c;
	/**
	 * Written by the recovery worker thread and read by recoveryHan after the matching message
	 * arrives.
	 */
	String cancleAuthor;// 存储取消授权返回码
	String deleteScord;// 存储删除行程记录返回码
	Set_edit set_edit;
	Activity activity;
	Context context;
	UpdateManager updatemanager;
	private Dialog dialog_exit, dialog_up;
	/**
	 * The offset between unlock bar progress and the displayed signal threshold: the label shows
	 * rssi_close_max minus progress, so progress 20 shows "-75".
	 */
	public int rssi_close_max = -55, rssi_open = 0;
	Dialog RecoveryDialog;

	public SettingFragment() {
	}

	private Bundle mArguments;

	// 创建在setting布局里面创建xml的dialog
	class Set_edit implements OnClickListener {
		/**
		 * Set on the first build of the dialog and reused each time it opens.
		 */
		EditText editText;
		double shu = 0;
		private Dialog dialog;

		public void onClick(View v) {
			showExitDialog();
		}

		/**
		 * Builds the dialog only once. Later calls reuse it.
		 */
		public void showExitDialog() {
			if (dialog == null) {
				LayoutInflater inflaterpub = getLayoutInflater(mArguments);
				View layout = inflaterpub.inflate(R.layout.edit_text, null);
				editText = (EditText) layout.findViewById(R.id.editText);
				layout.findViewById(R.id.but_cancel).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
				layout.findViewById(R.id.but_ok).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Accepts whole numbers from 1 to 30. For example, "26" is stored,
								// while "0" and "31" only show a toast and the dialog stays open.
								if (editText.getText().toString().equals(""))
									Toast.makeText(context, "车轮直径不能为空",
											Toast.LENGTH_SHORT).show();
								else if (Integer.parseInt(editText.getText()
										.toString()) > 30
										|| Integer.parseInt(editText.getText()
												.toString()) <= 0)
									Toast.makeText(context, "车轮直径必须大于0且不大30寸",
											Toast.LENGTH_SHORT).show();
								else {
									// If storing the parsed value throws, 10 is stored instead,
									// the same fallback used when the key is read back.
									try {
										sp.edit().putInt(
												"wheel_other",
												Integer.parseInt(editText
														.getText().toString()))
												.commit();
									} catch (Exception e) {
										sp.edit().putInt("wheel_other", 10)
												.commit();
									}
									app.set_parameter();
									// The label is read back from preferences rather than from the
									// edit text, so it shows what was actually committed.
									tv_cun.setText(sp.getInt("wheel_other", 10)
											+ "寸");
									dialog.cancel();
								}
							}
						});
				dialog = new Dialog(getActivity());
				// 去除dialog的标题
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
				dialog.setContentView(layout);

				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				android.view.WindowManager.LayoutParams lp = window
						.getAttributes();
				// Makes the dialog as wide as the default display.
				lp.width = window.getWindowManager().getDefaultDisplay()
						.getWidth();
				window.setAttributes(lp);

			}
			// Clears the previous input each time the reused dialog opens.
			editText.setText("");
			dialog.show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_setting, null);
		activity = getActivity();
		// The application context is used for toasts and preferences in this class.
		context = getActivity().getApplicationContext();
		set_edit = new Set_edit();
		updatemanager = new UpdateManager(context, activity, this, 1);
		app = (SetApplication) activity.getApplication();

		// Other screens read the same keys from this file.
		sp = context.getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
		// Must follow the assignment of sp, since init reads "CBzdszgyjl" and "rssi_open_num".
		init(layout);
		url = new Urlserver();// 实例化 用与调用底层接口
		return layout;
	}

	/**
	 * Any exception from app.Writblu becomes a toast asking the user to connect the device first.
	 * Nothing is rethrown, so callers go on as if the write succeeded.
	 */
	public void Writblu(final String data) {
		try {
			app.Writblu(data);
		} catch (Exception e) {
			Toast.makeText(context, "请先连接设备", 1000).show();
		}
	}

	// 初始化UI
	@SuppressWarnings("deprecation")
	private void init(View layout) {
		// 自动感应骑行
		CBzdszgyjl = (CheckBox) layout.findViewById(R.id.CBzdszgyjl);
		CBzdszgyjl.setOnClickListener(this);
		Log.e("tag", sp.getBoolean("CBzdszgyjl", false) + "校验");
		// The checked state and the background both come from the same key, default false, so they
		// start out matching.
		CBzdszgyjl.setChecked(sp.getBoolean("CBzdszgyjl", false));
		if (sp.getBoolean("CBzdszgyjl", false))
			CBzdszgyjl.setBackgroundResource(R.drawable.binding);
		else
			CBzdszgyjl.setBackgroundResource(R.drawable.unbinding);
		layout.findViewById(R.id.ly_person).setOnClickListener(this);
		tv_rssi_c = (TextView) layout.findViewById(R.id.tv_rssi_c);
		layout.findViewById(R.id.ly_history).setOnClickListener(this);
		layout.findViewById(R.id.ly_guide).setOnClickListener(this);
		layout.findViewById(R.id.ly_up_version).setOnClickListener(this);
		layout.findViewById(R.id.ly_feedback).setOnClickListener(this);
		layout.findViewById(R.id.ly_about).setOnClickListener(this);
		layout.findViewById(R.id.btn_exit).setOnClickListener(this);
		layout.findViewById(R.id.ly_binding_device).setOnClickListener(this);
		layout.findViewById(R.id.ry_sensitivity).setOnClickListener(this);
		layout.findViewById(R.id.ly_restore_setting).setOnClickListener(this);
		sensitivity = (SeekBar) layout.findViewById(R.id.seekbar_sensitivity);
		sensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sends a command only when the user releases the thumb. Progress 0 to 3 maps to
				// off and levels one to three, and any other value sends nothing.
				if (seekBar.getProgress() == 0) {
					Writblu("关闭");
				} else if (seekBar.getProgress() == 1) {
					Writblu("一级");
				} else if (seekBar.getProgress() == 2) {
					Writblu("二级");
				} else if (seekBar.getProgress() == 3) {
					Writblu("三级");
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
		unlockingBar = (SeekBar) layout.findViewById(R.id.seekbar_unlocking);
		// The default is the bar's maximum, which matches the value the factory reset stores.
		unlockingBar.setProgress(sp.getInt("rssi_open_num",
				unlockingBar.getMax()));
		tv_rssi_c.setText(rssi_close_max
				- sp.getInt("rssi_open_num", unlockingBar.getMax()) + "");
		unlockingBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Adjusting the unlock distance by hand turns automatic mode off, both on
						// screen and in storage. This happens in the same commit as the new
						// progress.
						CBzdszgyjl.setChecked(false);
						CBzdszgyjl.setBackgroundResource(R.drawable.unbinding);
						sp.edit()
								.putInt("rssi_open_num", seekBar.getProgress())
								.putBoolean("CBzdszgyjl", false).commit();
						// The preference is already committed, so a failure to update the
						// Bluetooth object here is ignored.
						try {
							app.setbluetooth.rssi_open = seekBar.getProgress();
						} catch (Exception e) {
						}
						// For example, releasing at progress 15 shows "-70".
						tv_rssi_c.setText(rssi_close_max
								- seekBar.getProgress() + "");
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {

					}
				});
	}

	public void onDestroy() {
		super.onDestroy();
		updatemanager.cancelUpdate = true;// 如果在升级就点了退出就停止下载
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps from every row registered in init by view id.
		switch (v.getId()) {
		case R.id.btn_exit:
			showExitDialog();
			break;
		case R.id.ly_person:
			Log.e("点击了ly_person", "ly_person被点击了");
			Intent i = new Intent(getActivity(), PersonActivity.class);
			startActivity(i);
			break;
		case R.id.ly_guide:
			Intent guide = new Intent(getActivity(), GuideActivity.class);
			startActivity(guide);
			break;
		case R.id.ly_up_version:// 检查版本更新
			updatemanager.Start_update();
			break;
		// 意见反馈
		case R.id.ly_feedback:
			Intent in = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(in);
			break;
		case R.id.ly_about:
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.ly_history:
			Intent switchRecord = new Intent(getActivity(),
					SwitchRecordActivity.class);
			startActivity(switchRecord);
			break;
		case R.id.ly_binding_device:
			Intent binding = new Intent(getActivity(),
					BindingDeviceActivity.class);
			// onActivityResult reacts to the result code only, not to this request code 200.
			startActivityForResult(binding, 200);
			break;
		case R.id.CBzdszgyjl:// 自动骑行
			// By the time onClick fires, isChecked already reflects the state after the tap.
			if (CBzdszgyjl.isChecked()) {
				try {// 判断是否已经连接上设备
					CBzdszgyjl.setBackgroundResource(R.drawable.binding);
					// Reads the live signal strength. If no device is connected this throws, and
					// the catch shows a toast.
					Rssi = app.setbluetooth.getrssi();
					Log.e("tag", "Rssi  " + Rssi + " Math.abs(Rssi)  " + Math.abs(Rssi));
					// The threshold is taken from the current signal. For Rssi -70, progress is 70
					// + (-55) = 15, and init later shows -55 - 15 = -70, matching the text set
					// here.
					unlockingBar.setProgress(Math.abs(Rssi) + rssi_close_max);
					tv_rssi_c.setText(Rssi + "");
					sp.edit()
							.putInt("rssi_open_num",
									Math.abs(Rssi) + rssi_close_max).commit();
					app.setbluetooth.rssi_open = Math.abs(Rssi) + rssi_close_max;
				} catch (Exception e) {
					Toast.makeText(context, "请先连接设备", 1000).show();
				}
			} else {
				CBzdszgyjl.setBackgroundResource(R.drawable.unbinding);
			}
			// The checkbox state is committed after either branch.
			sp.edit().putBoolean("CBzdszgyjl", CBzdszgyjl.isChecked()).commit();
			break;
		case R.id.ly_restore_setting:
			ShowRecoveryDialog();
			break;
		default:
			break;
		}
	}

	// 版本更新的dialog
	public void showUpdateVersionDialog() {
		// Built once and reused. The cancel and commit buttons report to this fragment's onClick.
		if (dialog_up == null) {
			LayoutInflater inflaterpub = getLayoutInflater(mArguments);
			View layout = inflaterpub.inflate(R.layout.update_version_dialog,
					null);
			layout.findViewById(R.id.cancle).setOnClickListener(this);
			layout.findViewById(R.id.commit).setOnClickListener(this);
			dialog_up = new Dialog(getActivity(), R.style.WarmRemindDialog);
			// 去除dialog的标题
			dialog_up.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
			dialog_up.setContentView(layout);
			Window window = dialog_up.getWindow();
			window.setGravity(Gravity.CENTER);// 设置居中显示在窗口的什么位置
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth(); // 设置窗口宽度为充满全屏
			window.setAttributes(lp);
		}
		dialog_up.show();
	}

	/**
	 * Reuses the dialog after its first build.
	 */
	public void showExitDialog() {
		if (dialog_exit == null) {
			LayoutInflater inflaterpub = getLayoutInflater(mArguments);
			View layout = inflaterpub.inflate(R.layout.exit_dialog, null);
			final RadioButton radio0 = (RadioButton) layout
					.findViewById(R.id.radio0);
			layout.findViewById(R.id.cancle).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_exit.cancel();
						}
					});
			layout.findViewById(R.id.commit).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// If radio0 is not checked, auto login is turned off and the login
							// screen opens. If it is checked, auto login stays as it was and the
							// Bluetooth adapter is disabled further down.
							if (!radio0.isChecked()) {
								SharedPreferences.Editor ed_autologin = sp
										.edit();
								ed_autologin.putString("autologin", "false");
								ed_autologin.commit();
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(intent);
							}
							// Runs for both choices before the process ends.
							app.dleblu();// 断开连接
							app.isdel = true;
							if (radio0.isChecked()) {

								BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
										.getDefaultAdapter();
								mBluetoothAdapter.disable();

							}
							// commit writes synchronously, so the flag is saved before System.exit
							// ends the process.
							sp.edit().putBoolean("isFirstInto", true).commit();
							System.exit(0);
						}
					});

			dialog_exit = new Dialog(getActivity(), R.style.WarmRemindDialog);
			// 去除dialog的标题
			dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
			dialog_exit.setContentView(layout);

			Window window = dialog_exit.getWindow();
			window.setGravity(Gravity.CENTER);// 设置居中显示在窗口的什么位置
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth(); // 设置窗口宽度为充满全屏
			window.setAttributes(lp);
		}
		dialog_exit.show();
	}

	// 恢复出厂设置
	public void ShowRecoveryDialog() {
		// Built once. The commit button starts the whole reset sequence each time it is pressed.
		if (RecoveryDialog == null) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_recovery, null);
			v.findViewById(R.id.recovery_cancle).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							RecoveryDialog.dismiss();

						}
					});
			v.findViewById(R.id.recovery_commit).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							RecoveryDialog.dismiss();
							// The wait dialog stays up until recoveryHan posts 4 or reaches 5. The
							// device reset command is sent before any server call.
							showWaitDialog();
							Writblu("恢复出厂设置");

							// The three server calls run in order off the UI thread. Each result
							// field is assigned before its message is posted, so the handler
							// always reads the value for that step. An exception skips every later
							// step and reports the failure.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// Uses the stored phone number, or an empty string if none
										// is saved, together with app.DeviceInfo[4].
										jbAll = url.closeAllCarConnection(
												sp.getString("phone_number",
														""), app.DeviceInfo[4],
												context);
										recoveryHan.sendEmptyMessage(0);

										cancleAuthor = url.closeAllAuthor(
												sp.getString("phone_number",
														""), app.DeviceInfo[4],
												context);
										recoveryHan.sendEmptyMessage(1);

										deleteScord = url.deleteEquimentRecord(
												app.DeviceAddress);
										recoveryHan.sendEmptyMessage(2);

									} catch (Exception e) {
										e.printStackTrace();
										recoveryHan.sendEmptyMessage(4);
									}

								}
							}).start();
						}
					});
			RecoveryDialog = new Dialog(getActivity(), R.style.WarmRemindDialog);
			RecoveryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			RecoveryDialog.setContentView(v);

			Window window = RecoveryDialog.getWindow();
			window.setGravity(Gravity.CENTER);// 设置居中显示在窗口的什么位置
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth(); // 设置窗口宽度为充满全屏
			window.setAttributes(lp);
		}
		RecoveryDialog.show();
	}

	/**
	 * Result of the first server step. Cases 0 and 2 of recoveryHan both compare it with the
	 * success text.
	 */
	String jbAll;

	/**
	 * Created as a field, so it is bound to the thread that creates the fragment. The worker
	 * thread posts to it so that toasts and dialogs run there.
	 */
	Handler recoveryHan = new Handler() {

		public void handleMessage(Message msg) {

			// A failed step posts 4, which closes the wait dialog and shows a toast. The local reset
			// below runs once, after the last step, and only when both server steps succeeded.
			switch (msg.what) {

			case 0:// 取消所有绑定设备
				Log.e("tag", "--jbAll---" + jbAll);
				// Shows the server's reply text as it was returned.
				Toast.makeText(context, jbAll, 10).show();
				if (jbAll.equals("取消所有绑定设备成功")) {
					Log.e("tag", "--jbAll-取消所有绑定设备成功--");
				} else {
					recoveryHan.sendEmptyMessage(4);
				}

				break;
			case 1:// 取消授权
				// Only this exact failure text counts as failure. Any other reply lets the
				// sequence go on.
				if (cancleAuthor.equals("取消授权失败！")) {

					recoveryHan.sendEmptyMessage(4);

				}
				break;

			case 2:// 删除骑行行程
				// Posting 4 from an earlier case does not stop the worker, so this final step
				// checks both earlier results again. For example, if jbAll is not the success
				// text, case 0 posted 4, and this check fails, so the local reset never runs.
				if (deleteScord != null && jbAll.equals("取消所有绑定设备成功")
						&& !cancleAuthor.equals("取消授权失败！")) {
					recoveryHan.sendEmptyMessage(5);
				}
				break;

			case 4:
				// Can also be reached from case 0 or 1 while the worker is still running.
				wait_dialog.dismiss();
				Toast.makeText(getActivity(), "此软件恢复出厂设置失败！",
						10).show();
				break;

			case 5:
				// 删除绑定设备表数据
				DeviceDB.DeletebyMobile(context,
						sp.getString("phone_number", ""));
				StudentDB.delstu(context, sp.getString("phone_number", ""));

				sp.edit().putBoolean("CBzdszgyjl", false).commit();
				// 修改个人信息表
				StudentDB.edituser(context,
						sp.getString("phone_number", ""), "", "", "", "", "",
						"");

				sp.edit().putString("autologin", "false").commit();
				sp.edit().putString("remPsw", "true").commit();
				sp.edit().putString("phone_number", "").commit();
				sp.edit().putString("password", "").commit();
				sp.edit().putString("rssi", "true").commit();

				// Restores the same default that init uses when the key is missing.
				sp.edit().putInt("rssi_open_num", unlockingBar.getMax())
						.commit();
				sp.edit().putBoolean("iv_error_shache", false).commit();
				sp.edit().putBoolean("iv_error_speed", false).commit();
				sp.edit().putBoolean("iv_error_el_machine", false).commit();
				sp.edit().putBoolean("iv_error_com", false).commit();
				sp.edit().putBoolean("iv_error_control", false).commit();
				sp.edit().putBoolean("iv_error_undervoltage", false).commit();
				sp.edit().putBoolean("iv_error_undervoltage_1", false).commit();
				sp.edit().putBoolean("iv_error_undervoltage_2", false).commit();
				sp.edit().putString("mAddressxinriname", "").commit();
				sp.edit().putString("mAddressxinri", "").commit();
				sp.edit().putString("photopath", "").commit();
				// 显示提示信息
				if (wait_dialog.isShowing()) {
					wait_dialog.dismiss();
				}
				Toast.makeText(getActivity(), "此软件恢复出厂设置成功！",
						10).show();

				break;
			}
		}
	};
	Dialog wait_dialog;

	/**
	 * Built once and reused.
	 */
	public void showWaitDialog() {
		if (wait_dialog == null) {
			View layout = LayoutInflater.from(getActivity()).inflate(
					R.layout.wait_dialog, null);
			wait_dialog = new Dialog(getActivity(), R.style.WarmRemindDialog);
			wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
			wait_dialog.setContentView(layout);
			wait_dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back closes the dialog but returns false, so the key event still goes on to
					// default handling. The reset thread keeps running.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (wait_dialog.isShowing()) {
							wait_dialog.dismiss();
						}
					}

					return false;
				}
			});
			Window window = wait_dialog.getWindow();
			window.setGravity(Gravity.CENTER);// 设置居中显示在窗口的什么位置
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth(); // 设置窗口宽度为充满全屏
			window.setAttributes(lp);
		}
		wait_dialog.show();
	}

	/**
	 * Signal strength from the last tap that turned on automatic mode.
	 */
	int Rssi;

	@Override
	public void transfermsg(String[] msg) {
		try {
			// Takes field 6 of the device message as the sensitivity level. A short array or a
			// null field throws, and the exception is ignored, leaving the bar unchanged.
			sensitivity.setProgress(sensitivity(msg[6]));
		} catch (Exception e) {
		}
	}

	/**
	 * Maps "0" to "3" onto the same 0 to 3 progress scale that the sensitivity bar sends. Any
	 * other string gives 0, which is the off level.
	 */
	public int sensitivity(String sensitive) {
		int int_sensitive = 0;
		if (sensitive.equals("0")) {
			int_sensitive = 0;
		} else if (sensitive.equals("1")) {
			int_sensitive = 1;
		} else if (sensitive.equals("2")) {
			int_sensitive = 2;
		} else if (sensitive.equals("3")) {
			int_sensitive = 3;
		}
		return int_sensitive;
	}

	@Override
	public void transfermsg(String string) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity returning result code 45 switches the main activity to its first
		// fragment and first pager page.
		if (resultCode == 45) {
			((MainActivity) getActivity()).showFragment(0);
			((MainActivity) getActivity()).mPager.setCurrentItem(0);

		}
	}

}
