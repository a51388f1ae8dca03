/*
 * Transparent, title-less screen that shows an optional title and message passed as extras and
 * exposes its running instance through a static field until it is destroyed.
 */
package com.dornezo.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

public class WaitingActivity  extends BaseDorneZoSherlockActivity {
	private TextView mTextView =null;
	private TextView mTextViewTitle =null;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer instance is kept.
	 */
	public static Activity thisActivity;
	public final static String ERR_MESSAGE_EXTRA = "err_message";
	public final static String ERR_MESSAGE_TITLE_EXTRA = "err_title";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		thisActivity=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waiting);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		mTextView = (TextView) findViewById(R.id.errorText);
		mTextViewTitle = (TextView) findViewById(R.id.errorTextView);
		// getExtras must be non-null; each text is replaced only when its extra is present,
		// otherwise the layout text stays.
		String err=getIntent().getExtras().getString(ERR_MESSAGE_TITLE_EXTRA);
		if(err!=null)mTextViewTitle.setText(err);
		
		err=getIntent().getExtras().getString(ERR_MESSAGE_EXTRA);
		if(err!=null)mTextView.setText(err);
	
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ShowDialogClass.setAbleToShowDialog();
	}

	@Override
	protected void onDestroy() {
		if(thisActivity==this)thisActivity=null;
		super.onDestroy();
	}


}
