/*
 * Shows a confirmation popup for speeding up a mission. Close and Cancel both set RESULT_CANCELED
 * and finish. Continue sets RESULT_OK and, if a Messenger came in the "messenger" extra, sends it
 * a message with arg1 1 and obj "SpeedConfirm" before finishing. The caller can learn the answer
 * from the activity result, from the message, or from both.
 */
package com.dornezo.compte;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

public class MissionConfirmSpeedUp extends BaseDorneZoSherlockActivity {

	private ImageView buttonClose;
	private Button buttonContinue;
	private Button ButtonCancel;

	/**
	 * Null when no "messenger" extra was given; confirmation is then reported only through the
	 * result.
	 */
	private Messenger messenger = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_confirm_speed_up);

		//le background est transparent pour que l'activity soit stylise en popup
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		if (getIntent()!= null && getIntent().getExtras()!= null){
			messenger = (Messenger) getIntent().getExtras().get("messenger");
		}

		buttonClose = (ImageView)findViewById(R.id.closeButtonMissionConfirmSpeedUp);
		buttonContinue = (Button)findViewById(R.id.mButtonContinueMissionConfirmSpeedUp);
		ButtonCancel = (Button)findViewById(R.id.mButtonCancelMissionConfirmSpeedUp);

		buttonClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});


		ButtonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		buttonContinue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				// Message.obtain reuses a pooled message. If sending throws RemoteException, the
				// trace is printed and the popup still finishes with RESULT_OK.
				Message msg = Message.obtain();
				msg.arg1 = 1;
				msg.obj = "SpeedConfirm";
				try {
					if (messenger != null){
						messenger.send(msg);
					}
				} catch (RemoteException e) {				
					e.printStackTrace();
				}
				finish();
			}
		});

	}
}
