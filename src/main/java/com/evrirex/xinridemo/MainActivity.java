/*
 * Hosts the app's four main screens as fragments in a ViewPager, with a tab bar that switches
 * between them and highlights the chosen tab. onCreate reads the device address and login flag
 * from the launching intent, registers a receiver for "bug", "connect" and "disconnect"
 * broadcasts, and builds the fragments. onResume then hands the fragment listeners and the stored
 * address to the SetApplication object. Broadcasts are routed to the control fragment or turned
 * into a fault dialog with a notification. Result arrays passed to transfermsg show or hide the
 * static button and vibrate when the fault flags change. State is shared through the "share_xinri"
 * preferences.
 */
package com.evrirex.xinridemo;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.activity.LoginActivity;
import com.evrirex.xinridemo.adapter.MainPagerAdapter;
import com.evrirex.xinridemo.bluetooth.IBtn;
import com.evrirex.xinridemo.fragment.ControlFragment;
import com.evrirex.xinridemo.fragment.DiagnosisFragment;
import com.evrirex.xinridemo.fragment.EkeyFragment;
import com.evrirex.xinridemo.fragment.SettingFragment;
import com.evrirex.xinridemo.server.Urlserver;

/**
 * Besides handling tab clicks, the activity is itself an IBtnCallListener, so it can receive
 * result arrays through transfermsg like the fragments do.
 */
public class MainActivity extends FragmentActivity implements	View.OnClickListener, IBtn.IBtnCallListener {

	private ImageView iv_control, iv_diagnosis, iv_ekey, iv_setting;
	private TextView tv_control, tv_diagnosis, tv_ekey, tv_setting;

	private LinearLayout tabControl, tabDiagnosis, tabEkey, tabSetting;

	public ViewPager mPager;

	private MainPagerAdapter mMainAdapter;

	/**
	 * Overwritten from the intent on every onCreate, so it is null when the extra is absent.
	 */
	public static String IsAuthorLogin;

	private Fragment[] fragments;

	private SetApplication app;
	/**
	 * Holds "" until onCreate sets the intent extra, which may be null. onResume then replaces it
	 * with the stored preference value.
	 */
	public String mDeviceAddress = "";

	/**
	 * These four listeners are assigned in initPager and passed on to the application object in
	 * onResume, so onResume must run after initPager.
	 */
	private IBtn.IBtnCallListener mBtnMain;
	private IBtn.IBtnCallListener mBtnCallListener;
	private IBtn.IBtnCallListener mBtnSetting;
	private IBtn.IBtnCallListener mBtnDiagnosis;

	private Dialog dialog;
	private Dialog dialog_bug;
	Urlserver url;
	SharedPreferences sp;
	/**
	 * Static, so transfermsg can toggle the most recently created activity's button.
	 */
	public static Button button;
	TextView tv_bug;
	Vibrator vibrator;
	Vibrator vibrator_bug;
	public NotificationManager mNotificationManager;
	long[] pattern = { 100, 1000 }; // 停止 开启
	/**
	 * Waits 100 ms, then alternates 500 ms on and 500 ms off, giving five pulses, because vibrate
	 * is called with repeat index -1.
	 */
	long[] pattern_bug = new long[] { 100, 500, 500, 500, 500, 500, 500, 500,
			500, 500, 500 };
	/**
	 * A fixed id, so each new fault notification replaces the previous one instead of stacking.
	 */
	int notifyId = 100;
	NotificationCompat.Builder mBuilder;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGattUpdateReceiver != null) {
			// Pairs with the registration in onCreate, so the receiver does not outlive the
			// activity.
			unregisterReceiver(mGattUpdateReceiver);
		}
		Log.e("add", "-----------main-------onDestroy----------------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("add", "-----------main-------onStop----------------");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("add", "-----------main-------onCreate----------------");
		setContentView(R.layout.activity_main);
		// Keys used in this class are mAddressxinri, autologin, isFirstInto, bug and Diagnosis.
		sp = getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		// Either extra is null when the launching intent does not carry it.
		mDeviceAddress = intent.getStringExtra("mDeviceAddress");
		IsAuthorLogin = intent.getStringExtra("IsAuthorLogin");
		Log.e("add", "-----------main-------onCreate-------mDeviceAddress---------"+mDeviceAddress+"-----IsAuthorLogin----"+IsAuthorLogin);
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator_bug = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		button = (Button) findViewById(R.id.button);
		
		app = (SetApplication) getApplication();
		
		url = new Urlserver();
		
		// Broadcasts are delivered on the main thread after onCreate returns, so mBtnCallListener
		// is set by initPager before onReceive can use it.
		// Not exported: only this app's own broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		tabControl = (LinearLayout) findViewById(R.id.tab_control);
		tabControl.setOnClickListener(this);

		tabDiagnosis = (LinearLayout) findViewById(R.id.tab_diagnosis);
		tabDiagnosis.setOnClickListener(this);

		tabEkey = (LinearLayout) findViewById(R.id.tab_ekey);
		tabEkey.setOnClickListener(this);

		tabSetting = (LinearLayout) findViewById(R.id.tab_setting);
		tabSetting.setOnClickListener(this);

		init();

		initPager();
		// The first tab's fragment and highlight are set directly here, not through
		// onPageSelected. Only tv_control is marked selected; the other labels keep their layout
		// state.
		showFragment(0);
		mPager.setCurrentItem(0);
		iv_control.setSelected(true);
		iv_diagnosis.setSelected(false);
		iv_ekey.setSelected(false);
		iv_setting.setSelected(false);
		tv_control.setSelected(true);
	}

	/**
	 * init View
	 */

	private void init() {
		iv_control = (ImageView) findViewById(R.id.iv_control);
		iv_diagnosis = (ImageView) findViewById(R.id.iv_diagnosis);
		iv_ekey = (ImageView) findViewById(R.id.iv_ekey);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);

		tv_control = (TextView) findViewById(R.id.tv_control);
		tv_diagnosis = (TextView) findViewById(R.id.tv_diagnosis);
		tv_ekey = (TextView) findViewById(R.id.tv_ekey);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initPager() {

		mBtnMain = this;
		fragments = new Fragment[4];
		fragments[0] = new ControlFragment();
		// The casts require the control, diagnosis and setting fragments to implement
		// IBtnCallListener. The ekey fragment is never cast.
		mBtnCallListener = (IBtn.IBtnCallListener) fragments[0];

		fragments[1] = new DiagnosisFragment();
		mBtnDiagnosis = (IBtn.IBtnCallListener) fragments[1];

		fragments[2] = new EkeyFragment();

		fragments[3] = new SettingFragment();
		mBtnSetting = (IBtn.IBtnCallListener) fragments[3];
		
		// An intent without the address extra keeps the stored one for onResume.
		if (mDeviceAddress != null)
			sp.edit().putString("mAddressxinri", mDeviceAddress).commit();

		mMainAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				fragments);
		mPager = (ViewPager) findViewById(R.id.m_view_pager);
		mPager.setAdapter(mMainAdapter);
		mPager.setCurrentItem(0);
		// Swipes and tab clicks both end here. Each case shows the page's fragment and selects
		// only that page's icon and label.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					showFragment(0);

					mPager.setCurrentItem(0);
					iv_control.setSelected(true);
					iv_diagnosis.setSelected(false);
					iv_ekey.setSelected(false);
					iv_setting.setSelected(false);

					tv_control.setSelected(true);
					tv_diagnosis.setSelected(false);
					tv_ekey.setSelected(false);
					tv_setting.setSelected(false);

					break;
				case 1:
					showFragment(1);
                    // The diagnosis fragment receives the one-element array {"main"} each time its
                    // page is selected.
                    mBtnDiagnosis.transfermsg(new String[]{"main"});
					mPager.setCurrentItem(1);
					iv_control.setSelected(false);
					iv_diagnosis.setSelected(true);
					iv_ekey.setSelected(false);
					iv_setting.setSelected(false);

					tv_control.setSelected(false);
					tv_diagnosis.setSelected(true);
					tv_ekey.setSelected(false);
					tv_setting.setSelected(false);
					break;
				case 2:
					showFragment(2);
					mPager.setCurrentItem(2);
					iv_control.setSelected(false);
					iv_diagnosis.setSelected(false);
					iv_ekey.setSelected(true);
					iv_setting.setSelected(false);

					tv_control.setSelected(false);
					tv_diagnosis.setSelected(false);
					tv_ekey.setSelected(true);
					tv_setting.setSelected(false);
					break;
				case 3:
					showFragment(3);
					mPager.setCurrentItem(3);
					iv_control.setSelected(false);
					iv_diagnosis.setSelected(false);
					iv_ekey.setSelected(false);
					iv_setting.setSelected(true);

					tv_control.setSelected(false);
					tv_diagnosis.setSelected(false);
					tv_ekey.setSelected(false);
					tv_setting.setSelected(true);
					break;

				}
			}

		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("add", "-----------main-------onPause----------------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "-----------main-------onResume---------mDeviceAddress-------"+mDeviceAddress+"  "+sp.getString("mAddressxinri", "")+" "+sp.getString("mAddressxinriname", ""));
		// Runs after initPager stored the intent's address, so a fresh launch with an address
		// reads it back. Without one, the last stored value is used, or "" if none was ever
		// stored.
		mDeviceAddress = sp.getString("mAddressxinri", "");
		Log.e("tag", "-----------main-------onResume----2-----mDeviceAddress-------"+mDeviceAddress+"  "+sp.getString("mAddressxinri", "")+" "+sp.getString("mAddressxinriname", ""));
		
		// Re-registers on every resume, so the application object always points at the foreground
		// instance and its current address.
		app.setMainActivity(this, this, mBtnCallListener, mBtnDiagnosis,
				mBtnSetting, mBtnMain,mDeviceAddress);
	}

	@Override
	public void onClick(View v) {
		// setCurrentItem lets the pager listener update the tab highlighting when the page
		// actually changes.
		switch (v.getId()) {
		case R.id.tab_control:
			showFragment(0);
			mPager.setCurrentItem(0);
			break;
		case R.id.tab_diagnosis:
			showFragment(1);
			mPager.setCurrentItem(1);
			break;
		case R.id.tab_ekey:
			showFragment(2);
			mPager.setCurrentItem(2);
			break;
		case R.id.tab_setting:
			showFragment(3);
			mPager.setCurrentItem(3);
			break;

		}
	}

	// 当前指向标签索引
	private int currentIndex = -1;

	/**
	 * Hides the previously shown fragment and shows the requested one in one transaction. A
	 * repeated index is a no-op because of the currentIndex check.
	 */
	public void showFragment(int index) {
		if (currentIndex != index) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (currentIndex >= 0 && fragments[currentIndex] != null) {
				ft.hide(fragments[currentIndex]);
			}
			if (fragments[index] != null) {
				ft.show(fragments[index]);
			} else {
				// Reached only for an empty slot. createFragment fills that slot before it is
				// added.
				ft.add(R.id.m_view_pager, createFragment(index));
			}
			ft.commit();
			currentIndex = index;
		}
	}

	/**
	 * @param index
	 *            索引
	 * @return 对应索引的Fragment
	 */
	private Fragment createFragment(int index) {
		// Stores the new fragment in its slot before returning it, so later calls take the show
		// branch. An index outside 0 to 3 matches no case and throws
		// ArrayIndexOutOfBoundsException on return.
		switch (index) {
		case 0:
			fragments[0] = new ControlFragment();
			break;
		case 1:
			fragments[1] = new DiagnosisFragment();
			break;
		case 2:
			fragments[2] = new EkeyFragment();
			break;
		case 3:
			fragments[3] = new SettingFragment();
			break;
		}
		return fragments[index];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false after the dialog is shown leaves the key to default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		return false;
	}

	public void showExitDialog() {
		// The dialog is built once and reused, so the listeners and radio0 belong to the first
		// inflated layout.
		if (dialog == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.exit_dialog, null);
			RadioButton radio0 = (RadioButton)layout.findViewById(R.id.radio0);
			layout.findViewById(R.id.cancle).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
			layout.findViewById(R.id.commit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An unchecked radio0 turns off auto-login and opens LoginActivity
							// before the process is ended below.
							if(!radio0.isChecked()){
								SharedPreferences.Editor ed_autologin = sp.edit();
								ed_autologin.putString("autologin", "false");
								ed_autologin.commit();
								Intent intent = new Intent(MainActivity.this, LoginActivity.class);
								startActivity(intent);
							}
							// Runs on both paths: the application object is told to drop its
							// Bluetooth state and isdel is set before exit.
							app.dleblu();
							app.isdel = true;
							if(radio0.isChecked()){
								BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
								// Only when radio0 is checked is the device's Bluetooth adapter
								// switched off.
								mBluetoothAdapter.disable();
							}
							
							// Written with a synchronous commit before System.exit, so the flag is
							// on disk when the process ends.
							sp.edit().putBoolean("isFirstInto", true).commit();
							System.exit(0);
						}
					});
			dialog = new Dialog(this, R.style.WarmRemindDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams lp = window.getAttributes();
			// Stretches the dialog window to the full display width.
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);

		}
		dialog.show();
	}

	/**
	 * Like the exit dialog, it is built once. Only the message text is refreshed on each call,
	 * through tv_bug, which was captured at build time.
	 */
	public void showBugDialog(String text) {
		if (dialog_bug == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.bug_dialog, null);
			tv_bug = (TextView) layout.findViewById(R.id.TextView02);

			layout.findViewById(R.id.commit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog_bug.cancel();
						}
					});
			dialog_bug = new Dialog(this, R.style.WarmRemindDialog);
			dialog_bug.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_bug.setContentView(layout);
			Window window = dialog_bug.getWindow();
			window.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);

		}
		tv_bug.setText(text);
		dialog_bug.show();
	}

	/**
	 * 蓝牙连接
	 */

	private static IntentFilter makeGattUpdateIntentFilter() {
		// The three custom actions the receiver expects; anything else is filtered out.
		final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bug");
        intentFilter.addAction("connect");
        intentFilter.addAction("disconnect");
		return intentFilter;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String[] data = new String[] { action };
			// For "bug", the message is taken from the "bug" preference, not from the intent. An
			// empty stored value produces no dialog or notification.
			if (action.equals("bug")) {
				String bug_data = sp.getString("bug", "");
				
				if(!bug_data.equals("")){
					showBugDialog(bug_data);
					showIntentActivityNotify();
				}
			} else {
				// "connect" and "disconnect" reach the control fragment as a one-element array
				// holding the action name.
				mBtnCallListener.transfermsg(data);
			}
			if (action.equals("connect")) {
				// "connect" additionally waits 100 ms and then vibrates once for 1000 ms.
				vibrator.vibrate(pattern, -1);
			}
			
		}

	};

	@Override
	public void transfermsg(String[] twoResult) {
		// The array needs at least 21 elements. isboolean is true for any value except "1", so the
		// button is hidden only when entries 13 through 20 are all not "1". Any "1" shows the
		// button.
		if (isboolean(twoResult[13]) && isboolean(twoResult[14])
				&& isboolean(twoResult[15]) && isboolean(twoResult[16])
				&& isboolean(twoResult[17]) && isboolean(twoResult[18])
				&& isboolean(twoResult[19]) && isboolean(twoResult[20])) {
			button.setVisibility(View.GONE);
		} else {
			// The eight flags are joined into one key. For example, entry 13 is "1" and the rest
			// are "0" gives "false" followed by seven "true". It vibrates only when this key
			// differs from the stored one, so a repeated fault pattern is silent.
			if (!sp.getString("Diagnosis", "").equals(
					isboolean(twoResult[13]) + ""
							+ isboolean(twoResult[14])+ ""
							+ isboolean(twoResult[15])+ ""
							+ isboolean(twoResult[16])+ ""
							+ isboolean(twoResult[17])+ ""
							+ isboolean(twoResult[18])+ ""
							+ isboolean(twoResult[19])+ ""
							+ isboolean(twoResult[20]))) {
				sp.edit().putString("Diagnosis",
						isboolean(twoResult[13]) + ""
								+ isboolean(twoResult[14])+ ""
								+ isboolean(twoResult[15])+ ""
								+ isboolean(twoResult[16])+ ""
								+ isboolean(twoResult[17])+ ""
								+ isboolean(twoResult[18])+ ""
								+ isboolean(twoResult[19])+ ""
								+ isboolean(twoResult[20])).commit();
				vibrator_bug.vibrate(pattern_bug, -1);
			}
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void transfermsg(final String name) {

	}

	/**
	 * Returns false only for "1". Every other value, including "", gives true, and a null argument
	 * throws.
	 */
	public Boolean isboolean(String str) {
		return !str.equals("1");
	}

	public void showIntentActivityNotify() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		// DEFAULT_ALL applies the system's default sound, vibration and lights; auto-cancel
		// removes the notification when it is tapped.
		mBuilder.setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentTitle("车帮手-警告")
				.setContentText("电动车有异常，点击跳转查看").setTicker("电动车有异常")
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ic_launcher);

		// 绑定Intent到Activity
		Intent resultIntent = new Intent(this, MainActivity.class);
		// SINGLE_TOP reuses this activity when it is already on top, instead of stacking a new
		// one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	
	String isenter;
	/**
	 * Created without a Looper argument during activity construction, so it handles messages on
	 * the main thread. It reads isenter, which runsetname sets before sending.
	 */
	Handler hansetname = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isenter.equals("")) {

			} else {

			}

		}
	};

	/**
	 * run calls UpdateEqName on whatever thread executes it, stores the result in isenter, and
	 * only then posts an empty message to hansetname.
	 */
	class runsetname implements Runnable {
		String mobile_num, eq_code, eq_name;

		public runsetname(String mobile_num, String eq_code, String eq_name) {
			this.mobile_num = mobile_num;
			this.eq_code = eq_code;
			this.eq_name = eq_name;
		}

		@Override
		public void run() {
			isenter = url.UpdateEqName(mobile_num, eq_code, eq_name);
			hansetname.sendMessage(new Message());

		}

	}
}
