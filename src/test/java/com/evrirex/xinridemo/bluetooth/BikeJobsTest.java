/*
 * Runs the app's bike features end to end. Each test makes a new phone account through Urlserver,
 * binds one or more Bike addresses to it and opens the main screen. The Bike then advertises,
 * accepts the GATT link the app opens, and sends key replies and data frames. Assertions read what
 * the app wrote back to the bike, what its views, dialogs and toasts show, and what it stored
 * locally and on the server. The tests send +SecKey_OK before any data frame, and they wait with
 * until or Bike.await wherever the app's reply comes from another thread.
 */
package com.evrirex.xinridemo.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrirex.xinridemo.AppTestRunner;
import com.evrirex.xinridemo.Jobs;
import com.evrirex.xinridemo.MainActivity;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.activity.AddBindingDeviceActivity;
import com.evrirex.xinridemo.activity.BindingDeviceActivity;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.StudentDB;
import com.evrirex.xinridemo.server.Urlserver;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding, auto-connect, control, proximity, diagnosis and settings with the simulated bike (Bike) and the web-service stand-in. */
@RunWith(AppTestRunner.class)
public class BikeJobsTest extends Jobs {
	/**
	 * Runs after every test, failed ones included; a test that never opened a link leaves
	 * setbluetooth null and is skipped.
	 */
	@After
	public void endLink() {
		if (app().setbluetooth != null) {
			app().setbluetooth.del();
		}
	}

	/**
	 * Returns the bytes of text followed by bytes, in the shape the key replies arrive in. text
	 * must be single-byte (ASCII) because its char count is used as its byte length: "+SecKey="
	 * gives 8, and a 6-byte key makes a 14-byte array.
	 */
	static byte[] join(String text, byte[] bytes) {
		byte[] out = Arrays.copyOf(text.getBytes(), text.length() + bytes.length);
		System.arraycopy(bytes, 0, out, text.length(), bytes.length);
		return out;
	}

	@Test
	public void bindListsVoitureOnceAndBindsOnTheRightKey() {
		// A new phone gets an account and logs in; the Intent that login returns opens the
		// add-device screen, here and again for the second screen below.
		String phone = phone();
		account(phone);
		Intent next = login(loginScreen(), phone, PSW);
		AddBindingDeviceActivity add = Robolectric.buildActivity(AddBindingDeviceActivity.class, next).setup().get();
		LinearLayout list = (LinearLayout) add.findViewById(R.id.LinearLayout);
		// Four advertisements reach the scan: the same Voiture bike twice, a Voiture with the
		// STORED key, and an Other with the new key. The list must end with one row, for the first
		// bike, so the repeat, the stored key and the other name each add nothing.
		Bike bike = new Bike("5E:00:00:00:C7:07", "Voiture");
		byte[] key = { 'k', 'e', 'y', 7, 8, (byte) 200 };
		bike.advertise(-70, key);
		bike.advertise(-70, key);
		new Bike("5E:00:00:00:C7:08", "Voiture").advertise(-70, Bike.STORED);
		new Bike("5E:00:00:00:C7:09", "Other").advertise(-70, key);
		assertEquals(1, list.getChildCount());
		assertEquals(bike.mac, ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());

		// Tapping the row makes the app open a link. Once accept() answers it, the app must have
		// written ENABLE_NOTIFICATION_VALUE to the CCC descriptor and must ask for the key with
		// AT+SecKey?.
		list.getChildAt(0).performClick();
		bike.accept();
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				bike.ch.getDescriptor(A_BluetoothLeService.UUID_CCC).getValue());
		until(() -> Arrays.equals("AT+SecKey?".getBytes(), bike.written()));

		// A reply whose six bytes differ from the advertised key ("key789" against "key" 7 8 200)
		// keeps the screen open and binds nothing on the server.
		bike.send(join("+SecKey=", "key789".getBytes()));
		assertFalse(add.isFinishing());
		assertNull(Urlserver.getMobileEquickment(phone, "", app()));

		// The matching reply binds the bike: the screen finishes and MainActivity starts with the
		// address as "mDeviceAddress". The server keeps the key as decimal bytes joined by colons,
		// so 'k' 'e' 'y' 7 8 200 gives 107:101:121:7:8:200.
		bike.send(join("+SecKey=", key));
		until(add::isFinishing);
		assertEquals("绑定设备成功", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(add).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(bike.mac, main.getStringExtra("mDeviceAddress"));
		assertEquals(bike.mac, sp().getString("mAddressxinri", ""));
		assertEquals("107:101:121:7:8:200", Urlserver.getMobileEquickment(phone, "", app())[0][1]);

		// A bike bound to another phone is refused, and is neither kept nor taken for a first bind.
		Bike taken = new Bike("5E:00:00:00:C7:0A", "Voiture");
		// The second bike is first bound under another new phone, and IsFirstBind is stored false
		// so the last line can tell that the refusal left it untouched.
		account(phone(), taken.mac);
		sp().edit().putBoolean("IsFirstBind", false).commit();
		AddBindingDeviceActivity again = Robolectric.buildActivity(AddBindingDeviceActivity.class, next).setup().get();
		// The reply below matches the advertised key, as in the bind above, so this bind fails
		// only because another phone already holds the bike.
		taken.advertise(-70, key);
		((LinearLayout) again.findViewById(R.id.LinearLayout)).getChildAt(0).performClick();
		taken.accept();
		until(() -> Arrays.equals("AT+SecKey?".getBytes(), taken.written()));
		taken.send(join("+SecKey=", key));
		toast("该设备已被其他手机绑定");
		// With "?" as the default, this check means the stored address is present and emptied, not
		// merely missing.
		assertEquals("", sp().getString("mAddressxinri", "?"));
		assertFalse(sp().getBoolean("IsFirstBind", true));
	}

	@Test
	public void storedBikeConnectsAndFeedsLiveData() {
		Bike bike = new Bike("5E:00:00:00:D1:10", "Voiture");
		String phone = phone();
		MainActivity main = bike.ride(phone);
		// A GPS last-known fix is planted before the bike is seen; connecting copies it as text
		// into "lat" and "lon", so 31.25 is stored as "31.25".
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// At -95 dBm the app opens no link, while the same advertisement at -60 dBm creates
		// setbluetooth; the cut-off lies somewhere between the two.
		bike.advertise(-95, Bike.STORED);
		assertNull(app().setbluetooth);
		bike.advertise(-60, Bike.STORED);
		SetBluetooth link = app().setbluetooth;
		assertEquals("31.25", sp().getString("lat", ""));
		assertEquals("121.5", sp().getString("lon", ""));

		bike.accept();
		// The app sends AT+SecKey= followed by the six raw bytes of KEY, the key this bike was
		// bound with in ride().
		byte[] secKey = join("AT+SecKey=", Bike.KEY_BYTES);
		until(() -> Arrays.equals(secKey, bike.written()));
		// While unanswered, the app writes the key again. The wait looks for a new written array
		// rather than new contents, and the repeat must carry the same bytes.
		byte[] first = bike.written();
		until(() -> bike.written() != first);
		assertArrayEquals(secKey, bike.written());
		// +SecKey_OK ends the retries (start_timer goes null), sets ble_state and the toast,
		// vibrates with the pattern 100, 1000 and switches the connection icon to
		// R.drawable.connect.
		bike.send("+SecKey_OK".getBytes());
		assertNull(link.start_timer);
		assertEquals("连接成功", link.ble_state);
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new long[] { 100, 1000 }, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		ImageView connected = (ImageView) main.findViewById(R.id.image_connect);
		assertEquals(R.drawable.connect, shadowOf(connected.getDrawable()).getCreatedFromResId());

		// Riding (ACC on, speed 12), locked, with the vibration alarm.
		bike.send(Bike.frame(12, 3, 48, 35, 0x22, 0, 0x20));
		// Speed 12 from byte 8 of the frame shows as "12", and with fault byte 0 the warning
		// button stays hidden.
		assertEquals("12", ((TextView) main.findViewById(R.id.tv_speed)).getText().toString());
		assertEquals(View.GONE, MainActivity.button.getVisibility());
		// Alarm byte 0x20 is stored under "bug", shown in a dialog and posted as one notification;
		// the server then holds one car record with "1" in its third column.
		assertEquals("震动报警", sp().getString("bug", ""));
		Dialog bug = ShadowDialog.getLatestDialog();
		assertTrue(bug.isShowing());
		assertEquals("震动报警", ((TextView) bug.findViewById(R.id.TextView02)).getText().toString());
		assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
		until(() -> {
			String[][] r = Urlserver.getCarRecord(bike.mac);
			return r != null && r.length == 1 && r[0][2].equals("1");
		});

		// A key error from the bike undoes the binding in three places: the stored address becomes
		// "", the DeviceDB row for this bike and phone is removed, and the server lists no bike
		// for the phone.
		bike.send("+SecKey_Err".getBytes());
		until(() -> sp().getString("mAddressxinri", "?").equals(""));
		assertEquals(0, DeviceDB.queryStudentbyPhone(app(), bike.mac, phone).getCount());
		assertNull(Urlserver.getMobileEquickment(phone, "", app()));
	}

	@Test
	public void mainScreenTabsSwipesWarningButtonAndExitDialog() {
		Bike bike = new Bike("5E:00:00:00:E9:09", "Voiture");
		MainActivity main = bike.ride(phone());
		// The setting tab moves the pager to page 3 and selects only its icon. Moving the pager
		// directly to page 1 must update the tab marks too, so the marks follow the page, not just
		// the click.
		click(main.getWindow(), R.id.tab_setting);
		assertEquals(3, main.mPager.getCurrentItem());
		assertTrue(main.findViewById(R.id.iv_setting).isSelected());
		assertFalse(main.findViewById(R.id.iv_control).isSelected());
		main.mPager.setCurrentItem(1); // a swipe to the diagnosis page
		assertTrue(main.findViewById(R.id.tv_diagnosis).isSelected());
		assertFalse(main.findViewById(R.id.tv_setting).isSelected());

		bike.connect();
		// Fault byte 0x04 shows the warning button and stores eight flags with the sixth false; a
		// frame with no faults hides the button again.
		bike.send(Bike.frame(0, 0, 0, 0, 0, 0x04, 0));
		assertEquals(View.VISIBLE, MainActivity.button.getVisibility());
		assertEquals("truetruetruetruetruefalsetruetrue", sp().getString("Diagnosis", ""));
		bike.send(Bike.frame(0, 0, 0, 0, 0, 0, 0));
		assertEquals(View.GONE, MainActivity.button.getVisibility());

		// Back opens the exit dialog, identified by its radio0 view, and its cancle button
		// dismisses it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing() && exit.findViewById(R.id.radio0) != null);
		exit.findViewById(R.id.cancle).performClick();
		assertFalse(exit.isShowing());

		// Opened again without the address extra (as the alarm notification does), it keeps the bike.
		Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
		assertEquals(bike.mac, app().DeviceAddress);
	}

	@Test
	public void controlPanelWritesCommandFramesAndShowsFigures() throws Exception {
		Bike bike = new Bike("5E:00:00:00:F1:11", "Voiture");
		// A second bike, F1:12, is bound too, so the bike chooser below has two rows.
		MainActivity main = bike.ride(phone(), "5E:00:00:00:F1:12");
		Window w = main.getWindow();
		// Before any link, control presses raise a toast instead of a command. Resetting the
		// toasts lets the toast() check below see the one the lock's touch-down raises.
		click(w, R.id.mute);
		assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());
		click(w, R.id.start_device); // started with no link: the long press has nothing to send to
		ShadowToast.reset();
		w.findViewById(R.id.round_lock_under).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		toast("请先连接设备");
		click(w, R.id.start_device);
		bike.advertise(-60, Bike.STORED);
		bike.accept();
		// With the link open but the key not yet acknowledged, look_car is refused with a toast
		// instead of a command.
		click(w, R.id.look_car);
		assertEquals("蓝牙验证未成功", ShadowToast.getTextOfLatestToast());
		// Gone before the key is acknowledged: the key stops, and the next link starts afresh.
		SetBluetooth first = app().setbluetooth;
		// Dropping the link mid-handshake stops that link's retries (start_timer null). A fresh
		// advertisement then makes the app open a second link, which accept() answers.
		shadowOf(bike.gatt).notifyDisconnection(bike.mac);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(first.start_timer);
		bike.advertise(-60, Bike.STORED);
		bike.accept();
		bike.send("+SecKey_OK".getBytes());
		// Distance 7, voltage 48 and charge 35 from bytes 9 to 11 show as text, and a charge of 35
		// selects the main_dc_40 battery picture.
		bike.send(Bike.frame(0, 7, 48, 35, 0, 0, 0));
		assertEquals("7", ((TextView) w.findViewById(R.id.tv_distance)).getText().toString());
		assertEquals("48", ((TextView) w.findViewById(R.id.tv_voltage)).getText().toString());
		assertEquals("35", ((TextView) w.findViewById(R.id.tv_surplus_ele)).getText().toString());
		ImageView battery = (ImageView) w.findViewById(R.id.iv_battery);
		assertEquals(R.drawable.main_dc_40, shadowOf(battery.getDrawable()).getCreatedFromResId());

		// Each row is a view id and the command pair its click must write as the latest frame.
		int[][] presses = { { R.id.mute, 3, 1 }, { R.id.look_car, 7, 0 }, { R.id.tail_box, 2, 1 }, { R.id.start_device, 4, 1 } };
		for (int[] p : presses) {
			click(w, p[0]);
			assertArrayEquals(Bike.command(p[1], p[2]), bike.written());
		}
		// In automatic mode a tap on the lock raises a toast and writes nothing, so the last frame
		// is still start_device's 4 1. A touch-down instead sends 9 1, which is written later,
		// hence the wait.
		click(w, R.id.round_lock_under);
		assertEquals("自动模式，手动无效", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Bike.command(4, 1), bike.written());
		View lock = w.findViewById(R.id.round_lock_under);
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		until(() -> Arrays.equals(Bike.command(9, 1), bike.written()));

		// togglebtn_out turns automatic mode off; start_device now writes 4 0, and a tap on the
		// lock writes 1 0.
		click(w, R.id.togglebtn_out);
		click(w, R.id.start_device);
		assertArrayEquals(Bike.command(4, 0), bike.written());
		click(w, R.id.round_lock_under);
		assertArrayEquals(Bike.command(1, 0), bike.written());

		// lin_xz lists both bound bikes; choosing row 1 colours it R.color.setlin and makes F1:12
		// the stored, current and shown address.
		click(w, R.id.lin_xz);
		LinearLayout rows = (LinearLayout) w.findViewById(R.id.lin_lb);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).findViewById(R.id.xzsb_rel).performClick();
		assertEquals(main.getResources().getColor(R.color.setlin),
				((ColorDrawable) rows.getChildAt(1).findViewById(R.id.xzsb_rel).getBackground()).getColor());
		assertEquals("5E:00:00:00:F1:12", sp().getString("mAddressxinri", ""));
		assertEquals("5E:00:00:00:F1:12", app().DeviceAddress);
		assertEquals("5E:00:00:00:F1:12", ((TextView) w.findViewById(R.id.tv_choose)).getText().toString());
		// A long press on row 0 opens a rename dialog, and committing "Blue one" renames that row
		// at once.
		rows.getChildAt(0).findViewById(R.id.xzsb_rel).performLongClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.ed_up_device_name)).setText("Blue one");
		rename.findViewById(R.id.commit).performClick();
		assertEquals("Blue one", ((TextView) rows.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void proximityUnlocksNearAndLocksAway() throws Exception {
		Bike bike = new Bike("5E:00:00:00:A2:12", "Voiture");
		MainActivity main = bike.ride(phone());
		// Unlock distance 10 is stored before the link exists. By the settings test's figures (20
		// shows -75, 15 shows -70) it stands for -65, so -60 counts as near and -70 as away.
		sp().edit().putInt("rssi_open_num", 10).commit();
		bike.connect();
		// The app reads RSSI on its own threads, so Bike.await waits in real time without running
		// the main looper. Near with state 0, the app must send 8 1; away with state 0x20, it must
		// send 8 0.
		bike.send(Bike.frame(0, 0, 0, 0, 0, 0, 0));
		shadowOf(bike.gatt).setRssi(-60);
		Bike.await(() -> Arrays.equals(Bike.command(8, 1), bike.written()));
		bike.send(Bike.frame(0, 0, 0, 0, 0x20, 0, 0));
		shadowOf(bike.gatt).setRssi(-70);
		Bike.await(() -> Arrays.equals(Bike.command(8, 0), bike.written()));

		// Automatic mode off: neither command, whatever the signal.
		click(main.getWindow(), R.id.togglebtn_out);
		// With auto mode off, mute writes 3 1 as a marker; after 1.5 s at each signal it must
		// still be the latest write, so neither 8 1 nor 8 0 was sent.
		click(main.getWindow(), R.id.mute);
		assertArrayEquals(Bike.command(3, 1), bike.written());
		bike.send(Bike.frame(0, 0, 0, 0, 0, 0, 0));
		shadowOf(bike.gatt).setRssi(-60);
		Thread.sleep(1500);
		bike.send(Bike.frame(0, 0, 0, 0, 0x20, 0, 0));
		shadowOf(bike.gatt).setRssi(-70);
		Thread.sleep(1500);
		assertArrayEquals(Bike.command(3, 1), bike.written());
	}

	@Test
	public void diagnosisColoursFaultsOfTheLastFrame() {
		Bike bike = new Bike("5E:00:00:00:A3:13", "Voiture");
		MainActivity main = bike.ride(phone());
		Window w = main.getWindow();
		// Without a link, the diagnosis button opens only the warning dialog with the tvWarm text.
		click(w, R.id.tab_diagnosis);
		click(w, R.id.ivbtn_diagnosis);
		Dialog warm = ShadowDialog.getLatestDialog();
		assertEquals("电门未打开，请先打开电门再检测！", ((TextView) warm.findViewById(R.id.tvWarm)).getText().toString());

		bike.connect();
		// Fault byte 0x11 sets bits 0 and 4, and tv1 and tv5 are the rows expected in
		// R.color.tv_wrong while tv2 stays R.color.tv_true. The looper runs 3 s ahead so the
		// check's delayed steps finish.
		bike.send(Bike.frame(5, 0, 0, 0, 0x02, 0x11, 0));
		click(w, R.id.ivbtn_diagnosis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int wrong = main.getResources().getColor(R.color.tv_wrong);
		int right = main.getResources().getColor(R.color.tv_true);
		assertEquals(wrong, ((TextView) w.findViewById(R.id.tv1)).getCurrentTextColor());
		assertEquals(right, ((TextView) w.findViewById(R.id.tv2)).getCurrentTextColor());
		assertEquals(wrong, ((TextView) w.findViewById(R.id.tv5)).getCurrentTextColor());
		// The result dialog shows R.string.error_control_warm, and the stored flags set
		// iv_error_shache and iv_error_control false and iv_error_speed true.
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.error_control_warm), ((TextView) result.findViewById(R.id.tvBecause)).getText().toString());
		assertFalse(sp().getBoolean("iv_error_shache", true));
		assertFalse(sp().getBoolean("iv_error_control", true));
		assertTrue(sp().getBoolean("iv_error_speed", false));
	}

	@Test
	public void settingsSendSensitivityUnlockDistanceAndRestoreFactory() throws Exception {
		Bike bike = new Bike("5E:00:00:00:A4:14", "Voiture");
		String phone = phone();
		MainActivity main = bike.ride(phone);
		Urlserver url = new Urlserver();
		// A second new phone is authorized on this bike, so the restore below has an authorization
		// to remove.
		assertEquals("授权成功", url.AddAuthorize(phone, phone(), bike.mac, Bike.KEY, app()));
		Window w = main.getWindow();
		click(w, R.id.tab_setting);
		bike.connect();
		// State byte 0xc2 sets the sensitivity bar to 3. setProgress does not call
		// onStopTrackingTouch, so the loop calls it directly, and each level from 0 to 3 must
		// write 5 followed by that level.
		bike.send(Bike.frame(9, 0, 0, 0, 0xc2, 0, 0));
		SeekBar sensitivity = (SeekBar) w.findViewById(R.id.seekbar_sensitivity);
		assertEquals(3, sensitivity.getProgress());
		for (int level = 0; level <= 3; level++) {
			sensitivity.setProgress(level);
			shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
			assertArrayEquals(Bike.command(5, level), bike.written());
		}

		SeekBar unlocking = (SeekBar) w.findViewById(R.id.seekbar_unlocking);
		TextView shown = (TextView) w.findViewById(R.id.tv_rssi_c);
		// Unlock distance 20 is saved, pushed to the live link and shown as -75. With RSSI -70,
		// the CBzdszgyjl box sets the distance from the signal: 15, shown as -70, one step per dB.
		unlocking.setProgress(20);
		shadowOf(unlocking).getOnSeekBarChangeListener().onStopTrackingTouch(unlocking);
		assertEquals(20, sp().getInt("rssi_open_num", 0));
		assertEquals(20, app().setbluetooth.rssi_open);
		assertEquals("-75", shown.getText().toString());
		shadowOf(bike.gatt).setRssi(-70);
		click(w, R.id.CBzdszgyjl);
		assertEquals(15, unlocking.getProgress());
		assertEquals("-70", shown.getText().toString());
		assertEquals(15, sp().getInt("rssi_open_num", 0));
		assertEquals(15, app().setbluetooth.rssi_open);
		shadowOf(unlocking).getOnSeekBarChangeListener().onStopTrackingTouch(unlocking); // a drag turns auto-sensing off
		assertFalse(sp().getBoolean("CBzdszgyjl", true));

		// The restore starts only once the server holds this bike's car record, so its removal
		// shows as the count going from 1 to 0.
		until(() -> Urlserver.getCarRecord(bike.mac).length == 1);
		// Confirming the restore writes 10 0 to the bike, then clears the server record, bindings
		// and authorizations, the stored phone and address, and the StudentDB row for the phone.
		click(w, R.id.ly_restore_setting);
		ShadowDialog.getLatestDialog().findViewById(R.id.recovery_commit).performClick();
		assertArrayEquals(Bike.command(10, 0), bike.written());
		Bike.await(() -> Urlserver.getCarRecord(bike.mac).length == 0);
		toast("此软件恢复出厂设置成功！");
		assertNull(Urlserver.getMobileEquickment(phone, "", app()));
		assertNull(Urlserver.getAuthorList(phone, app()));
		assertEquals("", sp().getString("phone_number", "?"));
		assertEquals("", sp().getString("mAddressxinri", "?"));
		assertEquals(0, StudentDB.queryStudent(app(), phone).getCount());

		// Again, now that the phone is cleared: the server steps fail, and nothing reports success.
		ShadowToast.reset();
		click(w, R.id.ly_restore_setting);
		ShadowDialog.getLatestDialog().findViewById(R.id.recovery_commit).performClick();
		// The wait dialog is the latest one right after the commit, and the toasts are checked
		// only after it closes.
		Dialog wait = ShadowDialog.getLatestDialog();
		until(() -> !wait.isShowing());
		assertTrue(ShadowToast.showedToast("此软件恢复出厂设置失败！"));
		assertFalse(ShadowToast.showedToast("此软件恢复出厂设置成功！"));

		click(w, R.id.btn_exit);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.cancle).performClick();
		assertFalse(exit.isShowing());
	}

	@Test
	public void manageBoundBikesListsRowsUnbindsAndReturnsToControl() {
		Bike bike = new Bike("5E:00:00:00:A5:15", "Voiture");
		String phone = phone();
		String owner = phone();
		// The owner phone holds A5:17 and authorizes this phone on it, so the list has two own
		// bikes (A5:15 and A5:16 from ride) and one authorized row, last.
		account(owner, "5E:00:00:00:A5:17");
		assertEquals("授权成功", new Urlserver().AddAuthorize(owner, phone, "5E:00:00:00:A5:17", "F-", app()));
		MainActivity main = bike.ride(phone, "5E:00:00:00:A5:16");
		bike.connect();
		click(main.getWindow(), R.id.tab_setting);
		click(main.getWindow(), R.id.ly_binding_device);
		// The manage screen is built from the Intent that main started for a result, so its result
		// can be handed back to main below.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		BindingDeviceActivity manage = Robolectric.buildActivity(BindingDeviceActivity.class, open).setup().get();
		LinearLayout rows = (LinearLayout) manage.findViewById(R.id.lin);
		assertEquals(3, rows.getChildCount());
		assertEquals("我的设备", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_device_autor)).getText().toString());
		assertEquals("授权设备", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_device_autor)).getText().toString());
		assertEquals("5E:00:00:00:A5:17", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_device_name)).getText().toString());

		// Toggling row 0 and confirming unbinds this bike: the rows drop to 2, the stored address
		// empties and the bike's DeviceDB row is removed.
		rows.getChildAt(0).findViewById(R.id.togglebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		until(() -> rows.getChildCount() == 2);
		assertEquals("", sp().getString("mAddressxinri", "?"));
		assertEquals(0, DeviceDB.queryStudentbyPhone(app(), bike.mac, phone).getCount());

		// btn_enter_control finishes with result code 45, which is handed back to main unchanged;
		// main then shows page 0 with the control icon selected.
		click(manage.getWindow(), R.id.btn_enter_control);
		assertEquals(45, shadowOf(manage).getResultCode());
		shadowOf(main).receiveResult(open, 45, shadowOf(manage).getResultIntent());
		assertEquals(0, main.mPager.getCurrentItem());
		assertTrue(main.findViewById(R.id.iv_control).isSelected());
	}
}
