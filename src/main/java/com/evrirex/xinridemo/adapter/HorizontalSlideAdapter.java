package com.evrirex.xinridemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrirex.xinridemo.R;
import com.evrirex.xinridemo.activity.MyInfoActivity_look;
import com.evrirex.xinridemo.sql.MessageDB;

import java.util.List;
import java.util.Map;

/**
 * Rows of system messages (keys "Title", "Content", "id", "state"). Each row is a horizontal
 * scroll view whose content is as wide as the screen, so the delete button beside it shows only
 * when the row is slid open. Tapping a row opens the message and marks it read (state "1");
 * delete marks it "2" and takes it out of the list.
 */
public class HorizontalSlideAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> mDataList;
	private LayoutInflater inflater;
	private int mScreenWidth;

	/** The row that is slid open, or null. */
	public HorizontalScrollView mScrollView;
	/** Set while a touch must only close the open row; the list view clears it on UP. */
	public boolean mLockOnTouch = false;

	public HorizontalSlideAdapter(Context context, List<Map<String, String>> mDataList) {
		this.context = context;
		this.mDataList = mDataList;
		inflater = LayoutInflater.from(context);
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	static class ViewHolder {
		private HorizontalScrollView hSView;
		private LinearLayout content;
		private TextView title;
		private TextView text;
		private Button delete;
		private int position;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_horizontal_slide_listview, parent, false);
			holder = new ViewHolder();
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.scrollView);
			holder.content = (LinearLayout) convertView.findViewById(R.id.ly_myInfo);
			holder.title = (TextView) convertView.findViewById(R.id.tv_myinfo_textTitle);
			holder.text = (TextView) convertView.findViewById(R.id.tv_myinfo_textContent);
			holder.delete = (Button) convertView.findViewById(R.id.item_delete);
			holder.content.getLayoutParams().width = mScreenWidth;

			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> map = mDataList.get(holder.position);
					MessageDB.edituser_state(context, "1", map.get("id"));
					map.put("state", "1");
					Intent intent = new Intent(context, MyInfoActivity_look.class);
					intent.putExtra("Title", map.get("Title"));
					intent.putExtra("Content", map.get("Content"));
					context.startActivity(intent);
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageDB.edituser_state(context, "2", mDataList.get(holder.position).get("id"));
					mDataList.remove(holder.position);
					scrollView(holder.hSView, View.FOCUS_LEFT);
					mScrollView = null;
					notifyDataSetChanged();
				}
			});
			holder.hSView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Another row is open: this touch only closes it.
						if (mScrollView != null && mScrollView != v) {
							scrollView(mScrollView, View.FOCUS_LEFT);
							mScrollView = null;
							mLockOnTouch = true;
							return true;
						}
						break;
					case MotionEvent.ACTION_UP:
						// Opened past half the button's width it snaps open, otherwise shut.
						HorizontalScrollView view = (HorizontalScrollView) v;
						if (view.getScrollX() < holder.delete.getWidth() / 2) {
							scrollView(view, View.FOCUS_LEFT);
							mScrollView = null;
						} else {
							scrollView(view, View.FOCUS_RIGHT);
							mScrollView = view;
						}
						return true;
					}
					return false;
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		if (holder.hSView != mScrollView) {
			holder.hSView.scrollTo(0, 0);
		}
		holder.title.setText(mDataList.get(position).get("Title"));
		holder.text.setText(mDataList.get(position).get("Content"));
		return convertView;
	}

	/**
	 * Scrolls a row shut (View.FOCUS_LEFT) or open (View.FOCUS_RIGHT).
	 */
	public void scrollView(View view, int parameter) {
		((HorizontalScrollView) view).fullScroll(parameter);
	}
}
