/*
 * Shows the authorizations held in app.AuthorList as a list, or a toast when that array is null.
 * The first three fields of each entry are joined with @@ into one string per row and passed, with
 * the application, to EkeyAdapter.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.adapter.EkeyAdapter;

import java.util.ArrayList;
import java.util.List;

public class EkeyRecordActivity extends Activity implements OnClickListener {
	private SetApplication app;
	private ListView lin;
	private List<String> mDataList;
	
	private TextView tv_delete_remind;
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SetApplication) getApplication();
		setContentView(R.layout.ekey_record_layout);
		ChooseDevice = new ArrayList<Integer>();
		sp = getSharedPreferences("share_xinri", MODE_PRIVATE);
		tv_delete_remind = (TextView) findViewById(R.id.tv_delete_remind);
		// Underlines the remind text.
		tv_delete_remind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lin = (ListView) findViewById(R.id.listView);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		if(app.AuthorList!=null){
			// The application's array is used in place. For example, an entry {a, b, c, d} becomes
			// the row string a@@b@@c, and fields after the third are left out.
			device = app.AuthorList;
			mDataList = new ArrayList<String>();
			if(device!=null){
				for (int i = 0; i < device.length; i++) {
				mDataList.add(device[i][0] + "@@" + device[i][1] + "@@"
						+ device[i][2]);
				}
			}
			EkeyAdapter adapter = new EkeyAdapter(this, mDataList,app);
			lin.setAdapter(adapter);
			ListviewListener l = new ListviewListener();
			lin.setOnItemClickListener(l);
		}else{
			Toast.makeText(this, "没有授权给别人的设备", 1000).show();
		}
	}
	

	private ArrayList<Integer> ChooseDevice;
	String[][] device = null;

	/**
	 * Receives row taps; its handler body is empty.
	 */
	class ListviewListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnBack:
			finish();
			break;
		default:
			break;
		}
	}

}
