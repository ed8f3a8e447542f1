/*
 * Drives a vehicle control screen. It builds a panel of lock, speaker, start, find-car and trunk
 * controls plus an automatic-mode toggle, sends the chosen command strings to the Bluetooth link
 * through SetApplication.Writblu, and redraws the panel from status arrays the link pushes into
 * transfermsg. A drop-down lists the user's own and authorised devices from StudentDB and
 * DeviceDB. Picking one saves its address and name in the "share_xinri" preferences and restarts
 * the Bluetooth connection to it. onCreateView must run before the other methods, since it sets
 * context, app, sp and every view they use.
 */
package com.evrirex.xinridemo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.MainActivity;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.ShareAddressActivity;
import com.evrirex.xinridemo.activity.AddBindingDeviceActivity;
import com.evrirex.xinridemo.activity.MyInfoActivity;
import com.evrirex.xinridemo.activity.SwitchRecordActivity;
import com.evrirex.xinridemo.bluetooth.IBtn;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.MessageDB;
import com.evrirex.xinridemo.sql.StudentDB;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IBtn.IBtnCallListener so the Bluetooth layer can push connection events and status
 * frames into the two transfermsg overloads; every panel click is routed through this class's own
 * onClick.
 */
@SuppressLint("ShowToast")
public class ControlFragment extends Fragment implements View.OnClickListener,
		IBtn.IBtnCallListener {
	/**
	 * Static, so one connection icon reference is shared by all instances of this fragment; each
	 * onCreateView rebinds it to the newly inflated panel.
	 */
	static ImageView image_connect;
	private TextView tv_speed, tv_distance, tv_voltage, tv_zon, tv_surplus_ele;
	Activity activity;
	Context context;
	ImageView iv_battery;
	ToggleButton togglebtn_out;
	private RelativeLayout rel, rel_z, rel_scr;
	LinearLayout lin_lb, lin_xz;
	private SetApplication app;
	private TextView tv_choose;
	SharedPreferences sp;
	private IWXAPI api;
	/**
	 * Every row added by setlin, kept so a click on one row can reset all rows to white before
	 * highlighting itself.
	 */
	private ArrayList<RelativeLayout> mrel;
	/**
	 * Device codes split from a "@@"-joined database column in SetLinChoose; filled first with the
	 * own-device list and then overwritten with the authorised list.
	 */
	String[] device;
	private CheckBox roundLock, Mute, StartDevice, LookCar, TailBox,
			round_lock_under;
	private RelativeLayout rel_connect;
	ImageView image_left_connect;
	private TextView text_yy;
	LinearLayout lyAddDevice;
	ImageView ivbtn_info;
	EditText edit;
	Dialog upDeviceNameDialog;
	/**
	 * Result of the name update request, written by runsetname on its worker thread and read after
	 * hansetname is called.
	 */
	String isenter;
	Urlserver url;
	Dialog wait_dialog;
	int count = 0;
	boolean isExit = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Any exception from the application's write, such as when no link is open, is caught and
	 * shown as a toast asking the user to connect first, so click handlers never crash on a send.
	 */
	public void Writblu(String data) {
		try {
			app.Writblu(data);
		} catch (Exception e) {
			Toast.makeText(context, "请先连接设备", 1000).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Messages queried with "0" choose the envelope icon: any returned row shows envelope_new,
		// none shows the plain envelope.
		Cursor cu = MessageDB.queryStudent(context, "0");
		if (cu.getCount() > 0) {
			ivbtn_info.setImageResource(R.drawable.envelope_new);
		} else {
			ivbtn_info.setImageResource(R.drawable.envelope);
		}
		cu.close();
		try {
			// When ble_state matches the success text, both connection icons show connected.
			// Otherwise the icon shows off if no address is saved, or runs the animated drawable
			// if one is; the catch absorbs failures such as a null setbluetooth.
			if (app.setbluetooth.ble_state.equals("连接成功")) {
				image_connect.setImageResource(R.drawable.connect);
				image_left_connect.setImageResource(R.drawable.contect_l);
			} else {
				if (TextUtils.isEmpty(sp.getString("mAddressxinri", "")
						.toString())) {
					image_connect.setImageResource(R.drawable.connect_off);
				} else {
					image_connect.setImageResource(R.anim.blue_contect_anim);
					((Animatable) image_connect.getDrawable()).start();
				}
				image_left_connect.setImageResource(R.drawable.contect_hui);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("tag",
				"-------mac----"
						+ sp.getString("mAddressxinri", "").toString()
						+ " name" + " "
						+ sp.getString("mAddressxinriname", "")
						+ sp.getBoolean("isFirstInto", true));
		// isFirstInto gates one-time work on the first resume: the rename dialog when IsFirstBind
		// is set (then cleared), and for an authorised login a notice showing DeviceInfo[4] and
		// the saved name. Both flags default to true when absent and are committed false here.
		if (sp.getBoolean("isFirstInto", true)) {

			if (sp.getBoolean("IsFirstBind", true)) {

				showFirstUpDeviceNameDialog(sp.getString("mAddressxinri", "")
						.toString(), sp.getString("mAddressxinriname", ""));

				sp.edit().putBoolean("IsFirstBind", false).commit();

			}

			if (MainActivity.IsAuthorLogin.equals("yes")) {
				Log.e("tag",
						"device " + app.DeviceInfo[0] + " " + app.DeviceInfo[1]
								+ " " + app.DeviceInfo[2] + " "
								+ app.DeviceInfo[3] + " " + app.DeviceInfo[4]);
				ShowAuthWarmDialog(app.DeviceInfo[4],
						sp.getString("mAddressxinriname", ""));

			}
			sp.edit().putBoolean("isFirstInto", false).commit();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Recreated on each view creation, so row references from an earlier view are dropped.
		mrel = new ArrayList<RelativeLayout>();
		// The application context is used for preferences, databases and toasts; the activity is
		// kept separately for runOnUiThread.
		context = getActivity().getApplicationContext();
		activity = getActivity();
		app = (SetApplication) activity.getApplication();
		sp = context.getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
		url = new Urlserver();
		View layout = inflater.inflate(R.layout.fragment_control, null);

		// The control panel is inflated as its own view and later added centred into rel_z, so its
		// controls are looked up on rel rather than on layout.
		rel = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.kzt_bt, null);

		iv_battery = (ImageView) layout.findViewById(R.id.iv_battery);
		ivbtn_info = (ImageView) layout.findViewById(R.id.ivbtn_info);
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		layout.findViewById(R.id.ivbtn_info).setOnClickListener(this);
		tv_speed = (TextView) layout.findViewById(R.id.tv_speed);
		tv_distance = (TextView) layout.findViewById(R.id.tv_distance);
		tv_voltage = (TextView) layout.findViewById(R.id.tv_voltage);
		tv_zon = (TextView) layout.findViewById(R.id.tv_zon);
		tv_surplus_ele = (TextView) layout.findViewById(R.id.tv_surplus_ele);
		rel_z = (RelativeLayout) layout.findViewById(R.id.rel);

		lin_xz = (LinearLayout) layout.findViewById(R.id.lin_xz);
		lin_xz.setOnClickListener(this);

		lin_lb = (LinearLayout) layout.findViewById(R.id.lin_lb);

		rel_scr = (RelativeLayout) layout.findViewById(R.id.rel_scr);
		rel_scr.setOnClickListener(this);
		lyAddDevice = (LinearLayout) layout.findViewById(R.id.lyAddDevice);
		lyAddDevice.setOnClickListener(this);

		tv_choose = (TextView) layout.findViewById(R.id.tv_choose);
		tv_choose.setText(sp.getString("mAddressxinriname", "").toString());

		image_connect = (ImageView) rel.findViewById(R.id.image_connect);
		image_left_connect = (ImageView) rel
				.findViewById(R.id.image_left_connect);
		rel_connect = (RelativeLayout) rel.findViewById(R.id.rel_connect);
		// Same connection-icon logic as onResume, except that failures here are ignored without
		// logging.
		try {
			if (app.setbluetooth.ble_state.equals("连接成功")) {
				image_connect.setImageResource(R.drawable.connect);
				image_left_connect.setImageResource(R.drawable.contect_l);
			} else {
				if (TextUtils.isEmpty(sp.getString("mAddressxinri", "")
						.toString())) {
					image_connect.setImageResource(R.drawable.connect_off);
				} else {
					image_connect.setImageResource(R.anim.blue_contect_anim);
					((Animatable) image_connect.getDrawable()).start();
				}
				image_left_connect.setImageResource(R.drawable.contect_hui);
			}
		} catch (Exception e) {

		}
		togglebtn_out = (ToggleButton) rel.findViewById(R.id.togglebtn_out);
		// The toggle state is stored as the text "true" or "false" under "rssi"; a missing value
		// counts as checked.
		togglebtn_out.setChecked(sp.getString("rssi", "true").equals("true"));
		roundLock = (CheckBox) rel.findViewById(R.id.round_lock);
		round_lock_under = (CheckBox) rel.findViewById(R.id.round_lock_under);
		round_lock_under.setOnClickListener(this);
		// The listener returns false, so the CheckBox still handles the touch and a tap still
		// toggles it and reaches onClick.
		round_lock_under.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (StartDevice.isChecked()) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// holding the lock button for two seconds while started sends the anti-theft command
						tExit = new Timer();
						tExit.schedule(new TimerTask() {
							@Override
							public void run() {
								// The command and its toasts run on the UI thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Rechecked because a status frame can uncheck StartDevice
										// during the 2000 ms wait.
										if (StartDevice.isChecked()) {
											Writblu("防抢");
										}
									}
								});
							}
						}, 2000);
						break;
					// Releasing (or a cancelled touch) within 2000 ms cancels the timer, so nothing
					// is sent. The catch covers tExit being null when the press began while the
					// device was not started.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						try {
							tExit.cancel();
							tExit = null;
						} catch (Exception e) {
						}

						break;
					}
				}
				return false;
			}
		});
		togglebtn_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the new state to app.rssi_out, persists it under "rssi", and sets a
				// provisional lock background; setview applies the full mapping when the next
				// status frame arrives.
				app.rssi_out(togglebtn_out.isChecked());
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("rssi", togglebtn_out.isChecked() + "");
				ed.commit();
				if (togglebtn_out.isChecked()) {
					roundLock.setBackgroundResource(R.drawable.lock_hui);
				} else {

					roundLock.setBackgroundResource(R.drawable.unlock);
				}
			}
		});
		Mute = (CheckBox) rel.findViewById(R.id.mute);
		Mute.setOnClickListener(this);
		StartDevice = (CheckBox) rel.findViewById(R.id.start_device);
		StartDevice.setOnClickListener(this);
		// Seeds the shared start flag from the checkbox; clicks and status frames keep it in step
		// afterwards.
		app.isStartDevice = StartDevice.isChecked();
		LookCar = (CheckBox) rel.findViewById(R.id.look_car);
		LookCar.setOnClickListener(this);
		TailBox = (CheckBox) rel.findViewById(R.id.tail_box);
		TailBox.setOnClickListener(this);
		text_yy = (TextView) rel.findViewById(R.id.text_yy);

		layout.findViewById(R.id.share_address).setOnClickListener(this);
		layout.findViewById(R.id.switch_record).setOnClickListener(this);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rel_z.addView(rel, lp1);
		SetLinChoose();
		// Relies on tv_surplus_ele holding integer text from the layout at this point; parseInt
		// throws NumberFormatException on anything else, and view creation then fails.
		setbattery(iv_battery,
				Integer.parseInt(tv_surplus_ele.getText().toString().trim()));
		return layout;
	}

	/**
	 * Rebuilds the device drop-down. It reads the student row for the saved phone number, splits
	 * column 9 (own devices) and column 10 (authorised devices) on "@@", and adds one row per code
	 * via setlin, using DeviceDB column 1 as the shown name.
	 */
	public void SetLinChoose() {
		lin_lb.removeAllViews();
		try {
			Cursor cu = StudentDB.queryStudent(context,
					sp.getString("phone_number", ""));
			cu.moveToNext();
			device = cu.getString(9).split("@@");
			cu.close();
			String dev = null;

			// Only adjacent duplicates are skipped, because each code is compared only with the
			// one before it: "A@@A@@B" adds rows for A and B, but "A@@B@@A" adds A twice.
			for (int i = 0; i < device.length; i++) {
				if (i > 0) {
					dev = device[i - 1];
				}
				if (!device[i].equals(dev)) {

					Cursor cu_device = DeviceDB.queryStudentbyPhone(context,
							device[i], sp.getString("phone_number", ""));
					cu_device.moveToNext();

					setlin(cu_device.getString(1), device[i], true, "我的设备");

					cu_device.close();
				}

			}

		} catch (Exception e) {

		}
		// The authorised list is read in its own try, so a failure in the own-device part (an
		// empty cursor, a null column) does not stop it; rows added before a failure stay.
		try {
			Cursor cu = StudentDB.queryStudent(context,
					sp.getString("phone_number", ""));
			cu.moveToNext();

			device = cu.getString(10).split("@@");
			cu.close();
			String dev = null;
			// An empty column splits to a single empty string, which this check treats as having
			// no authorised devices.
			if (!device[0].equals("")) {

				for (int i = 0; i < device.length; i++) {
					if (i > 0) {
						dev = device[i - 1];
					}
					if (!device[i].equals(dev)) {

						Cursor cu_device = DeviceDB.queryStudentbyPhone(
								context, device[i],
								sp.getString("phone_number", ""));
						cu_device.moveToNext();

						setlin(cu_device.getString(1), device[i], false, "授权设备");

						cu_device.close();
					}

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Level 0 shows the empty battery image; otherwise the level rounds up to the next tens step,
	 * so 35 fails <=30, matches <=40 and shows main_dc_40. Negative values take the <=10 image,
	 * and values over 100 leave the image unchanged. The image is always set on iv_battery.
	 */
	public void setbattery(ImageView view, int level) {
		if (level == 0) {
			iv_battery.setImageResource(R.drawable.battery);
			return;
		} else if (level <= 10) {
			iv_battery.setImageResource(R.drawable.main_dc_10);
			return;
		} else if (level <= 20) {
			iv_battery.setImageResource(R.drawable.main_dc_20);
			return;
		} else if (level <= 30) {
			iv_battery.setImageResource(R.drawable.main_dc_30);
			return;
		} else if (level <= 40) {
			iv_battery.setImageResource(R.drawable.main_dc_40);
			return;
		} else if (level <= 50) {
			iv_battery.setImageResource(R.drawable.main_dc_50);
			return;
		} else if (level <= 60) {
			iv_battery.setImageResource(R.drawable.main_dc_60);
			return;
		} else if (level <= 70) {
			iv_battery.setImageResource(R.drawable.main_dc_70);
			return;
		} else if (level <= 80) {
			iv_battery.setImageResource(R.drawable.main_dc_80);
			return;
		} else if (level <= 90) {
			iv_battery.setImageResource(R.drawable.main_dc_90);
			return;
		} else if (level <= 100) {
			iv_battery.setImageResource(R.drawable.main_dc_100);
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("abc", "--------controlfragment----------onDestroy--------");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivbtn_info:
			Intent intent = new Intent(getActivity(), MyInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.lin_xz:
			// lin_xz toggles the overlay, playing the drop animation on the list only when opening
			// it.
			if (rel_scr.getVisibility() == View.VISIBLE) {
				rel_scr.setVisibility(View.GONE);

			} else {
				rel_scr.setVisibility(View.VISIBLE);
				lin_lb.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.xiala));

			}
			break;
		case R.id.share_address:
			// Registers the app with the IWXAPI before the share screen opens.
			api.registerApp("YOUR_WECHAT_APP_ID");
			Intent i = new Intent(getActivity(), ShareAddressActivity.class);
			startActivity(i);
			break;
		case R.id.switch_record:
			Intent in = new Intent(getActivity(), SwitchRecordActivity.class);
			startActivity(in);
			break;
		// Tapping the overlay outside the list closes it.
		case R.id.rel_scr:
			rel_scr.setVisibility(View.GONE);
			break;

		case R.id.lyAddDevice:
			Intent add = new Intent(getActivity(),
					AddBindingDeviceActivity.class);

			// Tells AddBindingDeviceActivity which flow to run through the "add" extra.
			add.putExtra("add", "UnBind");
			startActivity(add);
			break;
		case R.id.mute:
			if (Mute.isChecked()) {
				Writblu("开喇叭");

			} else {

				Writblu("关喇叭");
			}

			break;
		case R.id.start_device:
			// A CheckBox is already toggled when onClick runs, so isChecked is the new state; the
			// shared flag and the command follow it.
			if (StartDevice.isChecked()) {
				app.isStartDevice = true;
				Writblu("一键启动");
			} else {
				app.isStartDevice = false;
				Writblu("一键熄火");
			}
			break;
		case R.id.look_car:

			Writblu("寻车");
			break;
		case R.id.tail_box:

			Writblu("开后背箱");
			break;
		case R.id.round_lock_under:

			// In automatic mode a manual lock tap is refused with a toast. While the device is
			// started a tap sends nothing, and only the 2000 ms hold in the touch listener acts.
			if (togglebtn_out.isChecked()) {

				Toast.makeText(context, "自动模式，手动无效", Toast.LENGTH_LONG).show();

			} else {
				if (!StartDevice.isChecked()) {
					if (round_lock_under.isChecked()) {
						Writblu("开锁");

					} else {
						Writblu("上锁");
					}
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates one drop-down row, records it in mrel, and wires a click that selects the device
	 * and a long press that opens the rename dialog. The device flag becomes app.isbinding on
	 * selection (true for own rows, false for authorised ones), and name is the label shown in
	 * textView2.
	 */
	@SuppressLint("InflateParams")
	public void setlin(final String DeviceName, final String add_eq_code,
			final Boolean device, String name) {
		RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.kzt_xzsb, null);
		final RelativeLayout rel = (RelativeLayout) linearLayout
				.findViewById(R.id.xzsb_rel);
		mrel.add(rel);
		rel.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Resets every row to white; this row is highlighted last.
				for (int i = 0; i < mrel.size(); i++) {
					mrel.get(i).setBackgroundResource(android.R.color.white);
				}

				// Tears down the current Bluetooth link before starting one to the chosen code.
				// The code and name are saved so onResume and transfermsg pick the right icon
				// state.
				app.dleblu();
				app.startblu(add_eq_code);

				app.isbinding = device;
				sp.edit().putString("mAddressxinri", add_eq_code).commit();
				sp.edit().putString("mAddressxinriname", DeviceName).commit();
				if (rel_scr.getVisibility() == View.VISIBLE) {
					rel_scr.setVisibility(View.GONE);
				} else {
					rel_scr.setVisibility(View.VISIBLE);
					lin_lb.startAnimation(AnimationUtils.loadAnimation(context,
							R.anim.xiala));
				}
				tv_choose.setText(DeviceName);
				rel.setBackgroundResource(R.color.setlin);
			}
		});
		rel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				showFirstUpDeviceNameDialog(add_eq_code, DeviceName);
				// Returning false leaves the long press unconsumed, so on release the row's click
				// listener can also run and select the device.
				return false;
			}
		});

		TextView tx1 = (TextView) linearLayout.findViewById(R.id.textView1);
		tx1.setText(DeviceName);

		// While the list is built, the row whose code equals app.DeviceAddress is highlighted and
		// saved again as the current selection.
		if (add_eq_code.equals(app.DeviceAddress)) {
			rel.setBackgroundResource(R.color.setlin);
			sp.edit().putString("mAddressxinri", add_eq_code).commit();
			sp.edit().putString("mAddressxinriname", DeviceName).commit();
			tv_choose.setText(DeviceName);
		}
		TextView tx2 = (TextView) linearLayout.findViewById(R.id.textView2);
		tx2.setText(name);
		lin_lb.addView(linearLayout);

	}

	/**
	 * A one-element array is a connection event: "connect" shows the connected icon, and anything
	 * else falls back to the off or animated icon. Longer arrays are status frames read by
	 * position: 1 to tv_zon, 2 speed, 3 distance, 4 voltage, 5 charge, 7 lock, 9 speaker, 11
	 * start, 14 left icon. A frame under 15 elements throws inside the try, leaving later fields
	 * unchanged and skipping setview.
	 */
	@Override
	public void transfermsg(String[] data) {
		if (data.length == 1) {
			if (data[0].equals("connect")) {
				image_connect.setImageResource(R.drawable.connect);
			} else {
				if (sp.getString("mAddressxinri", "").toString().equals("")) {
					image_connect.setImageResource(R.drawable.connect_off);
				} else {
					image_connect.setImageResource(R.anim.blue_contect_anim);
					((Animatable) image_connect.getDrawable()).start();
				}
				image_left_connect.setImageResource(R.drawable.contect_hui);
			}
		} else {
			try {
				tv_speed.setText(data[2]);
				tv_distance.setText(data[3]);
				tv_voltage.setText(data[4]);
				tv_surplus_ele.setText(data[5]);
				tv_zon.setText(data[1]);
				setbattery(iv_battery, Integer.parseInt(tv_surplus_ele.getText()
						.toString().trim()));
				
					round_lock_under.setChecked(isboolean(data[7]));
			
					Mute.setChecked(isboolean(data[9]));
					StartDevice.setChecked(isboolean(data[11]));
					app.isStartDevice = isboolean(data[11]);
			
					// Index 14 is read inverted: "0" shows contect_l, and any other value shows
					// contect_hui.
					if (!isboolean(data[14])) {

						image_left_connect.setImageResource(R.drawable.contect_l);
					} else {

						image_left_connect
								.setImageResource(R.drawable.contect_hui);

					}
				setview();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Only the exact text "0" gives false. Any other string, including "" or "00", gives true.
	 */
	public Boolean isboolean(String s) {

		if (s.equals("0")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Derives the lock, speaker and start backgrounds from the current checkbox states. While
	 * started, the lock always shows lock_off. Otherwise, in automatic mode a checked
	 * round_lock_under shows unlock_hui and an unchecked one lock_hui; in manual mode a checked
	 * one shows lock and an unchecked one unlock.
	 */
	public void setview() {
		if (togglebtn_out.isChecked()) {

			if (StartDevice.isChecked())

			{
				roundLock.setBackgroundResource(R.drawable.lock_off);
			} else {

				if (round_lock_under.isChecked()) {

					roundLock.setBackgroundResource(R.drawable.unlock_hui);
				} else {

					roundLock.setBackgroundResource(R.drawable.lock_hui);
				}
			}

		} else {
			if (StartDevice.isChecked()) {

				roundLock.setBackgroundResource(R.drawable.lock_off);
			} else {
				if (round_lock_under.isChecked()) {
					roundLock.setBackgroundResource(R.drawable.lock);
				} else {

					roundLock.setBackgroundResource(R.drawable.unlock);
				}

			}

		}
		if (Mute.isChecked()) {
			text_yy.setText(R.string.kzt_yyk);
			Mute.setBackgroundResource(R.drawable.mute_checked);
		} else {
			text_yy.setText(R.string.kzt_yyg);
			Mute.setBackgroundResource(R.drawable.mute_normal);
		}
		if (StartDevice.isChecked()) {
			StartDevice.setBackgroundResource(R.drawable.start_device_open);
		} else {
			StartDevice.setBackgroundResource(R.drawable.start_device_close);

		}
	}

	/**
	 * Pending hold timer from the round_lock_under touch listener; it is null when no hold is in
	 * progress.
	 */
	Timer tExit;

	/**
	 * Ignores its argument and refreshes only the envelope icon, using the same query as onResume.
	 */
	@Override
	public void transfermsg(String string) {
		Cursor cu = MessageDB.queryStudent(context, "0");
		if (cu.getCount() > 0) {
			ivbtn_info.setImageResource(R.drawable.envelope_new);
		} else {
			ivbtn_info.setImageResource(R.drawable.envelope);
		}
		cu.close();
	}

	Dialog showAuthDialog;
	TextView tv_device_mac, tv_device_name;

	/**
	 * The dialog is built once and cached, and later calls only refresh the two texts and show it
	 * again. Its window is widened to the display width.
	 */
	public void ShowAuthWarmDialog(String mac, String name) {
		if (showAuthDialog == null) {
			showAuthDialog = new Dialog(getActivity(), R.style.MyDialog);
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_auth_warm, null);
			tv_device_mac = (TextView) view.findViewById(R.id.tv_device_mac);
			tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
			view.findViewById(R.id.btn_sure).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showAuthDialog.dismiss();
						}
					});
			showAuthDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			showAuthDialog.setContentView(view);
			Window window = showAuthDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
		}
		tv_device_mac.setText(mac);
		tv_device_name.setText(name);
		showAuthDialog.show();
	}

	/**
	 * Unlike the auth notice, a new dialog is built on every call and stored in upDeviceNameDialog
	 * and edit, which the button handlers read when clicked.
	 */
	public void showFirstUpDeviceNameDialog(final String mac, String name) {

		upDeviceNameDialog = new Dialog(getActivity(), R.style.MyDialog);
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.update_device_name_dialoglayout, null);
		edit = (EditText) layout.findViewById(R.id.ed_up_device_name);

		ed_up_device_mac = (TextView) layout.findViewById(R.id.ed_up_device_mac);

		edit.setText(name);
		ed_up_device_mac.setText(getResources().getString(R.string.device_)
				+ mac);

		layout.findViewById(R.id.commit).setOnClickListener(
				new View.OnClickListener() {
					@SuppressLint("CutPasteId")
					@Override
					public void onClick(View v) {

						Log.e("tag",
								"upnamme diapog mac +" + mac + " ed "
										+ edit.getText().toString());

						// The local DeviceDB update comes first. The dialog then closes, the
						// server update starts on a new thread, and SetLinChoose rebuilds the list
						// at once from the local database, so the new name shows without waiting
						// for the network.
						DeviceDB.edituser_nameByGive(getActivity(), mac, edit
								.getText().toString(), sp.getString(
								"phone_number", ""), app.DeviceInfo[4]);
						upDeviceNameDialog.cancel();
						new Thread(new runsetname(sp.getString("phone_number",
								""), mac, edit.getText().toString())).start();
						SetLinChoose();
					}
				});
		Button cancle = (Button) layout.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upDeviceNameDialog.cancel();
			}
		});

		upDeviceNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		upDeviceNameDialog.setContentView(layout);
		Window dialogwindow = upDeviceNameDialog.getWindow();
		dialogwindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogwindow.getAttributes();
		lp.width = dialogwindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		dialogwindow.setAttributes(lp);
		upDeviceNameDialog.show();

	}

	/**
	 * 修改设备名称子线程
	 *
	 */
	class runsetname implements Runnable {
		String mobile_num;
		String eq_code;
		String eq_name;

		public runsetname(String mobile_num, String eq_code, String eq_name) {
			super();
			this.mobile_num = mobile_num;
			this.eq_code = eq_code;
			this.eq_name = eq_name;
		}

		/**
		 * Runs the blocking UpdateEqName call off the UI thread and stores its result in isenter.
		 * It then posts an empty message so hansetname runs on the looper of the thread that
		 * created the fragment.
		 */
		@Override
		public void run() {

			isenter = url.UpdateEqName(mobile_num, eq_code, eq_name);
			hansetname.sendMessage(new Message());
		}

	}

	Handler hansetname = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The wait dialog is closed only if showWaitDialog has created it.
			if (wait_dialog != null)
				wait_dialog.cancel();
			isenter.equals("");
		}
	};
	TextView ed_up_device_mac;

	/**
	 * Created once and reused. A back key while it shows aborts url.request, and any back key
	 * event rebuilds the device list. The listener sees both the down and up events, so
	 * SetLinChoose runs for each; returning false lets the dialog still handle the key itself.
	 */
	public void showWaitDialog() {

		if (wait_dialog == null) {
			View layout = LayoutInflater.from(getActivity()).inflate(
					R.layout.wait_dialog, null);
			wait_dialog = new Dialog(getActivity(), R.style.WarmRemindDialog);
			wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			wait_dialog.setContentView(layout);

			wait_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (wait_dialog.isShowing()) {
							url.request.abort();
						}
						SetLinChoose();
					}
					return false;
				}
			});

			Window window = wait_dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay()
					.getWidth();

			window.setAttributes(lp);
		}

		wait_dialog.show();

	}

}
