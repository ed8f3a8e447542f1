/*
 * Opens every activity the manifest lists except MainActivity, all with one shared Intent, using
 * local data only: a StudentDB row for PHONE naming MAC, a DeviceDB row for MAC, and phone_number
 * in share_xinri. It then clicks the controls that open dialogs on several screens and checks the
 * latest dialog holds an expected view before dismissing it. Last, it builds MainActivity for an
 * authorised login, walks the four tabs and triggers the exit, restore, diagnosis, e-key, back-key
 * and fault-broadcast dialogs. Dismissing each dialog once checked keeps getLatestDialog pointing
 * at the one just opened.
 */
package com.evrirex.xinridemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.activity.BindingDeviceActivity;
import com.evrirex.xinridemo.activity.RegistActivity;
import com.evrirex.xinridemo.activity.SwitchRecordActivity;
import com.evrirex.xinridemo.activity.UpMydetialActivity;
import com.evrirex.xinridemo.activity.UpdatePswActivity;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.StudentDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen of the manifest, the main screen's four tabs and each dialog that opens without a server or a bike. */
@RunWith(AppTestRunner.class)
public class ScreensTest extends Jobs {
	private static final String PHONE = "13800000009", MAC = "AA:BB:CC:DD:EE:09";
	private final SetApplication app = (SetApplication) RuntimeEnvironment.getApplication();

	/**
	 * The class name is set on the Intent so it targets that screen; an empty content view fails
	 * with the screen's name as the message.
	 */
	private static Activity open(String name, Intent in) throws Exception {
		in.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), in).setup().get();
		assertTrue(name, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		return a;
	}

	/**
	 * Idling after the click runs posted work, such as showing a dialog, before the check.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog is showing and holds view id; it is closed for the next one. */
	private static Dialog shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(id));
		d.dismiss();
		return d;
	}

	private static String shownText(int id) {
		return ((TextView) shown(id).findViewById(id)).getText().toString();
	}

	@Test
	public void everyScreenAndLocalDialogOpens() throws Exception {
		StudentDB.addstu(app, PHONE, "123456", "nick", "", "", "", "", "", "", MAC, "", "");
		// This row names MAC bike9 and links it to 13800000010, which the authorised main screen
		// shows later.
		DeviceDB.addstuByOtherMobile(app, MAC, "bike9", "F9", PHONE, "13800000010");
		SharedPreferences sp = app.getSharedPreferences("share_xinri", 0);
		sp.edit().putString("phone_number", PHONE).commit();

		Map<String, Activity> screens = new HashMap<String, Activity>();
		// A single Intent carries the extras several screens read: add, Title and Content.
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities)
			if (!info.name.equals(MainActivity.class.getName()))
				screens.put(info.name, open(info.name, new Intent().putExtra("add", "UnBind")
						.putExtra("Title", "t").putExtra("Content", "c")));

		Activity bind = screens.get(BindingDeviceActivity.class.getName());
		// On the binding screen the toggle opens a confirmation, and the name opens a rename
		// dialog filled with bike9.
		click(bind, R.id.togglebtn);
		shown(R.id.commit);
		click(bind, R.id.tv_device_name);
		assertEquals("bike9", shownText(R.id.ed_up_device_name));
		for (Class<?> c : new Class<?>[] { UpMydetialActivity.class, RegistActivity.class }) {
			// Both screens open the same photo-source dialog from ivPhoto.
			click(screens.get(c.getName()), R.id.ivPhoto);
			shown(R.id.btn_check_local);
		}
		Activity psw = screens.get(UpdatePswActivity.class.getName());
		((TextView) psw.findViewById(R.id.edOldPsw)).setText("wrong");
		psw.findViewById(R.id.commit).performClick();
		shown(android.R.id.content);
		click(screens.get(SwitchRecordActivity.class.getName()), R.id.but_dle);
		shown(R.id.commit);

		// AddBindingDeviceActivity (opened above) set app.isdel, so the main screen's sync loop leaves the rows alone.
		// Main screen of an authorised login: first entry asks to rename the bike, then warns of the authorisation.
		MainActivity main = (MainActivity) open(MainActivity.class.getName(),
				new Intent().putExtra("mDeviceAddress", MAC).putExtra("IsAuthorLogin", "yes"));
		shadowOf(Looper.getMainLooper()).idle();
		// Entry shows several dialogs: the latest holds the authorising phone, and the one before
		// it is the rename dialog.
		List<Dialog> first = ShadowDialog.getShownDialogs();
		assertEquals("13800000010", shownText(R.id.tv_device_mac));
		Dialog rename = first.get(first.size() - 2);
		assertTrue(rename.isShowing());
		assertEquals("bike9", ((TextView) rename.findViewById(R.id.ed_up_device_name)).getText().toString());
		rename.dismiss();
		main.findViewById(R.id.xzsb_rel).performLongClick();
		assertEquals("bike9", shownText(R.id.ed_up_device_name));

		// Each pair is a tab and a view seen only on its page; the pair's index is the expected
		// pager page.
		int[][] tabs = { { R.id.tab_control, R.id.tv_speed }, { R.id.tab_diagnosis, R.id.ivbtn_diagnosis },
				{ R.id.tab_ekey, R.id.btn_set_ekey }, { R.id.tab_setting, R.id.btn_exit } };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i][0]);
			assertEquals(i, main.mPager.getCurrentItem());
			assertTrue(main.findViewById(tabs[i][1]).isShown());
		}
		click(main, R.id.btn_exit);
		shown(R.id.radio0);
		click(main, R.id.ly_restore_setting);
		shown(R.id.recovery_commit);

		click(main, R.id.tab_diagnosis);
		click(main, R.id.ivbtn_diagnosis);
		shown(R.id.tvWarm);

		click(main, R.id.tab_ekey);
		((TextView) main.findViewById(R.id.edPhone)).setText("13800000011");
		click(main, R.id.btn_set_ekey);
		assertTrue(shownText(R.id.tv_warm_remind).contains("bike9"));
		// With an author value stored, the same button gives the author_ed message instead of the
		// warning.
		sp.edit().putString("author", "x").commit();
		click(main, R.id.btn_set_ekey);
		assertEquals(app.getString(R.string.author_ed),
				shownText(android.R.id.message));

		// The back key opens the same exit dialog as btn_exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown(R.id.radio0);
		sp.edit().putString("bug", "电机故障").commit();
		// The fault text is read from the bug preference when the broadcast arrives, so it is
		// stored first.
		main.sendBroadcast(new Intent("bug"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("电机故障", shownText(R.id.TextView02));
	}
}
