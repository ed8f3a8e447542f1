/*
 * Checks ShareAddressActivity and four fixed pages. The share test first opens sharing with no
 * stored fix, then stores lat and lon in share_xinri, logs in and opens sharing from the main
 * screen. Before the screen resumes, sharing is refused; after resume the map holds one marker at
 * the stored fix, a toast gives the map link, and both WeChat targets get that link. Results are
 * read back through WXAPIFactory.sent and the BaiduMap's overlays, target and zoom fields. The
 * pages test opens the about, guide, search help and info screens and checks their texts by
 * walking the view tree.
 */
package com.evrirex.xinridemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evrirex.xinridemo.activity.AboutActivity;
import com.evrirex.xinridemo.activity.AddBindingDeviceActivity;
import com.evrirex.xinridemo.activity.GuideActivity;
import com.evrirex.xinridemo.activity.InfoDetialActivity;
import com.evrirex.xinridemo.activity.IntroductionSeaechActivity;
import com.evrirex.xinridemo.sql.StudentDB;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the bike's location, and the about, guide, search help and info pages. */
@RunWith(AppTestRunner.class)
public class ShareAndPagesTest extends Jobs {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Signs in from the launcher with a local account whose bike is bound; gives the main screen. */
	private Activity main() throws Exception {
		// The account is only a local StudentDB row with PSW and a bound address; nothing is
		// registered on the server.
		StudentDB.addstu(app, "13800000001", PSW, "nick", "", "", "", "", "", "", "AA:BB:CC:DD:EE:FF", "", "");
		Intent next = login(loginScreen(), "13800000001", PSW);
		return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
	}

	/**
	 * Collects depth first the text of every TextView in the tree, buttons included, since Button
	 * extends TextView.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void sharesStoredFixToWeChat() throws Exception {
		// sent is static and outlives each test, so it is emptied first.
		WXAPIFactory.sent.clear();
		Robolectric.buildActivity(ShareAddressActivity.class).setup();
		// With no lat or lon stored, the location fails at once.
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

		app.getSharedPreferences("share_xinri", 0).edit().putString("lat", "" + 31.2304)
				.putString("lon", "" + 121.4737).commit();
		Activity main = main();
		main.findViewById(R.id.share_address).performClick();
		// Only create has run, so the fix isn't loaded and sharing is refused until resume.
		ActivityController<ShareAddressActivity> c = Robolectric.buildActivity(ShareAddressActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		Activity share = c.get();
		share.findViewById(R.id.ly_share_weixin).performClick();
		assertEquals("未取得位置信息", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.sent.isEmpty());

		c.start().resume().visible();
		BaiduMap map = ((MapView) share.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, map.overlays.size());
		LatLng at = map.overlays.get(0).getPosition();
		assertEquals(31.2304, at.latitude, 1e-5);
		assertEquals(121.4737, at.longitude, 1e-5);
		assertEquals(at, map.target);
		assertEquals(15f, map.zoom, 0f);
		// A coordinates toast at six decimals comes first; the map link is the latest toast.
		assertTrue(ShadowToast.showedToast(String.format(java.util.Locale.US, "北纬 %.6f, 东经 %.6f", at.latitude, at.longitude)));
		String url = ShadowToast.getTextOfLatestToast();
		assertTrue(url, url.startsWith("http://map.baidu.com/?latlng=31.2304"));

		share.findViewById(R.id.ly_share_weixin).performClick();
		share.findViewById(R.id.ly_share_pengyouquan).performClick();
		assertEquals(2, WXAPIFactory.sent.size());
		// The expected thumbnail is R.drawable.address compressed through Util.bmpToByteArray,
		// compared byte for byte.
		byte[] thumb = Util.bmpToByteArray(BitmapFactory.decodeResource(share.getResources(), R.drawable.address), true);
		// The buttons were clicked session first, then moments, so each request's scene is one
		// past the previous, starting at WXSceneSession.
		int scene = SendMessageToWX.Req.WXSceneSession;
		for (SendMessageToWX.Req req : WXAPIFactory.sent) {
			assertEquals(scene++, req.scene);
			assertEquals(url, req.message.mediaObject.webpageUrl);
			assertEquals("示例电动车", req.message.title);
			assertEquals("我的位置", req.message.description);
			assertArrayEquals(thumb, req.message.thumbData);
		}
	}

	@Test
	public void fixedPagesShowTextsAndClose() throws Exception {
		Activity main = main();
		// The search help is reached through AddBindingDeviceActivity's ivBtncon, and its texts
		// are checked after the other pages.
		Activity help = open(open(main, AddBindingDeviceActivity.class, R.id.lyAddDevice), IntroductionSeaechActivity.class, R.id.ivBtncon);
		main.findViewById(R.id.tab_setting).performClick();
		Activity about = open(main, AboutActivity.class, R.id.ly_about);
		assertEquals("云途出行  1.0", ((TextView) about.findViewById(R.id.text_bb)).getText().toString());
		assertTrue(texts(about).contains(app.getString(R.string.tv_official_phone)));
		Activity guide = open(main, GuideActivity.class, R.id.ly_guide);
		assertTrue(texts(guide).containsAll(Arrays.asList(app.getString(R.string.help_2), app.getString(R.string.help_4_7))));
		for (Activity a : new Activity[] { about, guide }) {
			// Back must finish each page.
			a.findViewById(R.id.ivBtnBack).performClick();
			assertTrue(a.isFinishing());
		}

		assertTrue(texts(help).containsAll(Arrays.asList(app.getString(R.string.search_1), app.getString(R.string.search_3))));
		// Built without an Intent; the detail text must still show.
		Activity info = Robolectric.buildActivity(InfoDetialActivity.class).setup().get();
		assertTrue(texts(info).contains(app.getString(R.string.tv_info_detial)));
	}
}
