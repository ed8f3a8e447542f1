/*
 * Exercises the settings-side screens end to end: personal details, ride records and their
 * filters, system messages, the update download and feedback. Each test uses a fresh phone,
 * reaches its screen by clicking on MainActivity and building the started activity with Jobs.open,
 * then checks the views and what Urlserver or WebServiceStandin hold afterwards. Server replies
 * arrive off the main thread, so checks on them wait through until or toast. The update test
 * changes the version WebServiceStandin publishes and sets it back to 1 at the end.
 */
package com.evrirex.xinridemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrirex.xinridemo.activity.FeedbackActivity;
import com.evrirex.xinridemo.activity.MyInfoActivity;
import com.evrirex.xinridemo.activity.MyInfoActivity_look;
import com.evrirex.xinridemo.activity.PersonActivity;
import com.evrirex.xinridemo.activity.SwitchRecordActivity;
import com.evrirex.xinridemo.activity.UpMydetialActivity;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.StudentDB;
import com.evrirex.xinridemo.standin.WebServiceStandin;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Personal details, ride records, messages, updates and feedback. */
@RunWith(AppTestRunner.class)
public class InfoJobsTest extends Jobs {
	final String BIKE = bike();

	/**
	 * Registers phone with BIKE, logs in and switches to the settings tab, which holds the rows
	 * the tests click.
	 */
	MainActivity settings(String phone) {
		account(phone, BIKE);
		MainActivity main = main(phone);
		click(main.getWindow(), R.id.tab_setting);
		return main;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void personalDetailsFromLocalDatabaseAreSentAndStored() {
		String phone = phone();
		MainActivity main = settings(phone);
		// The local row is edited directly, so the form is filled without a server round trip.
		StudentDB.edituser(app(), phone, "阿明", "a@b.cn", "王明", "男", "30", "杭州");
		PersonActivity person = open(main, PersonActivity.class, R.id.ly_person);
		UpMydetialActivity d = open(person, UpMydetialActivity.class, R.id.ly_up_mine);
		assertEquals("阿明", text(d, R.id.ednick));
		assertEquals("杭州", text(d, R.id.ed_city));
		type(d.getWindow(), R.id.ednick, "小明");
		type(d.getWindow(), R.id.ed_city, "上海");
		// Back both finishes the form and sends it; the wait then needs the server and the local
		// nickname to agree.
		click(d.getWindow(), R.id.ivBtnBack);
		assertTrue(d.isFinishing());
		until(() -> "小明".equals(Urlserver.getUserInfo(phone, app())[0]) && "小明".equals(localNick(phone)));
		assertEquals("上海", Urlserver.getUserInfo(phone, app())[6]);
	}

	/**
	 * Reads column 2 of phone's first StudentDB row, where the test expects the nickname.
	 */
	static String localNick(String phone) {
		Cursor cu = StudentDB.queryStudent(app(), phone);
		cu.moveToNext();
		String nick = cu.getString(2);
		cu.close();
		return nick;
	}

	@Test
	public void rideRecordsListedFilteredAndDeleted() throws Exception {
		String phone = phone(), friend = phone();
		account(phone, BIKE);
		new Urlserver().enter(phone, PSW, app());
		// friend exists only in the local StudentDB, under the nickname 小红, which the user filter
		// later shows for friend's record.
		StudentDB.addstu(app(), friend, "", "小红", "", "", "", "", "", "", "", "", "");
		// Three records on BIKE: two by phone on 5 March, seeded with "1" and "0", and one by
		// friend on 6 March.
		Urlserver.OpenCarRecord(phone, "2024-03-05 08:00:00", "1", BIKE, app());
		Urlserver.OpenCarRecord(phone, "2024-03-05 09:00:00", "0", BIKE, app());
		Urlserver.OpenCarRecord(friend, "2024-03-06 10:00:00", "1", BIKE, app());
		MainActivity main = main(phone);
		click(main.getWindow(), R.id.tab_setting);
		SwitchRecordActivity a = open(main, SwitchRecordActivity.class, R.id.ly_history);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.linearLayout);
		until(() -> rows.getChildCount() == 3);

		// Opened again while the server can't be reached, the filters still read the cached records.
		String live = Urlserver.getCarRecordUrl;
		// Nothing listens on port 1 of the loopback, so the fetch fails; the finally block
		// restores the live URL for the rest of the test.
		Urlserver.getCarRecordUrl = "http://127.0.0.1:1/";
		try {
			SwitchRecordActivity offline = open(main, SwitchRecordActivity.class, R.id.ly_history);
			// The pause lets the failed request finish before idling runs its callback.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			click(offline.getWindow(), R.id.TextView_open);
			// Two of the three cached records pass the open filter, the same count the live screen
			// gives below.
			assertEquals(2, ((ViewGroup) offline.findViewById(R.id.linearLayout)).getChildCount());
		} finally {
			Urlserver.getCarRecordUrl = live;
		}

		((NumberPicker) a.findViewById(R.id.numberPicker_n)).setValue(2024);
		((NumberPicker) a.findViewById(R.id.numberPicker_y)).setValue(3);
		((NumberPicker) a.findViewById(R.id.numberPicker_r)).setValue(5);
		// The pickers were set to 2024-03-05, so the date filter keeps the two records from 5
		// March.
		click(a.getWindow(), R.id.rel_time);
		assertEquals(2, rows.getChildCount());
		ViewGroup users = (ViewGroup) a.findViewById(R.id.lin_user_xiala);
		assertEquals(2, users.getChildCount());
		// The dropdown has one entry per user; entry 1 shows only friend's record, labelled with
		// the local nickname.
		users.getChildAt(1).performClick();
		assertEquals(1, rows.getChildCount());
		assertEquals("小红", ((TextView) rows.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
		click(a.getWindow(), R.id.TextView_open);
		assertEquals(2, rows.getChildCount());

		// Delete all empties both the list and the server, and the open filter afterwards finds
		// nothing cached either.
		click(a.getWindow(), R.id.but_dle);
		click(ShadowDialog.getLatestDialog().getWindow(), R.id.commit);
		toast("删除成功");
		assertEquals(0, rows.getChildCount());
		assertEquals(0, Urlserver.getCarRecord(BIKE).length);
		click(a.getWindow(), R.id.TextView_open);
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void systemMessagesPolledListedOpenedAndDeleted() {
		String phone = phone(), title = "通知 " + phone;
		// With no message stored yet the list has no adapter, and a touch still goes through.
		View empty = Robolectric.buildActivity(MyInfoActivity.class).setup().get().findViewById(R.id.listview);
		empty.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		WebServiceStandin.postMessage(title, "明天检修");
		account(phone, BIKE);
		MainActivity main = main(phone);
		ImageView envelope = (ImageView) main.findViewById(R.id.ivbtn_info);
		// The envelope switches to envelope_new once polling picks up the posted message.
		until(() -> shadowOf(envelope.getDrawable()).getCreatedFromResId() == R.drawable.envelope_new);

		MyInfoActivity list = open(main, MyInfoActivity.class, R.id.ivbtn_info);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// n counts every stored message, since other tests add their own; the loop finds this
		// test's one by its Title.
		int n = lv.getAdapter().getCount(), pos = 0;
		while (!title.equals(((Map<?, ?>) lv.getAdapter().getItem(pos)).get("Title"))) {
			pos++;
		}
		View row = lv.getAdapter().getView(pos, null, lv);
		row.findViewById(R.id.ly_myInfo).performClick();
		assertEquals("明天检修", text(open(list, MyInfoActivity_look.class), R.id.textView2));
		row.findViewById(R.id.item_delete).performClick();
		assertEquals(n - 1, lv.getAdapter().getCount());
		// A freshly opened list shows the smaller count, so the delete reached storage and not
		// just the adapter.
		ListView fresh = (ListView) open(main, MyInfoActivity.class, R.id.ivbtn_info).findViewById(R.id.listview);
		assertEquals(n - 1, fresh.getAdapter().getCount());
	}

	@Test
	public void updateOfferedDownloadedAndHandedToInstaller() throws Exception {
		// With 1 published the check reports no update; with 2 a dialog offers one.
		WebServiceStandin.publish(1);
		MainActivity main = settings(phone());
		click(main.getWindow(), R.id.ly_up_version);
		toast(app().getString(R.string.soft_update_no));

		WebServiceStandin.publish(2);
		// Kept so the wait can tell a new dialog from any older one.
		Dialog before = ShadowDialog.getLatestDialog();
		click(main.getWindow(), R.id.ly_up_version);
		until(() -> ShadowDialog.getLatestDialog() != before);
		click(ShadowDialog.getLatestDialog().getWindow(), R.id.commit);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// An APK is a ZIP archive, so the downloaded file must start with "PK".
		assertTrue(Arrays.equals(new byte[] { 'P', 'K' }, Arrays.copyOf(apk, 2)));
		WebServiceStandin.publish(1);
	}

	@Test
	public void feedbackIsSent() {
		String phone = phone();
		FeedbackActivity f = open(settings(phone), FeedbackActivity.class, R.id.ly_feedback);
		// Empty content is refused before anything is sent.
		click(f.getWindow(), R.id.commit);
		toast("内容不能为空");
		type(f.getWindow(), R.id.edFeedback, "刹车有点软");
		click(f.getWindow(), R.id.commit);
		toast("提交成功，感谢您的反馈");
		// Each entry in suggestions is read as phone first, then text.
		assertTrue(WebServiceStandin.suggestions.stream().anyMatch(s -> s[0].equals(phone) && s[1].equals("刹车有点软")));
	}
}
