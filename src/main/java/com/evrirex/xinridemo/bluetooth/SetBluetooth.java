/*
 * Keeps a Bluetooth LE link to one device through a bound service and turns its broadcast events
 * into app state, alarms and commands. Once services are discovered, a timer sends the stored key
 * every second until the device answers "+SecKey_OK". The first data packet starts two threads.
 * One samples signal strength every 50 ms into a ten-slot ring. The other checks the ring's
 * average once a second and writes an on or off command when the average crosses a threshold.
 * Packets that begin with 255 are parsed into blu_data and passed to four listeners, and they
 * trigger alarm broadcasts, a new location fix and acc records. del() releases everything and
 * clears isrun, which ends both loops.
 */
package com.evrirex.xinridemo.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.DeviceDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SetBluetooth {
	
	/**
	 * Null until the service binds and again after del(); Writblu and getrssi() dereference it.
	 */
	private A_BluetoothLeService mBluetoothLeService=null;				//蓝牙服务
	public String ble_state="设备未连接";									//蓝牙连接状态显示
	String[] blu_data=new String[21];									//解析完成的串口数据
	
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;											//扫描周期的标记
	private Handler mHandler;			
	
	private static final long SCAN_PERIOD = 10000;						//扫描周期
	SharedPreferences preferences;
	int isrssi=0;														//当前信号强度
	int rssiIndex=0;													//信号强度集合下标
	/**
	 * Ring of the last ten samples. A slot left at 0 makes getrssi(int[]) return 0, so no command
	 * is sent until all ten slots hold negative readings.
	 */
	int[] rssi={0,0,0,0,0,0,0,0,0,0};										//信号强度采样
	
	/**
	 * Only del() clears it and nothing sets it back, so a released instance cannot restart its
	 * loops.
	 */
	Boolean isrun=true;													//线程运行标识
	Boolean isStart=false;												//是否开始控制线程
	Boolean isconnect=false;											//是否连接设备
	
	public Boolean rssi_in=true;										//靠近开关
	public Boolean rssi_out=true; 										//远离开关
	
	private BluExplain bluexplain;										//蓝牙数据解析
	IBtn.IBtnCallListener mBtnCallListener;									//回调接口
	IBtn.IBtnCallListener mBtnDiagnosis;
	IBtn.IBtnCallListener mBtnSetting;
	IBtn.IBtnCallListener mBtnMain;
	Context context;													//上下文
	Activity activity;
	String mDeviceAddress;												//蓝牙地址
	Thread controlThread,th_rssi;										//线程
	Urlserver url;														//获取网络请求服务器
	String deviceKey;													//数据密码
	String isacc;														//acc开关信息返回
	String isbind;														//解绑信息返回
	public MyLocationListenner myListener ;								//百度定位观察者 
	LocationClient mLocClient;											
	Double lat, lon;													//百度经纬度
	String blu_lock="-1";												//地理信息
	String blu_acc="0";													//acc标志
	int wheel=0;														//轮圈
	int angle=0;														//角度
	int vase=0;															//胎压
	/**
	 * Threshold used by the control loop is rssi_close_max - rssi_open; with rssi_open 5 it is
	 * -60.
	 */
	public int rssi_close_max = -55;
	public int rssi_open = 0;
	
	Timer start_timer=null;
	TimerTask start_task=null;
	//启动自动靠近靠远
	Runnable run = new Runnable() {
		@Override
		public void run() {
			while (isrun) {
				try {
					// Sends 0x08,0x01 when the average is above the threshold, blu_data[7] reads
					// "0", the ring is complete (average below 0) and rssi_in is on. Example:
					// threshold -55, average -50, state "0" gives 0x08,0x01. An average of 0 fails
					// both branches, since 0 < -55 is false.
					if (getrssi(rssi) > rssi_close_max - rssi_open&&!isboolean(blu_data[7])&&getrssi(rssi)<0&&rssi_in) {
						int[] i={0x08,0x01};									//车辆状态
						Writblu(i);
					} else if (getrssi(rssi) < rssi_close_max - rssi_open&&isboolean(blu_data[7])&&rssi_out) {
						int[] i={0x08,0x00};									//车辆状态
						Writblu(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	public int getrssi() {
		// Throws NullPointerException when the service is not bound; run_rssi catches it and
		// samples again.
		return mBluetoothLeService.getrssi();
	}
	  Runnable run_rssi = new Runnable() {
         @Override
         public void run() {
             while (isrun) {
                 try {
                	 isrssi=getrssi();
                	 // Writes at rssiIndex and wraps at 10, so the oldest sample is overwritten
                	 // first.
                	 rssi[rssiIndex++] = isrssi;
                     if (10==rssiIndex) {
                    	 rssiIndex = 0;
                     }
                 }catch (Exception e) {
                 	e.printStackTrace();
                 	}
                 try {
                     // At 50 ms per sample, the ten slots cover about half a second.
                     Thread.sleep(50);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }
             }
         } 

         };
	//数据接收
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private static IntentFilter makeGattUpdateIntentFilter() {
		// These action strings must match the ones the service broadcasts, or the receiver never
		// fires.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_A");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A");
		return intentFilter;
	}
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// connect() is called only here, so mDeviceAddress must be set before bindService; the
			// constructor does this.
			mBluetoothLeService = ((A_BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.initialize();
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	
	/**蓝牙数据接收**/
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	@Override
    public void onReceive(Context context, Intent intent) 
		{
			// Broadcasts that arrive before the service binds are ignored.
			if (mBluetoothLeService== null) {
				return ;
			}
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_A".equals(action)) 
			{
				Log.d("test", "ACTION_GATT_CONNECTED");
				
				ble_state="未发现蓝牙服务";
				
				// The UI is told "disconnect" here and after service discovery; it gets "connect"
				// only on the first data packet.
				context.sendBroadcast(new Intent("disconnect"));
			} 
			else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A".equals(action)) 
			{
				Log.d("test", "ACTION_GATT_DISCONNECTED");
				// Unregisters this receiver and unbinds, so the instance stops handling events
				// after the first disconnect.
				del();
				if(ble_state.equals("连接成功")){
					Toast.makeText(context, "断开连接", 1000).show();
					context.sendBroadcast(new Intent("disconnect"));
				}
					
				ble_state="设备未连接";
			} 
			else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A".equals(action)) 
			{
				Log.d("test", "ACTION_GATT_SERVICES_DISCOVERED");	
				mBluetoothLeService.getSupportedGattServices();					//获取蓝牙服务
				mBluetoothLeService.enableLostNoti();							//订阅输出通知
				// Starts the repeating key write that is stopped by "+SecKey_OK" or del().
				startTimer();
				ble_state="蓝牙验证未成功";
				context.sendBroadcast(new Intent("disconnect"));
			} 
			else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A".equals(action)) 
			{
				Log.d("test", "ACTION_DATA_AVAILABLE");
				//取得接收的数据
				
				if(!ble_state.equals("连接成功")){
					context.sendBroadcast(new Intent("connect"));			
					ble_state="连接成功";
					Toast.makeText(context, "连接成功", Toast.LENGTH_LONG).show();
				}
				
				if(new String(A_BluetoothLeService.data_data).equals("+SecKey_OK")){
					Log.d("abc", "+SecKey_OK");
					stopTimer();
				}
				// "+SecKey_Err" starts a background unbind for the stored phone number and this
				// address.
				if(new String(A_BluetoothLeService.data_data).equals("+SecKey_Err")){
					Log.e("收到错误，解除当前的绑定",  "+SecKey_Err");
					//单机+解绑
					new Thread(new runclose
							(preferences.getString("phone_number", ""), mDeviceAddress)).start();
				}
				// isStart is never reset, so each instance starts the two threads at most once.
				if(!isStart){
					isStart=true;
					controlThread = new Thread(run);
					controlThread.start();
					th_rssi= new Thread(run_rssi);
					th_rssi.start();
				}
				// Only frames whose first value is 255 are parsed and dispatched.
				if(A_BluetoothLeService.data_s[0]==255){										//数据开头检验
					blu_data=bluexplain.setdata(A_BluetoothLeService.data_s);
										//解析数据
					String s="";
					for(int i=0;i<A_BluetoothLeService.data_s.length;i++){
						// Builds a hex dump for the log; values 255 and 8 give "_ff_8".
						s=s+"_"+Integer.toHexString(A_BluetoothLeService.data_s[i]);
					}
					Log.e("abc", s);
					// Each alarm flag writes "bug" and broadcasts. If several flags are set in one
					// frame, the preference keeps the last text but every flag broadcasts.
					if(blu_data[21].equals("1")){
						preferences.edit().putString("bug", "震动报警").commit();
						context.sendBroadcast(new Intent("bug"));
					}
					if(blu_data[22].equals("1")){
						preferences.edit().putString("bug", "转轮报警").commit();
						context.sendBroadcast(new Intent("bug"));
					}
					if(blu_data[23].equals("1")){
						preferences.edit().putString("bug", "ACC报警").commit();
						context.sendBroadcast(new Intent("bug"));
					}
					// All four listeners must be non-null, or dispatch stops at the first null
					// one.
					mBtnCallListener.transfermsg(blu_data);
					mBtnDiagnosis.transfermsg(blu_data);
					mBtnSetting.transfermsg(blu_data);
					mBtnMain.transfermsg(blu_data);
					// Index 7 drives location restarts. Index 11 (acc) and index 2 (speed) drive
					// acc records.
					setaddress(blu_data[7]);
					setacc(blu_data[11],blu_data[2]);
				}
			}
		}	
	};
	/**
	 * 地理编码变化时重新启动百度定位
	 * @param address 框架的地理编码
	 */
	public void setaddress(String address){
		// blu_lock starts as "-1", so the first frame always restarts location. The listener stops
		// the client after one fix, so each change yields one stored position.
		if(!address.equals(blu_lock)){
		mLocClient.start();
		blu_lock=address ;
		}
	}
	/**
	 * An "on" record is sent only when acc is "1", speed is not "0" and acc differs from blu_acc.
	 * An "off" record needs acc "0" and speed "0". Example: acc "1", speed "12", blu_acc "0" sets
	 * blu_acc to "1" and posts once; later identical frames send nothing.
	 */
	public void setacc(String acc,String speed){
		try {
			// Blocks the calling thread for 10 ms before comparing.
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if(acc.equals("1")){
			if(!speed.equals("0")&&!acc.equals(blu_acc)){
				blu_acc=acc;
				new Thread(run_acc).start();
				Log.e("tag", "一键启动开关一键启动开关一键启动开关一键启动开关 1 "+blu_acc);
			}		
		}else if(acc.equals("0")&&speed.equals("0")&&!acc.equals(blu_acc)) {
			blu_acc=acc;
			new Thread(run_acc).start();
			Log.e("tag", "一键启动开关一键启动开关一键启动开关一键启动开关 0  "+blu_acc);
		}
	}
	Runnable run_acc=new Runnable() {
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			Date time = new Date();
			SimpleDateFormat d=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Network call on a worker thread; the reply text is shown by accHandler.
			isacc=Urlserver.OpenCarRecord(preferences.getString("phone_number", ""), d.format(time), blu_acc, mDeviceAddress, context);
			accHandler.sendMessage(new Message());
		}
	};
	Handler accHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// An empty reply shows no toast.
			if(!isacc.equals("")){
				Toast.makeText(context, isacc+"  "+blu_acc, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * 初始化蓝牙服务连接与百度定位
	 */
	public SetBluetooth(Context context,Activity activity,String mDeviceAddress,IBtn.IBtnCallListener mBtnCallListener,
			IBtn.IBtnCallListener mBtnDiagnosis,IBtn.IBtnCallListener mBtnSetting,IBtn.IBtnCallListener mBtnMain) {
		final BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);	//设置蓝牙适配器
		this.mBluetoothAdapter = mBluetoothManager.getAdapter();
		this.mHandler = new Handler();
		preferences=context.getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
		// Both proximity switches come from the single "rssi" preference.
		this.rssi_out=preferences.getString("rssi", "true").equals("true")?true:false;
		this.rssi_in=preferences.getString("rssi", "true").equals("true")?true:false;
		this.rssi_open = preferences.getInt("rssi_open_num", 0);
		
		this.bluexplain=new BluExplain();
		// Not exported: only this app's own service broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		else context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		this.mBtnCallListener=mBtnCallListener;
		this.mBtnDiagnosis=mBtnDiagnosis;
		this.mBtnSetting=mBtnSetting;
		this.mBtnMain=mBtnMain;
		this.context=context;
		this.activity=activity;
		this.mDeviceAddress=mDeviceAddress;
		url=new Urlserver();
		final Intent gattServiceIntent = new Intent(context,A_BluetoothLeService.class);
		// Binding triggers onServiceConnected, which connects to mDeviceAddress.
		context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);	//创建服务
		
		mLocClient = new LocationClient(context.getApplicationContext());
		myListener = new MyLocationListenner();			//从客户端接收位置通知，并返回当前位置
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); 						//打开gps
		option.setCoorType("bd09ll"); 					//设置坐标类型
		// The interval matters little, because the listener stops the client after the first fix.
		option.setScanSpan(1000);						//设置定位请求间隔
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	/**
	 * 百度定位获取经纬度
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLocClient.stop();						//关闭定位
				// Latitude and longitude are saved as strings under "lat" and "lon".
				lat = location.getLatitude();
				lon = location.getLongitude();
				SharedPreferences.Editor ed=preferences.edit();
				ed.putString("lat", ""+lat );
				ed.putString("lon", ""+lon );
				ed.commit();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * 设置轮圈、胎压、角度参数
	 */
	public void set_parameter(int wheel,int vase,int angle){
		// These values are packed into every frame that Writblu sends.
		this.wheel=wheel;
		this.angle=angle;
		this.vase=vase;
	}
	/**
	 * 断开蓝牙以及释放资源
	 */
	public void del(){
		// Any exception skips the remaining release steps, but the key timer is stopped and isrun
		// is still cleared.
		stopTimer();
		try {
			if (mBluetoothLeService != null)
				mBluetoothLeService.disconnect();
			context.unregisterReceiver(mGattUpdateReceiver);
			context.unbindService(mServiceConnection);
			mBluetoothLeService=null;
		} catch (Exception e) {
			
		}
		isrun=false;
	}
	/**
	 * 数据输出
	 * @param a
	 */
	public void Writblu(int[] a) {
		// bluexplain.writ combines the command with wheel, vase and angle into the bytes to write.
		mBluetoothLeService.LostWriteData(bluexplain.writ(a,wheel,vase,angle));
	}
	
	/**
	 * 给设备发送密码
	 */
	private void startTimer(){
		// Cancels any earlier timer so that a repeated service discovery leaves only one timer
		// running.
		stopTimer();
		if (start_timer == null) {
			start_timer = new Timer();
		}
		if (start_task == null) {
			start_task = new TimerTask() {
				@Override
				public void run() {
					try {
						// Looks up the row by address and phone number; column 2 holds the key as
						// six colon-separated decimal numbers.
						Cursor cu_device=DeviceDB.queryStudentbyPhone(context, mDeviceAddress, preferences.getString("phone_number", ""));
						if(cu_device!=null){
							cu_device.moveToNext();
						deviceKey=cu_device.getString(2);
							String[] g=deviceKey.split(":");
							byte[] data=new byte[16];
						byte[] data2=new byte[6];
						for(int i=0;i<data2.length;i++){
							// Each number is narrowed to a byte; "200" becomes -56, which keeps
							// the bit pattern 0xC8.
							data2[i]=(byte) Integer.parseInt(g[i]);
						}
							byte[] data1 = "AT+SecKey=".getBytes();
							// Packet layout is 10 bytes of "AT+SecKey=" followed by 6 key bytes,
							// 16 in all; key "1:2:3:4:5:6" fills indexes 10 to 15 with 01 to 06.
							System.arraycopy(data1, 0, data, 0, 10);
							System.arraycopy(data2, 0, data, 10, 6);
							String s=new String(data1);
							for(int i=10;i<data.length;i++){
								s=s+String.format("%02X", data[i])+"-";
							}
							mBluetoothLeService.LostWriteData(data);
							
						}
						// Failures are swallowed and the task tries again on the next tick.
						cu_device.close();	
					} catch (Exception e) {
					}
				}
			};
		}
		if (start_timer != null && start_task != null){
			try {
				// First write after 500 ms, then every 1000 ms until stopTimer.
				start_timer.schedule(start_task, 500, 1000);
			} catch (Exception e) {
			}
		}
	}
	private void stopTimer(){
		if (start_timer != null) {
			start_timer.cancel();
			start_timer = null;
		}
		if (start_task != null) {
			start_task.cancel();
			start_task = null;
		}
	}
	/**
	 * Returns 0 if any sample is 0 or more, else the sum divided by 10 with truncation. Example:
	 * five -60 and five -61 sum to -605 and give -60.
	 */
	public int getrssi(int[] is){
		int s=0;
		for(int i=0;i<is.length;i++){
			if(is[i]>=0){
				return 0;}
			s=s+is[i];
		}
		return s/10;
	}
	class runclose implements Runnable {
		/**
		 * When the reply is "取消绑定设备成功", clears the stored "mAddressxinri" and deletes the device
		 * row for this address and phone.
		 */
		Handler han=new Handler(){
			public void handleMessage(Message msg) {
				if(!isbind.equals(""))
						Toast.makeText(activity, isbind+"", Toast.LENGTH_LONG).show();
				if(isbind.equals("取消绑定设备成功")){
					preferences.edit().putString("mAddressxinri", "").commit();
					DeviceDB.delstu(activity, eq_code,mobile_num);
					Toast.makeText(activity, "SecKey_Err   解除成功", 1000).show();
				}
			}
		};
		String mobile_num;
		String eq_code;
		public runclose(String mobile_num, String eq_code) {
			super();
			this.mobile_num = mobile_num;
			this.eq_code = eq_code;
		}

		@Override
		public void run() {
			// Network call runs on the worker thread; han shows the result on the thread that
			// created runclose.
			isbind=url.closeCarConnection(mobile_num, eq_code, "", activity);
			han.sendMessage(new Message());
		}
	}
	/**
	 * 字符串为"0"时返回 false，否则返回 true
	 * @param a
	 * @return
	 */
	public Boolean isboolean(String a){
		// Every string other than "0", including "", yields true.
		return a.equals("0")?false:true;
	}
}
