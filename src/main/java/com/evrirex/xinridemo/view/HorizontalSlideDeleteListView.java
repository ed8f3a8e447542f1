/*
 * Wraps a ListView so that, while its HorizontalSlideAdapter has mLockOnTouch set, press and move
 * events are swallowed: the first one scrolls the adapter's open row back left and clears it, and
 * the release clears the lock before normal handling resumes.
 */
package com.evrirex.xinridemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrirex.xinridemo.adapter.HorizontalSlideAdapter;

public class HorizontalSlideDeleteListView extends ListView {
	
	private HorizontalSlideAdapter mAdapter;

	public HorizontalSlideDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// With no adapter set yet the touch goes on as the list's own.
		if (mAdapter != null && mAdapter.mLockOnTouch) {
			
			if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
				
				if (mAdapter.mScrollView != null) {
					mAdapter.scrollView(mAdapter.mScrollView, View.FOCUS_LEFT);
					mAdapter.mScrollView = null;
				}
				
				return true;
				
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mAdapter.mLockOnTouch = false;
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not a HorizontalSlideAdapter makes this cast throw
		// ClassCastException, after the super call has already set it.
		mAdapter = (HorizontalSlideAdapter) adapter;
	}
}
