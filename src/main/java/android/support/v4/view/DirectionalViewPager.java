package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Project pager, kept in this package with its ItemInfo: the pages of a PagerAdapter one after
 * the other, stacked (android:orientation="vertical", the default) or side by side
 * ("horizontal"). A drag along that direction turns to the next or the previous page; a drag of a
 * third of the page is enough. Every page is built when the adapter is set.
 */
public class DirectionalViewPager extends ViewGroup {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final boolean vertical;
	private final int touchSlop;
	private PagerAdapter adapter;
	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private int currentItem;

	private boolean dragging;
	private float downPosition;
	private float downCross;
	private int downScroll;

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		vertical = attrs.getAttributeIntValue(ANDROID_NS, "orientation", LinearLayout.VERTICAL) == LinearLayout.VERTICAL;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) {
			adapter.startUpdate(this);
			for (ItemInfo item : items)
				adapter.destroyItem(this, item.position, item.object);
			adapter.finishUpdate(this);
			items.clear();
		}
		adapter = newAdapter;
		currentItem = 0;
		scrollTo(0, 0);
		if (adapter == null)
			return;
		adapter.startUpdate(this);
		float offset = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			ItemInfo item = new ItemInfo();
			item.position = i;
			item.object = adapter.instantiateItem(this, i);
			item.widthFactor = adapter.getPageWidth(i);
			item.offset = offset;
			offset += item.widthFactor;
			items.add(item);
		}
		if (!items.isEmpty())
			adapter.setPrimaryItem(this, 0, items.get(0).object);
		adapter.finishUpdate(this);
		requestLayout();
	}

	private int pageSize() {
		return vertical ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo item : items) {
			if (adapter.isViewFromObject(child, item.object))
				return item;
		}
		return null;
	}

	private void showPage(int page) {
		currentItem = Math.max(0, Math.min(page, items.size() - 1));
		int position = items.isEmpty() ? 0 : (int) (items.get(currentItem).offset * pageSize());
		scrollTo(vertical ? 0 : position, vertical ? position : 0);
		if (items.isEmpty())
			return;
		adapter.startUpdate(this);
		adapter.setPrimaryItem(this, currentItem, items.get(currentItem).object);
		adapter.finishUpdate(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo item = infoForChild(child);
			float factor = item == null ? 1 : item.widthFactor;
			child.measure(MeasureSpec.makeMeasureSpec(vertical ? width : (int) (width * factor), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(vertical ? (int) (height * factor) : height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = pageSize();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo item = infoForChild(child);
			int offset = item == null ? 0 : (int) (item.offset * size);
			int left = getPaddingLeft() + (vertical ? 0 : offset);
			int top = getPaddingTop() + (vertical ? offset : 0);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		if (changed && !dragging)
			showPage(currentItem);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = false;
				downPosition = vertical ? event.getY() : event.getX();
				downCross = vertical ? event.getX() : event.getY();
				downScroll = vertical ? getScrollY() : getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				float delta = Math.abs((vertical ? event.getY() : event.getX()) - downPosition);
				float cross = Math.abs((vertical ? event.getX() : event.getY()) - downCross);
				if (delta > touchSlop && delta > cross) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.isEmpty())
			return false;
		float delta = (vertical ? event.getY() : event.getX()) - downPosition;
		int size = pageSize();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onInterceptTouchEvent(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(delta) > touchSlop)
					dragging = true;
				if (dragging) {
					int last = (int) (items.get(items.size() - 1).offset * size);
					int position = Math.max(0, Math.min(last, downScroll - (int) delta));
					scrollTo(vertical ? 0 : position, vertical ? position : 0);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					if (delta < -size / 3f)
						showPage(currentItem + 1);
					else if (delta > size / 3f)
						showPage(currentItem - 1);
					else
						showPage(currentItem);
				}
				return true;
		}
		return false;
	}
}
