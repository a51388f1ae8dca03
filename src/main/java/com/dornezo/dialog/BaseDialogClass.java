package com.dornezo.dialog;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the popup screens. Unlike BaseDorneZoSherlockActivity it calls no helper hook and opens
 * no Flurry session: the screens that need them do it themselves.
 */
public abstract class BaseDialogClass extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On API 26, a translucent activity that requests a fixed orientation throws. There it is
		// left unspecified and may rotate; other versions lock portrait.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
	}
}
