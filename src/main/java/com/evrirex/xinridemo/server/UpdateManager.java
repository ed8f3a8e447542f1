package com.evrirex.xinridemo.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.fragment.SettingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Checks Urlserver.version for a newer versionCode than the manifest's. The reply is JSON:
 * "version" holds the latest versionCode, "url" the address of its apk. A newer version is
 * offered in a dialog; accepting downloads the apk with a progress dialog, then asks to install it.
 * With type 1 (a check the user asked for) "already the latest" is shown too.
 */
public class UpdateManager {
	private static final int CHECKED = 1;
	private static final int DOWNLOAD = 2;
	private static final int DOWNLOAD_FINISH = 3;

	Context context;
	Activity activity;
	int type;

	/** Set to stop a running download. */
	public boolean cancelUpdate = false;

	int serviceCode = 0;
	String apkUrl = "";
	File apkFile;
	int progress;
	Dialog noticeDialog;
	Dialog downloadDialog;
	ProgressBar mProgress;

	public UpdateManager(Context context, Activity activity, SettingFragment fragment, int type) {
		this.context = context;
		this.activity = activity;
		this.type = type;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKED:
				if (serviceCode > getVersionCode()) {
					showNoticeDialog();
				} else if (type == 1) {
					Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				}
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				downloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	/**
	 * Asks the web service for the latest version off the main thread.
	 */
	public void Start_update() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost request = new HttpPost(Urlserver.version);
					request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
					request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
					org.apache.http.HttpResponse response = new DefaultHttpClient().execute(request);
					String retSrc = EntityUtils.toString(response.getEntity());
					JSONObject reply = (JSONObject) new JSONTokener(retSrc).nextValue();
					serviceCode = Integer.parseInt(reply.getString("version"));
					apkUrl = reply.getString("url");
					mHandler.sendEmptyMessage(CHECKED);
				} catch (Exception e) {
					Log.e("UpdateManager", "version check failed: " + e);
				}
			}
		}).start();
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showNoticeDialog() {
		View layout = LayoutInflater.from(activity).inflate(R.layout.update_version_dialog, null);
		noticeDialog = new Dialog(activity, R.style.WarmRemindDialog);
		noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noticeDialog.setContentView(layout);
		layout.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				showDownloadDialog();
			}
		});
		layout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
			}
		});
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		View layout = LayoutInflater.from(activity).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) layout.findViewById(R.id.update_progress);
		downloadDialog = new Dialog(activity, R.style.WarmRemindDialog);
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.setContentView(layout);
		downloadDialog.setCancelable(false);
		layout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
				cancelUpdate = true;
			}
		});
		downloadDialog.show();
		cancelUpdate = false;
		new Thread(downApkRunnable).start();
	}

	/**
	 * Downloads the apk into the app's external cache dir, stopping when cancelUpdate is set.
	 */
	Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				apkFile = new File(context.getExternalCacheDir(), "xinridemo.apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				int numread = 0;
				byte[] buf = new byte[1024];
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				conn.disconnect();
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				Log.e("UpdateManager", "download failed: " + e);
			}
		}
	};

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}
}
