/*
 * Hides the soft keyboard when the user touches outside a text field, by putting a touch listener
 * on each view of a layout tree.
 */
package com.dornezo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommonUtils {

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is done.
		if (focus != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A touch on any view of this tree that is not a text field hides the keyboard.
	 */
	public static void setupUI(View view, final Activity activity) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(activity);
					// Returning false leaves the touch unconsumed, so the view's own clicks and
					// scrolling still happen.
					return false;
				}
			});
		}
		// Only children present at this call are visited; views added later get no listener.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUI(((ViewGroup) view).getChildAt(i), activity);
			}
		}
	}
}
