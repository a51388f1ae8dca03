/*
 * Dialog-styled screen shown when the server does not answer, with a single button that closes it.
 */
package com.dornezo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.parametres.AllParametersActivity;
import com.lanretro.dornezo.R;

public class NoAnswerServerDialog extends BaseDorneZoSherlockActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_no_answer_server_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);


		final Button okButton = (Button) findViewById(R.id.okConnectionbutton) ;
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

					// Developers are sent to the parameters screen while other players have the
					// whole task moved to the background; the dialog finishes in both cases.
					if(Player.getInstance().isADev()){
						Intent mIntent = new Intent(NoAnswerServerDialog.this, AllParametersActivity.class);
						NoAnswerServerDialog.this.startActivity(mIntent);
					}else{
						moveTaskToBack(true);
					}
				finish();
			}
		});


	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, whether the button finished the screen or another screen covered it.
		ShowDialogClass.setAbleToShowDialog();
	}
	
	
}
