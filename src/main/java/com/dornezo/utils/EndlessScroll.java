/*
 * Scroll listener that calls onScrollReachTop once the list is non-empty and its first item is
 * visible. It then stays silent until setCanLookForUpdate(true) re-arms it, so a loader can block
 * repeat requests while a load runs.
 */
package com.dornezo.utils;

import android.widget.AbsListView;

import java.lang.ref.WeakReference;

public class EndlessScroll implements AbsListView.OnScrollListener {
	private boolean loading = true;
	private boolean canLookForUpdate = true;
	/**
	 * Held weakly so this listener does not keep the callback alive; a callback that has been
	 * collected is simply skipped.
	 */
	private WeakReference<EndlessScrollListener> listener;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	public void setListener(EndlessScrollListener objectList) {
		listener = new WeakReference<EndlessScroll.EndlessScrollListener>(objectList);
	}
	
	@Override
	public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLookForUpdate) {
			// detect if the scroll is on the Top of the List
		    if(loading) {
	            if (totalItemCount > 0) {
	                if (firstVisibleItem < 1) {
	                    loading = false;
	                }
	            }
	        }

			if (!loading) {
				// Update The List
				if (listener != null && listener.get() != null) {
					listener.get().onScrollReachTop();
				}
				loading = true;
				canLookForUpdate = false;
			}
		}
	}

	// Manage Interface as Listener of the View
	public interface EndlessScrollListener {
		
		public void onScrollReachTop();
		
	}

	public void setCanLookForUpdate(boolean iCanUpdate) {
		canLookForUpdate = iCanUpdate;
	}
}
