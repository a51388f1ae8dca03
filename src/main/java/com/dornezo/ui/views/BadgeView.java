/*
 * Puts a badge on a target view by changing the view tree once, in the constructor. The target's
 * place in its parent goes to a new FrameLayout, which holds the target and then the badge, so the
 * badge is drawn on top. Position is set through FrameLayout gravity on the badge's own layout
 * params. Colour changes go to the shared GradientDrawable, and visibility is switched by show and
 * hide.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded count shown over a corner or the centre of another view. The target is moved
 * into a FrameLayout that takes its place in its parent, and the badge is laid over it. Hidden
 * until show().
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		// 4 dp turned into pixels, on the sides only, so the height follows the text; at density
		// 2.0 this is 8 px.
		int padding = Math.round(4 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		// 8 dp corner radius; at density 2.0 this is 16 px.
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		background.setColor(Color.RED);
		setBackground(background);
		setVisibility(View.GONE);

		// A target not yet in a layout gets no badge.
		if (target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			// The container goes back at the target's old index with the target's old layout
			// params, so siblings keep their order and the container takes the target's size and
			// rules.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			// The target fills the container, so the container measures as the target did before.
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			parent.addView(container, index, targetParams);
		}
		// When the target had no parent, the badge has no layout params yet, and this call has no
		// effect.
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setBadgePosition(int position) {
		// The cast relies on the badge having been added to the FrameLayout in the constructor.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		if (params == null)
			return;
		switch (position) {
			case POSITION_TOP_LEFT:
				params.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case POSITION_BOTTOM_LEFT:
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			case POSITION_BOTTOM_RIGHT:
				params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			case POSITION_CENTER:
				params.gravity = Gravity.CENTER;
				break;
			// Any value not listed here, POSITION_TOP_RIGHT included, gives the top right corner.
			default:
				params.gravity = Gravity.TOP | Gravity.RIGHT;
		}
		setLayoutParams(params);
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
