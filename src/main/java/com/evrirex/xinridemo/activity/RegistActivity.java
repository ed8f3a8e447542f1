/*
 * Registration screen that collects a phone number, SMS code, password twice, an agreement
 * checkbox and an optional avatar, then submits them through Urlserver.register on a worker
 * thread. Requesting a code starts a 30-second countdown on the code button and a worker thread
 * that sends a random code by SMS, storing the code in num and the target number in code_phone.
 * The submit thread compares the typed code and phone against those two fields and passes only the
 * resulting boolean to register. hanreg then shows the returned message on the UI thread. The
 * avatar comes from the camera or gallery through onActivityResult, is scaled down, and is written
 * to storage only after the success message.
 */
package com.evrirex.xinridemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.compileImage.ImageThumbnail;
import com.evrirex.xinridemo.server.Urlserver;
import com.evrirex.xinridemo.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends Activity implements View.OnClickListener {

	Button regist_but, ivBtnCode;
	String isreg = "";
	/**
	 * Last code sent by SMS, 0 until a send. It is compared as its decimal string, so a code of
	 * 4271 must be typed as "4271", with no leading zeros.
	 */
	int num = 0;
	String code_phone;// 验证码发往的手机号
	HashMap<String, Object> result = null;
	CCPRestSmsSDK restAPI = new CCPRestSmsSDK();
	/**
	 * Non-null only while a countdown runs, so a second tap on the code button during that time
	 * shows a wait toast instead of sending again.
	 */
	Timer time = null;
	/**
	 * Seconds left on the resend countdown. It goes back to 30 when the countdown ends or the send
	 * fails.
	 */
	int time_num = 30;
	Urlserver url;
	private Dialog wait_dialog;
	private TextView tv_AgreePro;
	
	private boolean hasImage;
	private Dialog dialog;
	private View mDialogView;
	private Uri picUri = Uri.parse("file:///mnt/sdcard/temp00.jpg");
	private Uri imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
	private static final int TACK_PICTURE = 2;
	private static final int CHOOSE_BIG_PICTURE = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 1002;
	private static final int CAMERA_WITH_DATA = 1001;
	private Bitmap bitMap = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		init();
		Bitmap defaultIcon = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.user));
		// The default avatar is shown rounded, but bitMap stays null, so nothing is saved unless
		// the user picks a picture.
		ivPhoto.setImageBitmap(BitmapUtil.getRoundBitmap(defaultIcon));
		url = new Urlserver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// time is null when no countdown is running, and the resulting NullPointerException is
		// caught so destroy still completes. Cancelling stops ticks that would otherwise touch the
		// button after the activity is gone.
		try {
			time.cancel();
			time = null;
		} catch (Exception e) {
		}
	}

	private EditText edPhone, edCode, edPsw, edRePsw;
	private CheckBox AgreePro;
	private ImageView ivPhoto;
	private void init() {
		regist_but = (Button) findViewById(R.id.regist);
		regist_but.setOnClickListener(this);

		ivBtnCode = (Button) findViewById(R.id.ivBtnCode);
		ivBtnCode.setOnClickListener(this);

		tv_AgreePro = (TextView) findViewById(R.id.tv_agreePro);
		tv_AgreePro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_AgreePro.setOnClickListener(this);

		findViewById(R.id.cancle).setOnClickListener(this);
		
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(this);

		edPhone = (EditText) findViewById(R.id.edPhone);
		edCode = (EditText) findViewById(R.id.edCode);
		edPsw = (EditText) findViewById(R.id.edPsw);
		edRePsw = (EditText) findViewById(R.id.reEdPsw);
		
		AgreePro = (CheckBox) findViewById(R.id.agreePro);
		
		findViewById(R.id.regist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist:
			showWaitDialog();
			new Thread(runreg).start();
			break;
		case R.id.cancle:
			finish();
			break;
		case R.id.dialog_cancle:
			dialog.cancel();
			break;
		case R.id.ivPhoto:
			showGetPictureDialog();
			break;
		case R.id.ivBtnCode:
			// Only the length is checked, so any 11 characters pass. A 10-digit number is rejected
			// here, before any timer or SMS thread starts.
			if (edPhone.getText().toString().length() != 11) {
				Toast.makeText(RegistActivity.this, "手机号码必须为11位", 1000).show();
				break;
			}
			if (time == null) {
				time = new Timer();
				// The first tick comes after 1 s, then one every second. Each tick shows the
				// current value and then decrements, so the button shows 30 down to 1. On the 31st
				// tick time_num is 0, so the label reverts, the counter resets to 30 and the timer
				// is cancelled, which allows a new request.
				time.schedule(new TimerTask() {

					@Override
					public void run() {
						// TimerTask runs on the timer's own thread, so the button update is posted
						// to the UI thread.
						RegistActivity.this.runOnUiThread(new Runnable() {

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
				// The SMS send makes a network call through the REST SDK, so it runs off the UI
				// thread.
				new Thread(runmsm).start();

			} else {
				Toast.makeText(RegistActivity.this, "请稍候..", Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.btn_check_local:
			Toast.makeText(RegistActivity.this, "选择图片", 1000).show();
			doSelectImageFromLoacal();
			
			break;
			
		case R.id.btn_check_take:
			Toast.makeText(RegistActivity.this, "照相", 1000).show();
			doTakePhoto();
			break;
			
		case R.id.tv_agreePro:
			// Opening the terms page also ticks the agreement box.
			AgreePro.setChecked(true);
			Intent intent = new Intent(this,UserRegistProActivity.class);
			startActivity(intent);
			break;
						
		}
	}
		
	public void showWaitDialog() {
		// Built once and reused on later submits.
		if (wait_dialog == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.wait_dialog,
					null);

			wait_dialog = new Dialog(this, R.style.WarmRemindDialog);
			wait_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			wait_dialog.setContentView(v);
			wait_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					// Back while waiting calls abort on url's pending request. Returning false
					// lets the dialog's default back handling still run.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (wait_dialog.isShowing()) {
							url.request.abort();
						}
					}
					return false;
				}
			});

			Window window = wait_dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Stretches the dialog to the full screen width.
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);

		}

		wait_dialog.show();
	}
	
	public void showGetPictureDialog() {
		// Built lazily once. Its three buttons report to this activity's onClick, which routes
		// btn_check_local, btn_check_take and dialog_cancle.
		if (dialog == null) {
			View layout = getLayoutInflater().inflate(
					R.layout.dialog_get_picture_layout, null);
			layout.findViewById(R.id.btn_check_local).setOnClickListener(
					this);
			layout
					.findViewById(R.id.btn_check_take)
					.setOnClickListener(this);
			layout
					.findViewById(R.id.dialog_cancle).setOnClickListener(this);
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
			window.setAttributes(lp);
		}
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker returns a non-OK code and leaves the current avatar
		// untouched.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			
			if (bitMap != null) {
				// The previous bitmap is released before it is replaced, to free its pixel memory.
				bitMap.recycle();
			}

			// When no output URI is given, the camera returns only a small bitmap in the "data"
			// extra.
			bitMap = (Bitmap) data.getExtras().get("data");
			// 强行规定图片尺寸
			int reckonThumbnail = ImageThumbnail.reckonThumbnail(
					bitMap.getWidth(), bitMap.getHeight(), 500, 600);
			// Both sides are divided by the same integer factor from reckonThumbnail, keeping the
			// aspect ratio. For example, a factor of 2 turns 1000x1200 into 500x600.
			bitMap = ImageThumbnail.PicZoom(bitMap, bitMap.getWidth()
					/ reckonThumbnail, bitMap.getHeight()
					/ reckonThumbnail);
			ivPhoto.setImageBitmap(bitMap);
			ivPhoto.setVisibility(View.VISIBLE);
			hasImage = true;
			dialog.cancel();
			break;
		case PHOTO_PICKED_WITH_DATA:// 从相册里拿
			if (bitMap != null && !bitMap.isRecycled()) {
				bitMap.recycle();
			}
			Uri selectedImageUri = data.getData();
			if (selectedImageUri != null) {
				try {
					// Decodes the chosen content URI at full size. Failing to open it throws an
					// IOException subclass, which leaves bitMap null.
					InputStream in = getContentResolver().openInputStream(selectedImageUri);
					bitMap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					bitMap = null;
					e.printStackTrace();
				}
				if (bitMap == null) {// 图片打不开，旧图已回收，显示默认头像
					ivPhoto.setImageResource(R.drawable.user);
					break;
				}
				// 强行规定图片尺寸
				int reckonThumbnail2 = ImageThumbnail.reckonThumbnail(
						bitMap.getWidth(), bitMap.getHeight(), 500, 600);

				bitMap = ImageThumbnail.PicZoom(bitMap, bitMap.getWidth()
						/ reckonThumbnail2, bitMap.getHeight()
						/ reckonThumbnail2);
				ivPhoto.setImageBitmap(bitMap);
				ivPhoto.setVisibility(View.VISIBLE);
				hasImage = true;
				dialog.cancel();
			}
			break;
		}
	}
	
	public void saveBitmap(Bitmap bm) { 
		// The file is named after the phone field's current text, so a later save for the same
		// number deletes and replaces it.
		File f = new File("/storage/sdcard0/helpcar/"+edPhone.getText().toString()+".png"); 
		if (f.exists()) { 
			f.delete(); 
		} 
		// PNG is lossless, so the quality of 90 has no effect. Write errors are swallowed, and the
		// caller still finishes the activity.
		try { 
			FileOutputStream out = new FileOutputStream(f); 
			bm.compress(Bitmap.CompressFormat.PNG, 90, out); 
			out.flush(); 
			out.close(); 
			} catch (FileNotFoundException e) { 
				} catch (IOException e) { } 
		}
	
	// 调用照相机拍照
	protected void doTakePhoto() {
		try {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The result arrives in onActivityResult under CAMERA_WITH_DATA. If no camera app
			// exists, the launch exception is only logged.
			startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 从相册中取照片
	private void doSelectImageFromLoacal() {
		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser lets the user pick which app supplies the image. The result returns under
		// PHOTO_PICKED_WITH_DATA.
		Intent localIntent2 = Intent.createChooser(localIntent, "选择图片");
		startActivityForResult(localIntent2, PHOTO_PICKED_WITH_DATA);
	}
	
	private String uploadIconPath;
	
	Runnable runreg = new Runnable() {

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			// Runs on a worker thread. The code check passes only if the typed code equals the
			// last sent num and the phone is unchanged since sending. Before any send, code_phone
			// is null, so typing 0 cannot pass. register receives this boolean rather than the
			// code, and its message is kept in isreg.
			isreg = url.register(edPhone.getText().toString(), edPsw.getText()
					.toString(), edRePsw.getText().toString(), edCode.getText()
					.toString().equals(num + "") && edPhone.getText().toString().equals(code_phone),AgreePro.isChecked());
			hanreg.sendMessage(new Message());
		}
	};

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may touch views
	 * and dialogs.
	 */
	Handler hanreg = new Handler() {
		public void handleMessage(Message msg) {
			wait_dialog.cancel();
			Toast.makeText(RegistActivity.this, isreg + "", Toast.LENGTH_LONG).show();
			// Only an exact match of the success message saves the avatar and closes the screen.
			// Any other message leaves the form open for another try.
			if (isreg.equals("注册成功")) {
				if(bitMap!=null){
					saveBitmap(bitMap);
				}
				finish();
			}
		};
	};

	Runnable runmsm = new Runnable() {

		@Override
		public void run() {
			restAPI.init("app.cloopen.com", "8883");
			restAPI.setAccount("YOUR_ACCOUNT_SID",
					"YOUR_AUTH_TOKEN");
			restAPI.setAppId("YOUR_APP_ID");
			// nextInt(1000000) gives 0 to 999999. num and code_phone are set before the send, so a
			// later submit compares against this code even if the send fails.
			num = new SecureRandom().nextInt(1000000);
			code_phone = edPhone.getText().toString();
			result = restAPI.sendTemplateSMS(edPhone.getText().toString(),
					"55111", new String[] { num + "", "5" });
			hanmsm.sendMessage(new Message());

		}
	};

	Handler hanmsm = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A non-zero statusCode is treated as failure. It stops the countdown early and resets
			// the button so the user can retry at once.
			if (Integer.parseInt(result.get("statusCode") + "") != 0) {
				time_num = 30;
				ivBtnCode.setText(R.string.get_code);
				try {
					time.cancel();
					time = null;
				} catch (Exception e) {
				}
				Toast.makeText(RegistActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
			}
		};
	};

}
