package com.evrirex.xinridemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.activity.LoginActivity;
import com.evrirex.xinridemo.server.Urlserver;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the job tests: waiting on the app's own threads, typing and clicking, and a
 * phone registered (and signed in) on the web-service stand-in. Ends the app's loops after each test.
 */
public abstract class Jobs {
	public static final String PSW = "123456";

	@After
	public void endLoops() {
		app().isdel = true;
	}

	/** A fresh 11-digit phone. */
	public static String phone() {
		return String.format("139%08d", (long) (Math.random() * 1e8));
	}

	/** A fresh bike address. */
	public static String bike() {
		return String.format("B1:%02X:%02X:%02X:%02X:%02X", (int) (Math.random() * 256), (int) (Math.random() * 256),
				(int) (Math.random() * 256), (int) (Math.random() * 256), (int) (Math.random() * 256));
	}

	public static SetApplication app() {
		return (SetApplication) RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences sp() {
		return app().getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
	}

	/** Idles the main looper until cond holds, for up to 10 s. */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a toast with text. */
	public static void toast(String text) {
		until(() -> ShadowToast.showedToast(text));
	}

	public static void type(Window w, int id, String text) {
		((TextView) w.findViewById(id)).setText(text);
	}

	public static void click(Window w, int id) {
		w.findViewById(id).performClick();
	}

	/** Builds the screen that from asked to start last. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Clicks id on from and builds the screen it starts. */
	public static <T extends Activity> T open(Activity from, Class<T> type, int id) {
		click(from.getWindow(), id);
		return open(from, type);
	}

	/** Registers phone on the stand-in and binds each bike to it, through Urlserver. */
	public static void account(String phone, String... bikes) {
		Urlserver url = new Urlserver();
		assertEquals("注册成功", url.register(phone, PSW, PSW, true, true));
		for (String eq : bikes) {
			assertEquals("绑定设备成功", url.connectCar(phone, eq, "F-" + eq, eq, app()));
		}
	}

	/** A launcher screen on a phone with Bluetooth LE. */
	public static LoginActivity loginScreen() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Logs in on the launcher; returns the screen it opens. */
	public static Intent login(LoginActivity a, String phone, String psw) {
		type(a.getWindow(), R.id.edPhone, phone);
		type(a.getWindow(), R.id.edPsw, psw);
		click(a.getWindow(), R.id.btnlogin);
		until(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs phone in from the launcher and opens the main screen, once its first sync is done. */
	public static MainActivity main(String phone) {
		Intent next = login(loginScreen(), phone, PSW);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		until(() -> app().CarRecord != null);
		return main;
	}
}
