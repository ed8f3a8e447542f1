/*
 * Keeps the app-wide state for one scooter: it starts the Baidu map SDK, and after setMainActivity
 * it holds the context, Bluetooth adapter, preferences, callbacks and the rows loaded for the
 * device and user. setMainActivity must run before any other method, since it fills the fields
 * they all read. It starts two loops that repeat while isdel is false. One scans BLE in short
 * windows and builds a SetBluetooth when the stored address advertises the expected payload. The
 * other polls the server every 30 seconds and tells the listener through han_mess. Writblu turns
 * command names into code pairs and sends them over the open SetBluetooth.
 */
package com.evrirex.xinridemo.Application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.evrirex.xinridemo.bluetooth.IBtn;
import com.evrirex.xinridemo.bluetooth.SetBluetooth;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.StudentDB;

public class SetApplication extends Application {
	/**
	 * Each scan that scanLeDevice(true) starts also queues a stop 10 000 ms later, on top of the
	 * stop runconnect makes after 3 s.
	 */
	private static final long SCAN_PERIOD = 10000;
	// 后台连接蓝牙 功能
	public SetBluetooth setbluetooth = null;
	
	public Activity Mainactivity;
	public Context Maincontext;
	
	/**
	 * Matched against each scanned device address. It stays empty until startblu sets it.
	 */
	public String DeviceAddress = "";
	private boolean mScanning;
	
	/**
	 * Lookup tables that set_parameter indexes with stored preference positions. For example,
	 * wheel position 2 gives 20. wheel has seven entries (0..6), and position 7 is routed to
	 * "wheel_other" instead.
	 */
	int[] wheel = { 16, 18, 20, 22, 24, 26, 28 };
	int[] vase = { 36, 48, 60, 64, 72, 80, 96 };
	int[] angle = { 60, 120 };
	
	public Boolean isbinding = true;
	/**
	 * Both background loops keep running while this is false.
	 */
	public Boolean isdel = false;
	public Boolean isStartDevice = false;
	public String[] AboutUs = null;
	public String[] UserInfo = null;
	public String[] DeviceInfo = null;
	public String[][] CarRecord = null;
	public String[][] AuthorList = null;
	public String[][] OtherGideMeList = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 在使用地图控件之前初始化百度地图 SDK
		SDKInitializer.initialize(this);
	}
	
	Handler mHandler = new Handler();

	/*
	 * 加载界面变量 方法
	 */
	public void setMainActivity(final Context mContext, final Activity mActivity, 
			IBtn.IBtnCallListener mBtnCallListener,IBtn.IBtnCallListener mBtnDiagnosis,
			IBtn.IBtnCallListener mBtnSetting,IBtn.IBtnCallListener mBtnMain,String mDeviceAddress) {
		Maincontext = mContext;
		Mainactivity = mActivity;
		final BluetoothManager bluetoothManager = (BluetoothManager) Maincontext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
		// 蓝牙 回调接口
		this.mBtnCallListener = mBtnCallListener;
		this.mBtnSetting = mBtnSetting;
		this.mBtnDiagnosis = mBtnDiagnosis;
		this.mBtnMain = mBtnMain;
		
		// The address has to be set before the DeviceDB query below, because the query filters on
		// DeviceAddress.
		startblu(mDeviceAddress);
		// sp is assigned before th_data starts, since run_data and set_parameter read the phone
		// number and the wheel settings from it.
		sp = mContext.getSharedPreferences("share_xinri", Context.MODE_PRIVATE); 
		
		th_connect = new Thread(runconnect);
		th_connect.start();
		
		
		try {
			// Copies the first five columns of the first matching row. DeviceInfo[4] is later sent
			// by run_data. Any exception is printed and DeviceInfo keeps its earlier value.
			Cursor c = DeviceDB.queryStudentbyPhone(mContext, DeviceAddress, sp.getString("phone_number", ""));
			if (c != null) {
				DeviceInfo = new String[c.getColumnCount()];
				c.moveToNext();
				DeviceInfo[0] = c.getString(0);
				DeviceInfo[1] = c.getString(1);
				DeviceInfo[2] = c.getString(2);
				DeviceInfo[3] = c.getString(3);
				DeviceInfo[4] = c.getString(4);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		th_data = new Thread(run_data);
		th_data.start();
		
		// Columns are reordered: column 2 goes to index 0, column 0 to index 1, and columns 3..8
		// to indexes 2..7. No try block surrounds this, so failures reach the caller.
		Cursor cu = StudentDB.queryStudent(mContext, sp.getString("phone_number",""));
		UserInfo = new String[cu.getColumnCount()];
		cu.moveToNext();
		UserInfo[0] = cu.getString(2);
		UserInfo[1] = cu.getString(0);
		UserInfo[2] = cu.getString(3);
		UserInfo[3] = cu.getString(4);
		UserInfo[4] = cu.getString(5);
		UserInfo[5] = cu.getString(6);
		UserInfo[6] = cu.getString(7);
		UserInfo[7] = cu.getString(8);
		cu.close();
	}
	SharedPreferences sp;
	public void upmy(){
		// The upload only starts once UserInfo has been loaded.
		if(UserInfo!=null){
			new Thread(this.run_up).start();
		}
	}
	
	Runnable run_up = new Runnable() {
		@Override
		public void run() {
			Urlserver.UpdateUser(UserInfo[0], UserInfo[1],
					UserInfo[2], UserInfo[3], UserInfo[4], UserInfo[5],
					UserInfo[6], "");

			// The first two arguments are swapped compared with UpdateUser. This matches the load
			// order, where UserInfo[1] holds database column 0.
			StudentDB.edituser(Maincontext, UserInfo[1], UserInfo[0],
					UserInfo[2], UserInfo[3], UserInfo[4], UserInfo[5],
					UserInfo[6]);
		}
	};
	

	Thread th_connect;

	/*
	 *  设置设备地址
	 */
	public void startblu(String mDeviceAddress) {
		DeviceAddress = mDeviceAddress;
	}
	/*
	 *  app 断开蓝牙
	 */
	public void dleblu() {
		try {
			// If setbluetooth is still null, the exception is swallowed and the "disconnect"
			// broadcast is not sent.
			setbluetooth.del();
			Maincontext.sendBroadcast(new Intent("disconnect"));
		} catch (Exception e) {

		}
	}
	/*
	 *  蓝牙回调
	 */
	IBtn.IBtnCallListener mBtnCallListener;
	IBtn.IBtnCallListener mBtnSetting;
	IBtn.IBtnCallListener mBtnDiagnosis;
	IBtn.IBtnCallListener mBtnMain;

	
	Thread th_data;
	Runnable run_data = new Runnable() {
		@Override
		public void run() {
			// Each pass refreshes the lists from the server and then sleeps 30 s.
			while (isdel == false) {
				try {
					AuthorList = Urlserver.getAuthorList(
							sp.getString("phone_number", ""), Maincontext);
					OtherGideMeList = Urlserver.getOtherGivemeEquickment(
							sp.getString("phone_number", ""), Maincontext);
					Urlserver.getMobileEquickment(
							sp.getString("phone_number", ""), DeviceInfo[4], Maincontext);
					UserInfo = Urlserver.getUserInfo(sp.getString("phone_number",""), Maincontext);
					Urlserver.getSystemMessage(Maincontext);
					// The listener gets "Mess" right after the system messages are fetched, before
					// AboutUs and CarRecord are refreshed.
					han_mess.sendMessage(new Message());
					AboutUs = Urlserver.getAboutUs();
					CarRecord = Urlserver.getCarRecord(DeviceAddress);
					Thread.sleep(1000 * 30);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Created with no looper argument while the Application is built on the main thread, so
	 * handleMessage runs there. Any exception from the listener is dropped.
	 */
	Handler han_mess = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				mBtnCallListener.transfermsg("Mess");
			} catch (Exception e) {

			}
		}
	};
	
	/*
	 * 发送指令
	 */
	public void Writblu(String s) {
		// The pair is {function, value}. For example, "二级" gives {5, 2}. A command that matches no
		// branch is still written as {0, 0}. Nothing is sent unless ble_state equals the connected
		// text; otherwise the state text is shown.
		int i[] = new int[2];
		if (setbluetooth.ble_state.equals("连接成功")) {
			if (s.equals("开锁")) {
				i[0] = 1;
				i[1] = 1;
			}
			if (s.equals("上锁")) {
				i[0] = 1;
				i[1] = 0;
			}
			if (s.equals("开后背箱")) {
				i[0] = 2;
				i[1] = 1;
			}
			if (s.equals("关后备箱")) {
				i[0] = 2;
				i[1] = 0;
			} 
			if (s.equals("开喇叭")) {
				i[0] = 3;
				i[1] = 1;
			}
			if (s.equals("关喇叭")) {
				i[0] = 3;
				i[1] = 0;
			}
			if (s.equals("一键启动")) {
				i[0] = 4;
				i[1] = 1;
			}
			if (s.equals("一键熄火")) {
				i[0] = 4;
				i[1] = 0;
			}
			if (s.equals("一键修复故障")) {
				i[0] = 6;
				i[1] = 0;
			}
			if (s.equals("寻车")) {
				i[0] = 7;
				i[1] = 0;
				Toast.makeText(Maincontext, setbluetooth.getrssi() + "",
						1000).show();
			}
			if (s.equals("关闭")) {
				i[0] = 5;
				i[1] = 0;
			}
			if (s.equals("一级")) {
				i[0] = 5;
				i[1] = 1;
			}
			if (s.equals("二级")) {
				i[0] = 5;
				i[1] = 2;
			}
			if (s.equals("三级")) {
				i[0] = 5;
				i[1] = 3;
			}
			if (s.equals("防抢")) {
				i[0] = 9;
				i[1] = 1;
			}
			if (s.equals("恢复出厂设置")) {
				i[0] = 10;
				i[1] = 0;
			}
			setbluetooth.Writblu(i);
		} else {
			Toast.makeText(Maincontext, setbluetooth.ble_state, 1000).show();
		}
	}
	
	
	public void rssi_in(Boolean in){
		
	}
	
	public void rssi_out(Boolean out){
		try {
			// Both flags on the connection get the same value.
			setbluetooth.rssi_out = out;
			setbluetooth.rssi_in = out;
		} catch (Exception e) {

		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// bluetooth

	BluetoothAdapter mBluetoothAdapter;

	@SuppressLint("NewApi")
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// The work moves to the UI thread, so SetBluetooth is created and the fields are
			// changed on the main thread.
			Mainactivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String a = device.getName();
					if (a != null) {						
						// The device must have a name, the stored address and a signal above -90
						// dBm. For example, -85 passes and -95 is ignored.
						if (device.getAddress().equals(DeviceAddress) && rssi > -90) {
							Log.e("add", "--------app  自动--------------");
							byte temp[] = new byte[6];
							// Copies scan-record bytes 31..36 (six bytes) and compares them with a
							// six-character literal. Only a match starts a connection.
							for (int i = 31; i < 37; i++) {
								temp[i - 31] = scanRecord[i];
							}
							String yy = new String(temp);
							if (yy.equals("******")) {
								try {
									Log.e("abc", DeviceAddress);
									// Any existing connection is closed before it is replaced.
									// set_parameter then pushes the stored wheel settings to the
									// new one.
									if (setbluetooth != null) {
										setbluetooth.del();
									}
									setbluetooth = new SetBluetooth(Maincontext,
											Mainactivity, DeviceAddress,
											mBtnCallListener, mBtnDiagnosis,mBtnSetting,mBtnMain);
									set_parameter();
								} catch (Exception e) {

								}
							}
						}
					}
				}
			});
		}
	};

	/*
	 * 循环连接
	 */
	Runnable runconnect = new Runnable() {
		@Override
		public void run() {
			// Each cycle starts a scan, waits 3 s and stops it, so the device is looked for almost
			// all the time.
			while (isdel == false) {
				scanLeDevice(true);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scanLeDevice(false);
			}
		}
	};

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/*
	 * 自动连接 扫描方法 传入 true 开始扫描 false 停止扫描
	 */
	@SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The delayed stop clears mScanning and refreshes the options menu of the activity
			// that was passed in.
			mHandler.postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Mainactivity.invalidateOptionsMenu();
				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		Mainactivity.invalidateOptionsMenu();
	}

	/*
	 * 自动设置
	 */
	public void set_parameter() {
		try {
			// Position 7 means a custom wheel size read from "wheel_other", with a default of 10.
			// For example, wheel=1, vase=2, angle=1 sends 18, 60, 120. Any exception, such as a
			// missing connection, is swallowed.
			if (sp.getInt("wheel", 0) != 7) {
				setbluetooth.set_parameter(wheel[sp.getInt("wheel", 0)],
						vase[sp.getInt("vase", 0)], angle[sp.getInt("angle", 0)]);
			} else {
				setbluetooth.set_parameter(sp.getInt("wheel_other", 10),
						vase[sp.getInt("vase", 0)], angle[sp.getInt("angle", 0)]);
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public boolean stopService(Intent name) {
		// Only logs the call, then defers to the normal behaviour.
		Log.e("add", "--------app  stopService--------------");
		return super.stopService(name);
	}
}
