package com.dornezo.map;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into one of four swipe directions, taken from the larger of the horizontal and
 * vertical moves. Subclasses override onSwipe.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

	public enum Direction {
		up,
		down,
		left,
		right
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Screen y grows downwards, so a negative dy is a swipe up.
		if (Math.abs(dx) > Math.abs(dy)) {
			return onSwipe(dx > 0 ? Direction.right : Direction.left);
		}
		return onSwipe(dy > 0 ? Direction.down : Direction.up);
	}

	public boolean onSwipe(Direction direction) {
		return false;
	}
}
