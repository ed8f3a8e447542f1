/*
 * Drives the bike screens end to end against WebServiceStandin. Each test registers fresh phones
 * and bikes through Urlserver and logs in with Jobs.main. It then works BindingDeviceActivity, the
 * e-key tab or EkeyRecordActivity, and checks both the rows on screen and what Urlserver reads
 * back. Results from request threads are awaited with until and toast, which idle the main looper.
 * The sync test seeds server data first, then checks that login copies it into SetApplication
 * fields and into the DeviceDB and MessageDB tables.
 */
package com.evrirex.xinridemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.activity.BindingDeviceActivity;
import com.evrirex.xinridemo.activity.EkeyRecordActivity;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.MessageDB;
import com.evrirex.xinridemo.sql.StudentDB;
import com.evrirex.xinridemo.standin.WebServiceStandin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bound bikes, e-keys and the background sync, against the web-service stand-in. */
@RunWith(AppTestRunner.class)
public class DeviceJobsTest extends Jobs {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own three random
	 * addresses.
	 */
	final String OWN = bike(), OWN2 = bike(), LENT = bike();

	@Test
	public void manageBoundBikesOnTheServer() {
		String phone = phone(), lender = phone();
		account(phone, OWN, OWN2);
		account(lender, LENT);
		// The lender authorises phone on LENT, so phone's binding screen lists a third row besides
		// its two own bikes.
		new Urlserver().AddAuthorize(lender, phone, LENT, "F-" + LENT, app());
		MainActivity main = main(phone);
		click(main.getWindow(), R.id.tab_setting);
		// The first own bike without its local row: the rows after it still show.
		Cursor cu = StudentDB.queryStudent(app(), phone);
		cu.moveToNext();
		DeviceDB.delstu(app(), cu.getString(9).split("@@")[0], phone);
		assertEquals(2, rows(again(main)).getChildCount());
		// Fetching the bound list from the server before reopening the screen is what brings the
		// count back to three.
		Urlserver.getMobileEquickment(phone, "", app());
		BindingDeviceActivity a = again(main);
		assertEquals(3, rows(a).getChildCount());

		// Two confirmations in one visit, each for its own row.
		switchOff(row(a, LENT));
		toast("取消授权成功");
		// The confirm dialog only starts the request; until keeps idling the looper so the reply
		// can remove the row.
		until(() -> rows(a).getChildCount() == 2);
		// A null result means no bike is lent to phone any more.
		assertNull(Urlserver.getOtherGivemeEquickment(phone, app()));

		switchOff(row(a, OWN2));
		toast("取消绑定设备成功");
		until(() -> rows(a).getChildCount() == 1);
		assertEquals(1, Urlserver.getMobileEquickment(phone, "", app()).length);

		// A screen built after both changes must match the server: one bike left.
		BindingDeviceActivity b = again(main);
		assertEquals(1, rows(b).getChildCount());
		row(b, OWN).findViewById(R.id.tv_device_name).performClick();
		type(ShadowDialog.getLatestDialog().getWindow(), R.id.ed_up_device_name, "我的车");
		click(ShadowDialog.getLatestDialog().getWindow(), R.id.commit);
		// The rename is sent asynchronously, so the test polls until column 2 of the server's
		// record holds the new name.
		until(() -> "我的车".equals(Urlserver.getMobileEquickment(phone, "", app())[0][2]));
		switchOff(row(b, "我的车")); // after a rename the switch still asks to unbind
		toast("取消绑定设备成功");
		click(b.getWindow(), R.id.btn_enter_control);
		// The enter-control button ends the screen with result code 45.
		assertEquals(45, shadowOf(b).getResultCode());
	}

	@Test
	public void grantAnEkeyAndCancelIt() {
		String owner = phone(), friend = phone(), other = phone();
		account(owner, OWN);
		// Because of this earlier grant, AuthorList is expected to hold two entries once friend is
		// added.
		new Urlserver().AddAuthorize(owner, other, OWN, "F-" + OWN, app());
		// A bound bike whose local row is gone can't be granted.
		MainActivity main = main(owner);
		DeviceDB.delstu(app(), OWN, owner);
		click(main.getWindow(), R.id.tab_ekey);
		type(main.getWindow(), R.id.edPhone, friend);
		click(main.getWindow(), R.id.btn_set_ekey);
		// The grant fails with a toast and no confirmation dialog.
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());

		main = main(owner);
		click(main.getWindow(), R.id.tab_ekey);
		click(main.getWindow(), R.id.btn_set_ekey);
		// An empty phone field is rejected before any request is made.
		assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
		type(main.getWindow(), R.id.edPhone, friend);
		click(main.getWindow(), R.id.btn_set_ekey);
		click(ShadowDialog.getLatestDialog().getWindow(), R.id.commit);
		toast("授权成功");
		until(() -> app().AuthorList != null && app().AuthorList.length == 2);

		// Both rows switched off at once: each request keeps its own row.
		click(main.getWindow(), R.id.tv_look_ekey);
		ListView list = (ListView) open(main, EkeyRecordActivity.class).findViewById(R.id.listView);
		// Row 1 is friend, so row 0 is the earlier grant to other; both toggles are clicked before
		// any idling, so two cancellations run together.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(friend, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.togglebtn).performClick();
		row.findViewById(R.id.togglebtn).performClick();
		toast("取消授权成功");
		until(() -> list.getAdapter().getCount() == 0);
		assertNull(Urlserver.getAuthorList(owner, app()));
	}

	@Test
	public void backgroundSyncFillsTheAppData() {
		// The seeding covers each source the sync reads: a grant given, one received, user
		// details, a ride record and a system message.
		String phone = phone(), friend = phone(), lender = phone();
		account(phone, OWN);
		account(lender, LENT);
		Urlserver url = new Urlserver();
		url.AddAuthorize(phone, friend, OWN, "F-" + OWN, app());
		url.AddAuthorize(lender, phone, LENT, "F-" + LENT, app());
		Urlserver.UpdateUser("阿明", phone, "a@b.cn", "王明", "男", "30", "杭州", "");
		url.enter(phone, PSW, app());
		Urlserver.OpenCarRecord(phone, "2024-11-15 08:00:00", "1", OWN, app());
		String title = "sync " + phone;
		WebServiceStandin.postMessage(title, "同步");

		// main waits only for CarRecord, yet every field below is expected to be filled by then.
		main(phone);
		SetApplication app = app();
		assertEquals(friend, app.AuthorList[0][0]);
		// OtherGideMeList rows carry the bike in column 0 and the lender in column 4.
		assertEquals(LENT, app.OtherGideMeList[0][0]);
		assertEquals(lender, app.OtherGideMeList[0][4]);
		assertEquals("阿明", app.UserInfo[0]);
		assertEquals("杭州", app.UserInfo[6]);
		// This text comes from WebServiceStandin and is not seeded here.
		assertEquals("云途出行", app.AboutUs[0]);
		assertEquals("2024-11-15 08:00:00", app.CarRecord[0][1]);
		assertEquals(2, DeviceDB.queryStudentAllbyPhone(app, phone).getCount());
		// Other tests post messages too, so the rows are searched for title rather than counted.
		Cursor cu = MessageDB.queryStudent(app, "0");
		boolean found = false;
		while (cu.moveToNext()) {
			found |= title.equals(cu.getString(1));
		}
		assertTrue(found);
	}

	static ViewGroup rows(BindingDeviceActivity a) {
		return (ViewGroup) a.findViewById(R.id.lin);
	}

	/** The row of the bike named name on the binding screen. */
	static View row(BindingDeviceActivity a, String name) {
		for (int i = 0; i < rows(a).getChildCount(); i++) {
			View row = rows(a).getChildAt(i);
			// Matches on the shown name, so a renamed bike is found by its new name; a missing row
			// fails at the lookup.
			if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The binding screen opened once more from the settings. */
	static BindingDeviceActivity again(MainActivity main) {
		return open(main, BindingDeviceActivity.class, R.id.ly_binding_device);
	}

	/** Switches a row off and confirms. */
	static void switchOff(View row) {
		ToggleButton t = (ToggleButton) row.findViewById(R.id.togglebtn);
		// Checking first means performClick toggles the button to unchecked, which asks for the
		// confirmation.
		t.setChecked(true);
		t.performClick();
		click(ShadowDialog.getLatestDialog().getWindow(), R.id.commit);
	}
}
