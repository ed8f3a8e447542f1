/*
 * Lets the user edit their stored profile and photo, then hands the edited values to the
 * application object when leaving. onCreate reads the "share_xinri" preferences to show the saved
 * photo (or a placeholder), and init fills the text fields from the StudentDB row keyed by the
 * stored phone number. Tapping the photo opens a bottom dialog offering gallery or camera. Either
 * result passes through startPhotoZoom into a crop activity writing to uploadFile, and the crop
 * result is saved under "photopath" and displayed. Leaving by the back button or back key copies
 * the fields into app.UserInfo slots 0 to 7, then calls app.upmy() and finishes.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.sql.StudentDB;
import com.evrirex.xinridemo.utils.CompressBitmap;
import com.evrirex.xinridemo.utils.Tools;

import java.io.File;

/**
 * 
 * 上传个人信息
 * 
 */
public class UpMydetialActivity extends Activity implements View.OnClickListener {

	private EditText edNick;
	private EditText edPhone;
	private EditText edEmail;
	private EditText edRealName;
	private EditText edSex;
	private EditText edAge;
	private EditText ed_city;
	private SetApplication app;
	private ImageView ivPhoto;
	/**
	 * Request code of the crop activity; onActivityResult uses it to save and display the cropped
	 * image. The gallery request uses the literal 1 instead.
	 */
	private static final int RESULT_REQUEST_CODE = 3;
	/**
	 * Request code of the camera capture; its result is read back from the fixed
	 * DCIM/Camera/tar.jpg file, not from the returned Intent.
	 */
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int PHOTO_PICKED_WITH_DATA = 1002;
	private static final int CAMERA_WITH_DATA = 1001;
	private boolean hasImage;
	private Dialog dialog;
	private Bitmap bitMap = null;
	/**
	 * Crop output file, built on the first startPhotoZoom call from the SD card path plus the
	 * stored phone number, then reused for later crops and read back when the crop returns.
	 */
	private String uploadFile = null;
	String path = null;
	String isupdata;
	String[] isenter;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upmydetial);
		app = (SetApplication) getApplication();
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(this);
		sp = getSharedPreferences("share_xinri", MODE_PRIVATE);

		// An empty default means no photo has been saved yet, so the drawable placeholder is shown
		// instead of decoding a file.
		if (sp.getString("photopath", "").equals("")) {
			ivPhoto.setImageResource(R.drawable.user);

		} else {
			bitMap = CompressBitmap
					.getSmallBitmap(sp.getString("photopath", ""));
			ivPhoto.setImageBitmap(bitMap);
		}

		// Must run after sp is assigned, because init looks up the student by the phone number
		// stored there.
		init();
	}

	private void init() {
		edNick = (EditText) findViewById(R.id.ednick);
		edPhone = (EditText) findViewById(R.id.edPhone);
		edEmail = (EditText) findViewById(R.id.ed_email);
		edRealName = (EditText) findViewById(R.id.ed_real_name);
		edSex = (EditText) findViewById(R.id.ed_sex);
		edAge = (EditText) findViewById(R.id.ed_age);
		ed_city = (EditText) findViewById(R.id.ed_city);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		findViewById(R.id.ly_update_psw).setOnClickListener(this);
		// With no row for the stored phone number the fields stay empty. Column mapping: 0 phone,
		// 2 nickname, 3 email, 4 real name, 5 sex, 6 age, 7 city; column 1 is not read.
		Cursor cu = StudentDB.queryStudent(this,
				sp.getString("phone_number", ""));
		if (cu.getCount() > 0) {
			// Moves from before-first to the first row; any further rows are ignored.
			cu.moveToNext();
			edNick.setText(cu.getString(2));
			edPhone.setText(cu.getString(0));
			edEmail.setText(cu.getString(3));
			edRealName.setText(cu.getString(4));
			edSex.setText(cu.getString(5));
			edAge.setText(cu.getString(6));
			ed_city.setText(cu.getString(7));
		}
		cu.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ednick:
			edNick.setText("");
			break;
		case R.id.ivPhoto:
			showGetPictureDialog();
			break;
		// Fills UserInfo as 0 nickname, 1 phone, 2 email, 3 real name, 4 sex, 5 age, 6 city, 7
		// image path. For phone "12345" slot 7 becomes /storage/sdcard0/helpcar/12345.png.
		// Exceptions are swallowed, so upmy and finish still run.
		case R.id.ivBtnBack:
			try {
				app.UserInfo[0] = edNick.getText().toString();
				app.UserInfo[1] = edPhone.getText().toString();
				app.UserInfo[2] = edEmail.getText().toString();
				app.UserInfo[3] = edRealName.getText().toString();
				app.UserInfo[4] = edSex.getText().toString();
				app.UserInfo[5] = edAge.getText().toString();
				app.UserInfo[6] = ed_city.getText().toString();
				app.UserInfo[7] = "/storage/sdcard0/helpcar/"
						+ sp.getString("phone_number", "") + ".png";
			} catch (Exception e) {

			}

			// Called only after the slots are filled, so it sees the edited values.
			app.upmy();
			finish();
			break;
		case R.id.ly_update_psw:
			Intent i = new Intent(this, UpdatePswActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is built on the first call only; later calls reuse the same instance and just
	 * show it again.
	 */
	public void showGetPictureDialog() {
		if (this.dialog == null) {
			View layout = getLayoutInflater().inflate(
					R.layout.dialog_get_picture_layout, null);
			// 从本地选择照片
			layout.findViewById(R.id.btn_check_local).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View arg0) {
							dialog.dismiss();// 关闭选择照片对话框

							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							// 选择一张图片，进入onActivityResult
							startActivityForResult(intentFromGallery, 1);
						}
					});

			// 从照相机启动相机拍摄照片
			layout.findViewById(R.id.btn_check_take).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View arg0) {
							// Without an SD card the button does nothing and the dialog stays
							// open. The capture Intent asks the camera to write the full image to
							// DCIM/Camera/tar.jpg, the same file the camera branch of
							// onActivityResult reads.
							if (Tools.hasSdcard()) {
								Log.e("Tools.hasSdcard()",
										Tools.hasSdcard() + "     Tools.hasSdcard()");
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory()
												+ "/DCIM/Camera", "/tar.jpg")));
								// 进入onActivityResult
								startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
								dialog.dismiss();
							}
						}
					});
			// 取消照片选择对话框
			layout.findViewById(R.id.dialog_cancle).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View arg0) {
							dialog.dismiss();// 关闭选择照片对话框
						}
					});
			// The click listeners above read the dialog field when clicked, not when created, so
			// assigning it here after they are attached still works.
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);

			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// 设置弹出窗口的属性
			WindowManager.LayoutParams lp = window.getAttributes();
			// Stretches the dialog to the full display width; combined with bottom gravity it
			// appears as a sheet along the bottom edge.
			lp.width = window.getWindowManager().getDefaultDisplay()
					.getWidth();
			window.setAttributes(lp);
		}
		dialog.show();
	}

	/**
	 * Ignores every result that is not RESULT_OK. Gallery and camera results both feed
	 * startPhotoZoom, and only the crop result (RESULT_REQUEST_CODE) changes the stored photo.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 从本地选取照片
				// 获得图片的uri
				if (data != null) {
					Uri uri = data.getData();
					this.startPhotoZoom(uri);
				}
				break;
			case CAMERA_REQUEST_CODE:// 从拍照获取
				if (resultCode != RESULT_CANCELED) {
					if (Tools.hasSdcard()) {
						File temp = new File(Environment
								.getExternalStorageDirectory()
								+ "/DCIM/Camera/tar.jpg");
						if (temp != null && !temp.equals("")) {
							Uri uri = Uri.fromFile(temp);
							startPhotoZoom(uri);
						}

					} else {
						Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case RESULT_REQUEST_CODE:
				// Requires a non-null Intent from the crop, yet the image itself is taken from
				// uploadFile rather than from the Intent's data.
				if (data != null) {
					Log.e("tag",
							"----uploadFile------" + uploadFile + "   "
									+ sp.getString("phone_number", ""));
					path = CompressBitmap.getImagePath(uploadFile);

					// commit writes synchronously, so the next onCreate finds this path and shows
					// the new photo.
					sp.edit().putString("photopath", path).commit();
					bitMap = CompressBitmap.getSmallBitmap(path);
					// If the file cannot be decoded the placeholder is shown, though the path has
					// already been saved.
					if (bitMap != null) {
						ivPhoto.setImageBitmap(bitMap);
					} else {
						ivPhoto.setImageResource(R.drawable.user);
					}
				}
				break;
			}
		}
	}

	/**
	 * Launches a square crop (aspect 1:1, output 206 by 206 pixels) of the given image as JPEG
	 * into uploadFile, reporting back under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		DisplayMetrics dm = new DisplayMetrics();
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		// Computed once per activity instance. If getSDcardPath returned "/sd/" and the phone were
		// "12345", every crop would write to "/sd/12345".
		if (uploadFile == null) {
			uploadFile = CompressBitmap.getSDcardPath()
					+ sp.getString("phone_number", "");
		}
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 206);
		intent.putExtra("outputY", 206);
		intent.putExtra("return-data", true);

		intent.putExtra("output", Uri.fromFile(new File(uploadFile)));
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Saves exactly like the back button on the back key. It returns false for every key,
	 * including after finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			try {
				app.UserInfo[0] = edNick.getText().toString();
				app.UserInfo[1] = edPhone.getText().toString();
				app.UserInfo[2] = edEmail.getText().toString();
				app.UserInfo[3] = edRealName.getText().toString();
				app.UserInfo[4] = edSex.getText().toString();
				app.UserInfo[5] = edAge.getText().toString();
				app.UserInfo[6] = ed_city.getText().toString();
				app.UserInfo[7] = "/storage/sdcard0/helpcar/"
						+ sp.getString("phone_number", "") + ".png";
			} catch (Exception e) {

			}
			app.upmy();
			finish();
		}
		return false;
	}
}
