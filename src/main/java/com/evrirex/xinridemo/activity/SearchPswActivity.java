/*
 * Password-recovery screen that checks phone ownership by SMS. The code button starts the same
 * 30-second countdown as registration, plus a worker thread that sends a random code, recording it
 * in num and the number in code_phone. Commit compares the typed code and current phone with those
 * fields. On a match it hands the phone number to UpdatePswforSearchActivity and closes; otherwise
 * it shows an error toast.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.evrirex.xinridemo.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SearchPswActivity extends Activity implements View.OnClickListener {

	EditText edPhone, edCode;
	HashMap<String, Object> result = null;
	CCPRestSmsSDK restAPI = new CCPRestSmsSDK();
	/**
	 * 0 until a code is sent. code_phone is still null then, so commit cannot succeed before a
	 * send.
	 */
	int num=0;
	String code_phone;// 验证码发往的手机号
	Timer time = null;
	Button ivBtnCode;
	int time_num = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchpsw_layout);
		ivBtnCode = (Button) findViewById(R.id.ivBtn_getCode);
		ivBtnCode.setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		edPhone = (EditText) findViewById(R.id.edPhone);
		edCode = (EditText) findViewById(R.id.edCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When no countdown is running, the NullPointerException is caught. Otherwise cancelling
		// stops ticks after the activity is destroyed.
		try {
			time.cancel();
			time = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.commit:
			// Compares against the decimal string of num, so a sent code 305 matches "305" but not
			// "000305". Changing the phone after sending also fails the check.
			if (edCode.getText().toString().equals(num + "")
					&& edPhone.getText().toString().equals(code_phone)) {
				Intent i = new Intent(this, UpdatePswforSearchActivity.class);
				i.putExtra(UpdatePswforSearchActivity.phone_number_deal, edPhone
						.getText().toString());
				startActivity(i);
				finish();
			} else {
				Toast.makeText(SearchPswActivity.this, "验证码错误", 1000).show();
			}
			break;
		case R.id.ivBtnBack:
			finish();
			break;
		case R.id.ivBtn_getCode:
			if (edPhone.getText().toString().length() != 11) {
				Toast.makeText(SearchPswActivity.this, "手机号码必须为11位", 1000).show();
				break;
			}
			if (time == null) {
				time = new Timer();
				// Same countdown as registration: it shows 30 down to 1 at one-second intervals,
				// then restores the label and clears time on the 31st tick.
				time.schedule(new TimerTask() {

					@Override
					public void run() {
						SearchPswActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ivBtnCode.setText("倒计时" + time_num + "秒");
								if (time_num > 0) {
									time_num--;
								} else {
									time_num = 30;
									ivBtnCode.setText(R.string.get_code);
									try {
										time.cancel();
										time = null;
									} catch (Exception e) {
									}
								}
							}

						});

					}

				}, 1000, 1000);
				new Thread(runmsm).start();

			} else {
				Toast.makeText(SearchPswActivity.this, "请稍候..", Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	Runnable runmsm = new Runnable() {

		@Override
		public void run() {
			restAPI.init("app.cloopen.com", "8883");
			restAPI.setAccount("YOUR_ACCOUNT_SID",
					"YOUR_AUTH_TOKEN");
			restAPI.setAppId("YOUR_APP_ID");
			// The code is stored before sending, so commit checks against it whatever the send
			// outcome.
			num = new SecureRandom().nextInt(1000000);
			code_phone = edPhone.getText().toString();
			result = restAPI.sendTemplateSMS(edPhone.getText()
					.toString(), "55111", new String[] { num + "", "5" });
			hanurl.sendMessage(new Message());

		}
	};

	Handler hanurl = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// This handler is built on the UI thread. A non-zero statusCode ends the countdown
			// early and allows an immediate retry.
			if (Integer.parseInt(result.get("statusCode") + "") != 0) {
				time_num = 30;
				ivBtnCode.setText(R.string.get_code);
				try {
					time.cancel();
					time = null;
				} catch (Exception e) {
				}
				Toast.makeText(SearchPswActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
			}
		};
	};

}
