package com.evrirex.xinridemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrirex.xinridemo.activity.AddBindingDeviceActivity;
import com.evrirex.xinridemo.activity.LoginActivity;
import com.evrirex.xinridemo.activity.RegistActivity;
import com.evrirex.xinridemo.activity.SearchPswActivity;
import com.evrirex.xinridemo.activity.UpMydetialActivity;
import com.evrirex.xinridemo.activity.UpdatePswActivity;
import com.evrirex.xinridemo.activity.UpdatePswforSearchActivity;
import com.evrirex.xinridemo.activity.UserRegistProActivity;
import com.evrirex.xinridemo.bluetooth.Bike;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.sql.StudentDB;
import com.evrirex.xinridemo.standin.SmsServiceStandin;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, recover and change a password, against the stand-ins. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest extends Jobs {

	@Test
	public void loginWithServerAccountKeepsRememberAndAutoLoginBoxes() {
		String phone = phone(), bike = bike();
		account(phone, bike);
		LoginActivity a = loginScreen();
		click(a.getWindow(), R.id.autologin);
		Intent next = login(a, phone, PSW);
		toast("登录成功");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bike, next.getStringExtra("mDeviceAddress"));
		assertEquals("no", next.getStringExtra("IsAuthorLogin"));

		// The next start fills in the remembered fields and logs in by itself.
		LoginActivity again = loginScreen();
		assertEquals(phone, ((EditText) again.findViewById(R.id.edPhone)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.autologin)).isChecked());
		until(again::isFinishing);

		// Without the boxes the fields start empty and nothing happens by itself.
		click(again.getWindow(), R.id.remPsw);
		click(again.getWindow(), R.id.autologin);
		LoginActivity plain = loginScreen();
		assertEquals("", ((EditText) plain.findViewById(R.id.edPsw)).getText().toString());
		assertFalse(plain.isFinishing());
	}

	@Test
	public void loginChecksFieldsAndUsesLocalAccountWithoutServer() {
		LoginActivity a = loginScreen();
		click(a.getWindow(), R.id.btnlogin);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(a.getWindow(), R.id.edPhone, phone());
		click(a.getWindow(), R.id.btnlogin);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		// A phone only this device knows, with a bike stored locally.
		String local = phone(), bike = bike();
		try {
			StudentDB.addstu(app(), local, "654321", "", "", "", "", "", "", "", bike, "", "");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent next = login(a, local, "654321");
		toast("登录成功");
		assertEquals(bike, next.getStringExtra("mDeviceAddress"));
		assertEquals("该手机号未注册", new Urlserver().enter(local, "654321", app()));
	}

	@Test
	public void loginWithoutBikeOpensBindingAndGrantedPhoneLogsInAsAuthorised() {
		String owner = phone(), granted = phone(), bike = bike();
		account(owner, bike);
		account(granted);
		Intent next = login(loginScreen(), granted, PSW);
		toast("请先绑定设备");
		assertEquals(AddBindingDeviceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("login", next.getStringExtra("add"));

		assertEquals("授权成功", new Urlserver().AddAuthorize(owner, granted, bike, "F-" + bike, app()));
		next = login(loginScreen(), granted, PSW);
		toast("通过授权设备登录");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("yes", next.getStringExtra("IsAuthorLogin"));
		assertEquals(bike, next.getStringExtra("mDeviceAddress"));

		// The notice (the owner's phone) shows on entry, and again after a bike is picked on the add-device screen.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(owner, ((TextView) notice.findViewById(R.id.tv_device_mac)).getText().toString());
		notice.findViewById(R.id.btn_sure).performClick();
		AddBindingDeviceActivity add = open(main.get(), AddBindingDeviceActivity.class, R.id.lyAddDevice);
		new Bike("5E:00:00:00:B2:01", "Voiture").advertise(-70, "k3y456".getBytes());
		((ViewGroup) add.findViewById(R.id.LinearLayout)).getChildAt(0).performClick();
		main.pause().resume();
		assertTrue(notice.isShowing());
	}

	@Test
	public void registerAndPasswordRules() {
		Urlserver url = new Urlserver();
		String p = phone();
		assertEquals("手机必须为11位", url.register("1390000", PSW, PSW, true, true));
		assertEquals("两次密码不一致", url.register(p, PSW, "1234567", true, true));
		assertEquals("密码必须大于6位", url.register(p, "12345", "12345", true, true));
		assertEquals("验证码错误", url.register(p, PSW, PSW, false, true));
		assertEquals("请阅读协议文本", url.register(p, PSW, PSW, true, false));
		assertEquals("注册成功", url.register(p, PSW, PSW, true, true));
		assertEquals("该手机号已注册", url.register(p, PSW, PSW, true, true));

		assertEquals("手机必须为11位", url.updatepassword("1390000", PSW, PSW, app()));
		assertEquals("两次密码不一致", url.updatepassword(p, PSW, "1234567", app()));
		assertEquals("密码必须大于6位", url.updatepassword(p, "12345", "12345", app()));
		assertEquals("该手机号未注册", url.updatepassword(phone(), PSW, PSW, app()));
		assertEquals("密码修改成功", url.updatepassword(p, "654321", "654321", app()));
		assertEquals("请先绑定设备", url.enter(p, "654321", app()));
		assertEquals(1, StudentDB.queryStudentm(app(), "", p).getCount());
	}

	@Test
	public void registerWithSmsCode() {
		String phone = phone();
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(a.getWindow(), R.id.edPhone, phone);
		type(a.getWindow(), R.id.edPsw, PSW);
		type(a.getWindow(), R.id.reEdPsw, PSW);
		type(a.getWindow(), R.id.edCode, "0"); // no code asked for yet
		((CheckBox) a.findViewById(R.id.agreePro)).setChecked(true);
		click(a.getWindow(), R.id.regist);
		toast("验证码错误");

		// An avatar that can't be read leaves the default one.
		click(a.getWindow(), R.id.ivPhoto);
		click(ShadowDialog.getLatestDialog().getWindow(), R.id.btn_check_local);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("missing.png"))));

		click(a.getWindow(), R.id.ivBtnCode);
		until(() -> SmsServiceStandin.lastCode(phone) != null);
		type(a.getWindow(), R.id.edCode, SmsServiceStandin.lastCode(phone));
		click(a.getWindow(), R.id.regist);
		toast("注册成功");
		assertTrue(a.isFinishing());
		assertEquals("请先绑定设备", new Urlserver().enter(phone, PSW, app()));

		RegistActivity other = Robolectric.buildActivity(RegistActivity.class).setup().get();
		click(other.getWindow(), R.id.tv_agreePro);
		assertTrue(((CheckBox) other.findViewById(R.id.agreePro)).isChecked());
		assertEquals(UserRegistProActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recoverPasswordWithSmsCode() {
		String phone = phone(), last = phone();
		account(phone, bike());
		account(last, bike());
		new Urlserver().enter(phone, PSW, app());
		new Urlserver().enter(last, PSW, app());
		SearchPswActivity a = Robolectric.buildActivity(SearchPswActivity.class).setup().get();
		type(a.getWindow(), R.id.edPhone, phone);
		type(a.getWindow(), R.id.edCode, "0"); // no code asked for yet
		click(a.getWindow(), R.id.commit);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		click(a.getWindow(), R.id.ivBtn_getCode);
		until(() -> SmsServiceStandin.lastCode(phone) != null);
		type(a.getWindow(), R.id.edCode, SmsServiceStandin.lastCode(phone));
		type(a.getWindow(), R.id.edPhone, last); // the code was sent to the other phone
		click(a.getWindow(), R.id.commit);
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a.getWindow(), R.id.edPhone, phone);
		click(a.getWindow(), R.id.commit);

		Intent next = shadowOf(a).getNextStartedActivity();
		UpdatePswforSearchActivity u = Robolectric.buildActivity(UpdatePswforSearchActivity.class, next).setup().get();
		type(u.getWindow(), R.id.edNewPsw, "654321");
		type(u.getWindow(), R.id.reEdPsw, "654321");
		click(u.getWindow(), R.id.commit);
		toast("密码修改成功");
		assertTrue(u.isFinishing());
		assertEquals("登录成功", new Urlserver().enter(phone, "654321", app()));
		assertEquals(1, StudentDB.queryStudent(app(), phone, "654321").getCount());
		assertEquals(1, StudentDB.queryStudent(app(), last, PSW).getCount());
	}

	@Test
	public void changePasswordNeedsTheOldOne() {
		String phone = phone();
		account(phone, bike());
		new Urlserver().enter(phone, PSW, app());
		UpMydetialActivity details = Robolectric.buildActivity(UpMydetialActivity.class).setup().get();
		click(details.getWindow(), R.id.ly_update_psw);
		Intent next = shadowOf(details).getNextStartedActivity();
		UpdatePswActivity a = Robolectric.buildActivity(UpdatePswActivity.class, next).setup().get();
		type(a.getWindow(), R.id.edOldPsw, "000000");
		type(a.getWindow(), R.id.edNewPsw, "654321");
		type(a.getWindow(), R.id.reEdPsw, "654321");
		click(a.getWindow(), R.id.commit);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertEquals("登录成功", new Urlserver().enter(phone, PSW, app()));

		type(a.getWindow(), R.id.edOldPsw, PSW);
		click(a.getWindow(), R.id.commit);
		toast("密码修改成功");
		assertTrue(a.isFinishing());
		assertEquals(1, StudentDB.queryStudent(app(), phone, "654321").getCount());
		assertEquals("654321", sp().getString("password", ""));
		assertEquals("登录成功", new Urlserver().enter(phone, "654321", app()));
	}
}
