/*
 * Shows each list entry as a row with two texts and a checked toggle, keeping the third "@@" part
 * as the row's mac. Clicking a toggle starts a thread that sends the cancel request through
 * Urlserver, using the saved phone number, the row's first text, its mac and app.DeviceInfo[4].
 * The thread posts the reply to a Handler, which shows it and removes the item or re-checks the
 * toggle. Both outcomes then reload app.AuthorList.
 */
package com.evrirex.xinridemo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.server.Urlserver;

import java.util.List;

public class EkeyAdapter extends ArrayAdapter<String> {
	Context context;
	SharedPreferences prefs;
	private SetApplication app;

	public EkeyAdapter(Context context, List<String> mDataList, SetApplication app) {
		super(context, 0, mDataList);
		this.context = context;
		// The listener's worker thread and handler read "phone_number" from this store, with an
		// empty string when it is absent.
		prefs = context.getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
		this.app = app;
	}
	/**
	 * Caches one row's views, plus the mac and list position from its most recent binding, so a
	 * recycled row holds current data.
	 */
	static class ViewHolder {

		private RelativeLayout rel;
		private TextView text1;
		private TextView text2;
		private ToggleButton togglebtn;
		private String mac;
		private int position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			
			View localView = View.inflate(getContext(), R.layout.ekey_record_layout_device, null);
			holder.rel = (RelativeLayout) localView;
			convertView = localView;
			holder.text1 = (TextView) holder.rel.findViewById(R.id.textView1);
			holder.text2 = (TextView) holder.rel.findViewById(R.id.textView2);
			holder.togglebtn = (ToggleButton) holder.rel.findViewById(R.id.togglebtn);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each item needs at least three "@@" parts. For example, "a@@b@@c" shows "a" and "b" and
		// keeps "c" as the mac. An item with fewer parts throws ArrayIndexOutOfBoundsException.
		holder.text1.setText(getItem(position).split("@@")[0]);
		holder.text2.setText(getItem(position).split("@@")[1]);
		holder.mac = getItem(position).split("@@")[2];

		// 将ViewHolder对象与togglebtn绑定，并设置取消授权监听器
		holder.togglebtn.setChecked(true);
		// Each binding gets its own listener, so a request keeps its row and result while another
		// row's request runs. It finds the row through the button's tag.
		holder.togglebtn.setTag(holder);
		holder.togglebtn.setOnClickListener(new CancelAuthorizeListener());
		// A click takes the item at this position, and the handler removes it after a successful
		// cancel.
		holder.position = position;
		return holder.rel;
	}

	class CancelAuthorizeListener implements View.OnClickListener {
		ViewHolder holder;
		String item, message;
		Runnable cancelRunnable = new Runnable() {

			@Override
			public void run() {
				message = Urlserver.CancelAuthorize(prefs.getString("phone_number", ""),
						holder.text1.getText().toString(), holder.mac, app.DeviceInfo[4], context);
				Log.e("tag", "--ekeyadapter----" + prefs.getString("phone_number", "") + "  "
						+ holder.text1.getText().toString() + " " + holder.mac);
				// The reply is posted before the list reload, so the toast does not wait for that
				// second request.
				handler.sendMessage(new Message());
				app.AuthorList = Urlserver.getAuthorList(prefs.getString("phone_number", ""), context);
			}

		};
		/**
		 * The handler is built when getView creates the listener, so it uses that thread's looper.
		 * Its callback therefore runs there, where it can change views and the adapter.
		 */
		Handler handler = new Handler() {
			@Override
			@SuppressLint("ShowToast")
			public void handleMessage(Message msg) {
				Toast.makeText(context, message, 1000).show();
				// Only this exact reply text counts as success. Any other reply puts the toggle
				// back to checked.
				if (message.equals("取消授权成功")) {
					remove(item);
				} else {
					holder.togglebtn.setChecked(true);
					app.AuthorList = Urlserver.getAuthorList(prefs.getString("phone_number", ""), context);
				}
			}
		};

		@Override
		public void onClick(View v) {
			// The clicked row and its item are kept here and read later by the worker thread and
			// the handler.
			holder = (ViewHolder) v.getTag();
			item = getItem(holder.position);
			new Thread(cancelRunnable).start();

		}
	}
}
