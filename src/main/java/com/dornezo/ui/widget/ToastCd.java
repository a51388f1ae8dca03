package com.dornezo.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast shown at the bottom of the screen, raised by a vertical offset. The three-argument forms
 * keep the platform's position.
 */
public class ToastCd {

	/** Offset in pixels above the bottom edge, for screens with buttons low down. */
	public static final int OFFSET_Y_LOW = 150;
	public static final int OFFSET_Y_HIGH = 400;

	private Toast toast;

	private ToastCd(Toast toast) {
		this.toast = toast;
	}

	public static ToastCd makeText(Context context, CharSequence text, int duration) {
		return new ToastCd(Toast.makeText(context, text, duration));
	}

	public static ToastCd makeText(Context context, int resId, int duration) {
		return new ToastCd(Toast.makeText(context, resId, duration));
	}

	public static ToastCd makeText(Context context, CharSequence text, int duration, int offsetY) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offsetY);
		return new ToastCd(toast);
	}

	public static ToastCd makeText(Context context, int resId, int duration, int offsetY) {
		return makeText(context, context.getText(resId), duration, offsetY);
	}

	public void show() {
		toast.show();
	}
}
