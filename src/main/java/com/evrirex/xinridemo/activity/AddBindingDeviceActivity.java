/*
 * Scans for nearby Bluetooth LE devices named Voiture, lists each new one as a tappable row, and
 * binds the chosen one to the user's account. setso clears the saved address and starts a
 * one-second scan, a spinning scan button and a 15-second countdown thread; scan results are
 * handled on the UI thread and add rows. Tapping a row binds the LE service and asks the device
 * for its security key over GATT. When the reply matches the key carried in the scan record, the
 * key is sent with the saved phone number to the server on a background thread, and han_url then
 * keeps or clears the saved address in the share_xinri preferences.
 */
package com.evrirex.xinridemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.MainActivity;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.bluetooth.A_BluetoothLeService;
import com.evrirex.xinridemo.server.Urlserver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddBindingDeviceActivity extends Activity implements View.OnClickListener {
    ImageButton ivBtnBack;
    Button ivbtn_scanning;

    TextView tv_scanning;
    LinearLayout linearLayout;
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    private BluetoothAdapter mBluetoothAdapter;
    private A_BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;
    private String mDeviceName;
    private Handler mHandler;
    /**
     * Length of each LE scan in milliseconds; scanLeDevice posts the stop this long after
     * starting, so a scan lasts about one second while the on-screen countdown runs for fifteen.
     */
    private static final long SCAN_PERIOD = 1000;

    SharedPreferences sp;
    private ArrayList<String> blumac;
    Thread thread;
    /**
     * Shared by the countdown thread, which decrements it once a second, and the UI thread, which
     * sets it to 15 in setso or to 0 when a row is tapped to end the countdown early.
     */
    int secondsRemaining = 0;
    private String receivedData = "";
    private String expectedData = "";
    /**
     * The six key bytes taken from the chosen device's scan record; the device's reply to the key
     * query must equal "+SecKey=" followed by these bytes.
     */
    byte[] data_end;
    private SetApplication app;
    private String code;
    Urlserver url;
    private String intext;
    private Dialog wait_dialog;

    /**
     * The receiver and service are registered only after a row is tapped, and the back key in the
     * wait dialog may already have released them, so these calls sit in a try whose failure is
     * ignored.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mGattUpdateReceiver);
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        } catch (Exception e) {

        }
    }

    /**
     * 显示等待对话框
     */
    public void showWaitDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (wait_dialog == null) {
            LayoutInflater li = LayoutInflater.from(AddBindingDeviceActivity.this);
            View layout = li.inflate(R.layout.wait_dialog, null);
            wait_dialog = new Dialog(AddBindingDeviceActivity.this, R.style.WarmRemindDialog);
            wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wait_dialog.setContentView(layout);
            wait_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back while waiting releases the receiver and service and aborts the pending
                    // server request; returning false leaves the key to the dialog's own back
                    // handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && wait_dialog.isShowing()) {
                        try {
                            unregisterReceiver(mGattUpdateReceiver);
                            unbindService(mServiceConnection);
                            mBluetoothLeService = null;
                            url.request.abort();
                        } catch (Exception e) {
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

    /**
     * Runs on its own thread and hands connectCar's reply to han_url through the url_data field
     * and an empty message.
     */
    Runnable run_url = new Runnable() {
        @Override
        public void run() {
            url_data = url.connectCar(sp.getString("phone_number", ""), mDeviceAddress, code, mDeviceName, AddBindingDeviceActivity.this);
            han_url.sendMessage(new Message());
        }
    };
    /**
     * Each run of run_url overwrites this before han_url reads it.
     */
    private String url_data = "错误";

    @SuppressLint("HandlerLeak")
    Handler han_url = new Handler() {
        public void handleMessage(Message msg) {
            // Every reply closes the wait dialog and is shown as a toast as it came back; the
            // branches below compare it with exact server messages.
            wait_dialog.cancel();
            Toast.makeText(AddBindingDeviceActivity.this, url_data, 1000).show();


            // On a successful bind, the address is saved under both keys and IsFirstBind is set.
            // The login flow then opens MainActivity; otherwise the connection restarts on the new
            // address. Any other refusal leaves no address saved.
            if (url_data.equals("绑定设备成功")) {
                try {
                    unregisterReceiver(mGattUpdateReceiver);
                    unbindService(mServiceConnection);
                    mBluetoothLeService = null;
                } catch (Exception e) {

                }

                Log.e("addbind", "===addbind===mDeviceAddress=" + mDeviceAddress + "==app=" + app.DeviceAddress);
                // Releases the application's current link before the new address is saved, if an
                // address is set there.
                if (!(app.DeviceAddress == null)) {
                    app.dleblu();

                }
                sp.edit().putString("mAddressxinriname",
                        mDeviceAddress).commit();
                sp.edit().putString("mAddressxinri", mDeviceAddress)
                        .commit();
                sp.edit().putBoolean("IsFirstBind", true).commit();
                if (intext.equals("login")) {
                    Intent intent_main = new Intent(
                            AddBindingDeviceActivity.this, MainActivity.class);
                    intent_main
                            .putExtra("mDeviceAddress", mDeviceAddress);
                    intent_main.putExtra("IsAuthorLogin", "no");
                    startActivity(intent_main);
                } else {
                    app.dleblu();
                    app.startblu(mDeviceAddress);
                }
                finish();
            } else if (url_data.equals("网络无法连接，请检查网络设置")) {
                try {
                    unregisterReceiver(mGattUpdateReceiver);
                    unbindService(mServiceConnection);
                    mBluetoothLeService = null;
                } catch (Exception e) {

                }
            } else {

                try {
                    // Not bound: the address is left cleared, as this screen keeps it until a bind.
                    app.dleblu();
                    app.startblu("");
                    sp.edit().putString("mAddressxinriname",
                            "").commit();
                    sp.edit().putString("mAddressxinri", "")
                            .commit();
                    finish();
                } catch (Exception e) {

                }
            }
        }

        ;
    };


    /**
     * Once bound, the service is initialized and told to connect to the tapped address; the GATT
     * broadcasts that follow drive the key exchange in mGattUpdateReceiver.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((A_BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Steps through the key exchange: a connect is only logged, a disconnect reconnects to the
     * same address, service discovery enables notifications and queues the key query, and incoming
     * data is checked against the scanned key.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED_A".equals(action)) {
                Log.d("test", "ACTION_GATT_CONNECTED");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A".equals(action)) {
                Log.d("test", "ACTION_GATT_DISCONNECTED");
                mBluetoothLeService.connect(mDeviceAddress);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A".equals(action)) {
                Log.d("test", "ACTION_GATT_SERVICES_DISCOVERED");
                mBluetoothLeService.getSupportedGattServices();
                mBluetoothLeService.enableLostNoti();

                // The query is written 500 ms after discovery, on a one-shot Timer thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();// 只写一次，写完结束这个 Timer 的线程
                        byte[] data1 = "AT+SecKey?".getBytes();
                        Log.e("addbind", "=======data1====" + data1);
                        mBluetoothLeService.LostWriteData(data1);
                    }
                }, 500);

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A".equals(action)) {
                Log.d("test", "ACTION_DATA_AVAILABLE");
                // The reply is read as a string from the service's static data_data buffer.
                receivedData = new String(A_BluetoothLeService.data_data);
                expectedData = "+SecKey=" + new String(data_end);
                if (receivedData.equals(expectedData) && (!receivedData.equals(""))) {
                    // Masks each key byte to 0–255 and joins them with colons, e.g. bytes 0x12,
                    // 0xAB, 0x00, 0x01, 0xFF, 0x7F give "18:171:0:1:255:127"; without the mask
                    // 0xAB would print as -85.
                    int i[] = {data_end[0] & 0xff, data_end[1] & 0xff, data_end[2] & 0xff, data_end[3] & 0xff, data_end[4] & 0xff, data_end[5] & 0xff};
                    code = i[0] + ":" + i[1] + ":" + i[2] + ":" + i[3] + ":" + i[4] + ":" + i[5];
                    // The server call runs on a new thread each time a matching reply arrives.
                    new Thread(run_url).start();
                }
            }
        }
    };

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Hops to the UI thread, so blumac and the row list are changed only there.
            AddBindingDeviceActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Boolean isnew = true;
                    String a = device.getName();
                    Log.e("aaa", "设备" + a);
                    // Only devices named exactly Voiture are considered, and an address already in
                    // blumac is skipped, so each device gets one row until setso clears the list.
                    if (a != null && a.length() > 0 && a.equals("Voiture")) {
                        Log.e("aaa", "blumac.size()  " + blumac.size());
                        for (int i = 0; i < blumac.size(); i++) {
                            if (device.getAddress().equals(blumac.get(i))) {

                                isnew = false;
                            }
                        }
                        if (isnew) {
                            // Copies scan record bytes 31 to 36 as the device's six key bytes; a
                            // device whose key equals six asterisks is not listed.
                            byte b[] = new byte[6];
                            for (int i = 31; i < 37; i++) {
                                b[i - 31] = scanRecord[i];
                            }
                            String bb = new String(b);
                            if (!bb.equals("******")) {
                                Log.e("aaa", "************************" + device.getAddress());
                                blumac.add(device.getAddress());
                                // Set false when a device is listed; setso sets it back to true.
                                app.isdel = false;
                                adddevice(device.getName(), device.getAddress(), b);

                            }
                        }


                    }
                }
            });
        }
    };

    /**
     * Countdown loop: posts a tick to han and decrements the count once a second until it reaches
     * 0, then stops the scan and signals clearhan.
     */
    Runnable run = new Runnable() {
        public void run() {
            while (secondsRemaining > 0) {
                han.sendMessage(new Message());
                secondsRemaining--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            scanLeDevice(false);
            clearhan.sendMessage(new Message());
        }
    };
    @SuppressLint("HandlerLeak")
    Handler han = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Pads one-digit values with two leading spaces, e.g. 9 shows as "  9" and 12 as "12".
            if (secondsRemaining < 10) {
                tv_scanning.setText("  " + secondsRemaining);
            } else {
                tv_scanning.setText(secondsRemaining + "");
            }
            ;
        }
    };

    Handler clearhan = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ivbtn_scanning.clearAnimation();
            // A finished Thread cannot be started again, so a fresh one is prepared for the next
            // setso.
            thread = new Thread(run);

        }
    };

    @SuppressLint({"HandlerLeak", "ShowToast"})
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED_A");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_A");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_A");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_A");

        return intentFilter;
    }

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
        setContentView(R.layout.add_binding_device_layout);
        ivbtn_scanning = (Button) findViewById(R.id.ivbtn_scanning);
        ivbtn_scanning.setOnClickListener(this);
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(this);
        findViewById(R.id.ivBtncon).setOnClickListener(this);
        tv_scanning = (TextView) findViewById(R.id.tv_scanning);
        linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mHandler = new Handler();
        // Created unstarted; setso starts it.
        thread = new Thread(run);
        app = ((SetApplication) getApplication());
        // Releases the application's existing device link before scanning.
        app.dleblu();
        blumac = new ArrayList<String>();
        // The "add" extra must be present; "login" hides the back button and changes the back key
        // and the handling of a successful bind.
        intext = getIntent().getStringExtra("add");
        if (intext.equals("login")) {
            ivBtnBack.setVisibility(View.GONE);
        }
        setso();
        url = new Urlserver();
    }

    /**
     * Starts a new scan session: resets the countdown to 15 s, clears the rows and known
     * addresses, and clears the saved address until a bind succeeds.
     */
    public void setso() {
        secondsRemaining = 15;
        linearLayout.removeAllViews();
        blumac.clear();
        // If the countdown thread is still running, start throws and the error is ignored; the
        // reset to 15 then just extends the running countdown.
        try {
            thread.start();
        } catch (Exception e) {
        }
        // Stops any scan still using the same callback before a new one starts.
        scanLeDevice(false);
        app.isdel = true;
        sp.edit().putString("mAddressxinri", "")
                .commit();

        scanLeDevice(true);
        RotateAnimation rotate1 = new RotateAnimation(
                0f,
                359f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // Spins the scan button every 500 ms until clearhan clears the animation at the end of the
        // countdown.
        rotate1.setRepeatCount(Animation.INFINITE);
        rotate1.setDuration(500);
        ivbtn_scanning.startAnimation(rotate1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBtnBack:
                finish();
                break;
            case R.id.ivbtn_scanning:
                setso();
                break;
            case R.id.ivBtncon:
                Intent intro = new Intent(this, IntroductionSeaechActivity.class);
                startActivity(intro);
                break;
            default:
                break;
        }
    }

    /**
     * Adds one row showing the device address; tapping it starts the bind for that device.
     */
    public void adddevice(final String name, final String add, final byte[] data_s) {
        LayoutInflater li = LayoutInflater.from(AddBindingDeviceActivity.this);
        LinearLayout lin = (LinearLayout) li.inflate(R.layout.add_binding_device_layout_device, null);
        TextView text = (TextView) lin.findViewById(R.id.textView1);
        text.setText(add);
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitDialog();
                Intent gattServiceIntent = new Intent(AddBindingDeviceActivity.this, A_BluetoothLeService.class);
                // Binding may create the service; the receiver is registered here so the GATT
                // broadcasts reach mGattUpdateReceiver.
                bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                // Not exported: only this app's own service broadcasts reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                else registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
                mDeviceAddress = add;
                Log.e("tag", "---------点击设备--add-------" + add);
                // Saves the address and name before the bind result arrives; han_url later keeps
                // or clears them.
                sp.edit().putString("mAddressxinri", add).commit();
                sp.edit().putBoolean("isFirstInto", true).commit();
                sp.edit().putString("mAddressxinriname", name)
                        .commit();
                app.DeviceAddress = add;
                mDeviceName = name;
                data_end = data_s;
                // Ends the countdown, which stops the scan and the spinning button.
                secondsRemaining = 0;
            }
        });
        linearLayout.addView(lin);
    }


    @SuppressLint("NewApi")
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The delayed stop uses the same callback, so the scan ends SCAN_PERIOD ms after it
            // starts even if nothing else stops it.
            mHandler.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the login flow, back opens LoginActivity before closing; otherwise it only closes
        // this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (intext.equals("login")) {
                Intent i = new Intent(AddBindingDeviceActivity.this, LoginActivity.class);
                startActivity(i);
                AddBindingDeviceActivity.this.finish();
            } else {
                AddBindingDeviceActivity.this.finish();
            }

        }
        return false;
    }

}
