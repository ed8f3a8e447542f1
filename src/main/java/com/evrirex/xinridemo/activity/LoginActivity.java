/*
 * Login screen that checks a phone number and password and then decides which Bluetooth device
 * address to open the main screen with. On start it restores saved settings and fields from
 * SharedPreferences and tries to switch Bluetooth on. Login begins from the button or from
 * auto-login. openblu validates the fields and starts run on a worker thread. run sets isenter and
 * cus and posts to han, which reads them on the main thread and picks the next activity. If
 * Bluetooth is off, login waits for onActivityResult.
 */
package com.evrirex.xinridemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirex.xinridemo.MainActivity;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.StudentDB;

public class LoginActivity extends Activity implements View.OnClickListener {
	Urlserver url;
	CheckBox remPsw, autologin;
	private EditText edPhone, edPsw;
	private TextView fgPassword;
	/**
	 * This request code is shared by the Bluetooth enable request and by registration, so
	 * onActivityResult cannot tell them apart.
	 */
	private final static int REQUESTCODE = 1;
	BluetoothAdapter mBluetoothAdapter;
	SharedPreferences sp;
	/**
	 * Written by the worker thread and read by han. An empty value means han shows no toast and
	 * does not navigate.
	 */
	String isenter = "";// 是否登入成功
	/**
	 * If it is still non-empty after run's local lookup, run skips the url.enter call. han later
	 * overwrites it with the resolved address.
	 */
	String cus = "";// 保存的mac地址
	String cuName;// 蓝牙绑定的蓝牙名字
	Boolean isremPsw = false, isautologin = false;
	private Dialog dialog = null;
	private Dialog wait_dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		url = new Urlserver();
		initview();
	}

	@SuppressWarnings("static-access")
	@SuppressLint("NewApi")
	private void initview() {
		sp = getSharedPreferences("share_xinri", MODE_PRIVATE);
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		remPsw = (CheckBox) this.findViewById(R.id.remPsw);
		remPsw.setOnClickListener(this);
		isremPsw = sp.getString("remPsw", "true").equals("true") ? true : false;
		remPsw.setChecked(isremPsw);

		autologin = (CheckBox) this.findViewById(R.id.autologin);
		autologin.setOnClickListener(this);
		isautologin = sp.getString("autologin", "false").equals("true") ? true
				: false;
		autologin.setChecked(isautologin);

		mBluetoothAdapter = bluetoothManager.getAdapter();

		edPhone = (EditText) this.findViewById(R.id.edPhone);
		edPsw = (EditText) this.findViewById(R.id.edPsw);

		if (isremPsw) {
			edPhone.setText(sp.getString("phone_number", ""));
			edPsw.setText(sp.getString("password", ""));
		}

		fgPassword = (TextView) this.findViewById(R.id.fgPsw);
		fgPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		fgPassword.setOnClickListener(this);
		findViewById(R.id.btnlogin).setOnClickListener(this);
		findViewById(R.id.regist).setOnClickListener(this);

		// Enabling is only attempted on devices with Bluetooth LE. Any exception is swallowed so
		// the screen still opens.
		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			try {// 初始化蓝牙
				mBluetoothAdapter.enable();
			} catch (Exception e) {

			}
		} else {
			Toast.makeText(this, "该设备不支持蓝牙4.0", 1000).show();
		}

		// Auto-login starts the same path as the login button before the user touches anything.
		if (isautologin) {
			openblu();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnlogin:
			openblu();
			break;
		case R.id.remPsw:
			SharedPreferences.Editor ed_remPsw = sp.edit();
			// Appending "" turns the boolean into "true" or "false", the form initview reads back.
			ed_remPsw.putString("remPsw", remPsw.isChecked() + "");
			ed_remPsw.commit();
			break;
		case R.id.autologin:
			SharedPreferences.Editor ed_autologin = sp.edit();
			ed_autologin.putString("autologin", autologin.isChecked() + "");
			ed_autologin.commit();
			break;
		case R.id.fgPsw:
			Intent intent = new Intent(LoginActivity.this,
					SearchPswActivity.class);
			LoginActivity.this.startActivity(intent);
			break;
		case R.id.regist:
			Intent in = new Intent(LoginActivity.this, RegistActivity.class);
			LoginActivity.this.startActivityForResult(in, REQUESTCODE);
			break;
		}
	}

	/**
	 * Runs off the main thread. If StudentDB has a matching row whose column 9 is non-empty, this
	 * counts as success without any network call. Only in that branch are the phone and password
	 * saved for remember-password. It always ends by posting to han, so the wait dialog is closed
	 * whatever the outcome.
	 */
	Runnable run = new Runnable() {
		public void run() {
			try {
				Cursor cu = StudentDB.queryStudent(LoginActivity.this,
						edPhone.getText().toString(), edPsw.getText().toString());
				// Only the first matching row is read. With no row, cus keeps its previous value.
				if (cu.moveToNext())
					cus = cu.getString(9);
				cu.close();
			} catch (Exception e) {
			}
			if (cus.equals("")) {
				Log.e("tag", "---loginactivity--登录的账户名-------"
						+ edPhone.getText().toString());
				isenter = url.enter(edPhone.getText().toString(),
						edPsw.getText().toString(), LoginActivity.this);
			} else {
				isenter = "登录成功";
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("phone_number", edPhone.getText().toString());
				ed.putString("password", edPsw.getText().toString());
				ed.commit();
			}
			han.sendMessage(new Message());
		}
	};

	/**
	 * Created as an activity field on the main thread, so handleMessage runs there and can touch
	 * views and start activities.
	 */
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("tag", "--han---isenter--cus-----" + cus);
			if (!isenter.equals("")) {
				Toast.makeText(LoginActivity.this, isenter + "", Toast.LENGTH_LONG).show();
			}
			if (isenter.equals("登录成功") || isenter.equals("通过授权设备登录")) {// 获取登录后的mac地址跳转
				// The flag is cleared first and only set again below for an authorised-device
				// login.
				sp.edit().putString("author", "").commit();// 清空授权登录的状态

				try {// 登录成功或者授权登录成功
					Cursor cu = StudentDB.queryStudent(LoginActivity.this,
							edPhone.getText().toString(), edPsw.getText()
									.toString());
					cu.moveToNext();
					// Column 9 may hold several parts joined by "@@", and only the first is kept:
					// "A@@B" gives "A".
					cus = cu.getString(9).split("@@")[0];// mac
					cuName = cu.getString(4);// 蓝牙名字
					cu.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// For an authorised-device login the address is replaced by column 10, looked up
				// by phone number alone.
				if (isenter.equals("通过授权设备登录")) {
					sp.edit().putString("author", "author").commit();// 设置授权登录的状态
					try {// 实际的蓝牙设备手机绑定的mac
						Cursor cu = StudentDB.queryStudent(LoginActivity.this,
								edPhone.getText().toString());
						cu.moveToNext();
						cus = cu.getString(10).split("@@")[0];
						cuName = cu.getString(4);// 蓝牙名字
						cu.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Navigation happens only when an address was resolved. Otherwise only the dialog
				// is closed.
				if (!cus.equals("")) {// 获取mac成功后
					Intent i = new Intent(LoginActivity.this, MainActivity.class);
					Log.e("tag", "-----isenter--cus--login跳转---" + cus + "  "
							+ sp.getString("mAddressxinri", ""));
					// An authorised login always uses the freshly resolved address and overwrites
					// the saved one.
					if (isenter.equals("通过授权设备登录")) {
						i.putExtra("mDeviceAddress", cus);
						i.putExtra("IsAuthorLogin", "yes");// 授权登录

						sp.edit().putString("mAddressxinri", cus).commit();// 记住蓝牙
																			// mac
																			// 地址
						if (TextUtils.isEmpty(cuName)) {// 记住蓝牙名字
							sp.edit().putString("mAddressxinriname", cus)
									.commit();
						} else {
							sp.edit().putString("mAddressxinriname", cuName)
									.commit();

						}
					} else if (sp.getString("mAddressxinri", "").equals("")) {// 第一次登录获取地址
						i.putExtra("mDeviceAddress", cus);
						i.putExtra("IsAuthorLogin", "no");// 非授权登录

						sp.edit().putString("mAddressxinri", cus).commit();
						if (TextUtils.isEmpty(cuName)) {
							sp.edit().putString("mAddressxinriname", cus)
									.commit();
						} else {
							sp.edit().putString("mAddressxinriname", cuName)
									.commit();
						}
					} else {
						i.putExtra("mDeviceAddress",
								sp.getString("mAddressxinri", ""));
						i.putExtra("IsAuthorLogin", "no");
						if (TextUtils.isEmpty(cuName)) {
							sp.edit().putString("mAddressxinriname", sp.getString("mAddressxinri", "")).commit();
						} else {
							sp.edit().putString("mAddressxinriname", cuName)
									.commit();
						}
						

					}
					LoginActivity.this.startActivity(i);
					// Finishing removes the login screen from the back stack.
					LoginActivity.this.finish();
				}
			} else if (isenter.equals("请先绑定设备")) {
				
				// The "add" extra set to "login" tells the binding screen it was opened from
				// login.
				Intent i = new Intent(LoginActivity.this,
						AddBindingDeviceActivity.class);
				i.putExtra("add", "login");
				LoginActivity.this.startActivity(i);
				LoginActivity.this.finish();

				
			}
			// Reached in every branch, so the dialog opened with the worker thread is closed.
			wait_dialog.cancel();
		}
	};

	/**
	 * The dialog is built once and reused afterwards. Pressing Back while it shows aborts
	 * url.request. Returning false lets the normal Back handling continue.
	 */
	public void showWaitDialog() {

		if (wait_dialog == null) {

			View layout = LayoutInflater.from(this).inflate(
					R.layout.wait_dialog, null);
			wait_dialog = new Dialog(this, R.style.WarmRemindDialog);
			wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			wait_dialog.setContentView(layout);
			wait_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& wait_dialog.isShowing()) {
						url.request.abort();

					}
					return false;
				}
			});

			Window window = wait_dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog is stretched to the full display width.
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
		}
		wait_dialog.show();
	}

	/**
	 * Built lazily and reused like the wait dialog, with the layout's commit button sent to this
	 * activity's onClick.
	 */
	public void showEkeyDialog() {

		if (dialog == null) {

			View layout = getLayoutInflater().inflate(R.layout.ekey_dialog,
					null);

			layout.findViewById(R.id.commit).setOnClickListener(this);
			TextView tv_warm_remind = (TextView) layout
					.findViewById(R.id.tv_warm_remind);

			dialog = new Dialog(this, R.style.WarmRemindDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			dialog.setContentView(layout);

			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
		}
		dialog.show();
	}

	/**
	 * If Bluetooth is off, it asks the user to enable it, and login resumes in onActivityResult on
	 * RESULT_OK. Otherwise the phone is checked before the password, and only when both are
	 * non-empty is the worker started.
	 */
	public void openblu() {
		if (!mBluetoothAdapter.isEnabled()) {// 判断蓝牙是否开启
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUESTCODE);
		} else {
			if (edPhone.getText().toString().equals("")
					|| edPhone.getText().toString() == null) {
				Toast.makeText(LoginActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
			} else {
				if (edPsw.getText().toString().equals("")
						|| edPsw.getText().toString() == null) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
				} else {
					Log.e("tag", "---登录账户---------------"
							+ edPhone.getText().toString());
					new Thread(run).start();
					// han cancels this dialog after the worker posts its message.
					showWaitDialog();
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK for REQUESTCODE starts login with the current field values, including a
		// return from RegistActivity.
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
			new Thread(run).start();
			showWaitDialog();
		}
	}
}
