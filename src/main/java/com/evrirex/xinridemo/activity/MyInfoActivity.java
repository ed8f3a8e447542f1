/*
 * Lists stored messages, leaving out those whose state column (index 4) is "2". onCreate copies
 * the remaining rows into info. initData turns info into maps for HorizontalSlideAdapter. When
 * MessageDB has no rows, no list or adapter is set up.
 */
package com.evrirex.xinridemo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrirex.xinridemo.Application.SetApplication;
import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.adapter.HorizontalSlideAdapter;
import com.evrirex.xinridemo.sql.MessageDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInfoActivity extends Activity implements View.OnClickListener {
	HorizontalSlideAdapter adapter;
	private ListView mListView;
	private List<Map<String, String>> mDataList;
	private SetApplication app;// 应用程序全局类

	public String[][] info = null;// 消息记录，状态为2的不显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_layout);
		findViewById(R.id.ivBtnBack).setOnClickListener(this);
		app = (SetApplication) this.getApplication();
		Cursor cu = MessageDB.queryStudentAll(this);
		Cursor cu_state = MessageDB.queryStudent(this, "2");
		int i = 0;
		if (cu.getCount() > 0) {
			// The array is sized as all rows minus rows matching state "2", so it fits exactly the
			// rows kept by the loop. For example, 5 rows with 2 in state "2" give 3 slots.
			info = new String[cu.getCount() - cu_state.getCount()][5];
			while (cu.moveToNext()) {
				// Rows in state "2" are skipped without advancing i, so kept rows stay packed from
				// index 0.
				if (cu.getString(4).equals("2")) {

				} else {
					info[i][0] = cu.getString(0);
					info[i][1] = cu.getString(1);
					info[i][2] = cu.getString(2);
					info[i][3] = cu.getString(3);
					info[i][4] = cu.getString(4);
					i++;
				}
			}
			cu_state.close();
			cu.close();
			// Must run after info is filled, because mDataList is built from it.
			initData();
			mListView = (ListView) findViewById(R.id.listview);
			adapter = new HorizontalSlideAdapter(MyInfoActivity.this, mDataList);
			mListView.setAdapter(adapter);

			ListviewListener listener = new ListviewListener();
			mListView.setOnItemClickListener(listener);
		}
	}

	// 添加监听
	class ListviewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

	/**
	 * Each map uses the keys Title, Content, id and state. Column 3 is copied into info but never
	 * put into a map.
	 */
	private void initData() {
		mDataList = new ArrayList<Map<String, String>>();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Title", info[i][1]);
				map.put("Content", info[i][2]);
				map.put("id", info[i][0]);// 记录数据库的id
				map.put("state", info[i][4]);
				mDataList.add(map);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnBack:
			finish();
			break;
		}
	}

}
