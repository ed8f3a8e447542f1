/*
 * Checks that the application object is a SetApplication and that the package's launch intent
 * targets LoginActivity. It then checks that the login screen built from that intent has two text
 * fields, remember-password ticked, auto-login unticked and three clickable buttons.
 */
package com.evrirex.xinridemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher opens under SetApplication with its fields and buttons. */
@RunWith(AppTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensLoginScreen() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SetApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		// setup() takes the activity through create, start and resume, so the checkbox states
		// asserted below are the ones left after the screen's own startup code has run.
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.edPhone) instanceof EditText);
		assertTrue(login.findViewById(R.id.edPsw) instanceof EditText);
		assertTrue(((CheckBox) login.findViewById(R.id.remPsw)).isChecked());
		assertTrue(!((CheckBox) login.findViewById(R.id.autologin)).isChecked());
		assertTrue(login.findViewById(R.id.btnlogin).isClickable());
		assertTrue(login.findViewById(R.id.regist).isClickable());
		assertTrue(login.findViewById(R.id.fgPsw).isClickable());
	}
}
