package com.dornezo.gang;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.tasks.SendRequestGangFromPlayer;
import com.dornezo.utils.CommonUtils;
import com.lanretro.dornezo.R;

/**
 * Une activitŽ pour gŽrer l'envoi de candidatures Gang
 *
 */
public class SendGangRequest extends BaseDorneZoSherlockActivity implements View.OnTouchListener {

	/**
	 * The caller must put this extra as a String of digits. It is parsed with Integer.parseInt,
	 * which throws on anything else.
	 */
	public static final String GANG_ID_EXTRA = "id_gang";

	// L'EditText contenant la demande a envoyer
	private EditText textToSend;
	// id du gang a qui on envoi la demande
	private int id_gang_to_view = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_gang_request);

		//On rŽcupre l'ActionBar
		ActionBar mActionBar = getSupportActionBar();
		//On applique le thŽme a l'ActionBar.
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(getBaseContext().getString(R.string.gang));
		//On applique la flŽche <- Home
    	mActionBar.setDisplayHomeAsUpEnabled(true);
	}


	// Override the menu action
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	switch (item.getItemId()) {
	       case android.R.id.home:
	    	   finish();
	       }
	    return true;
	}

	@Override
	protected void onResume() {
		// Listeners are set again on each resume. setOnClickListener replaces the previous one
		// rather than adding to it.
		Button button = (Button) findViewById(R.id.buttonSendRequestGang);
		RelativeLayout gangRequestContainer = (RelativeLayout) findViewById(R.id.gangRequestContainer);
		gangRequestContainer.setOnTouchListener(this);

		textToSend = (EditText) findViewById(R.id.editTextMyRequestGang);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty text does nothing: no request is sent and the activity stays open.
				if (textToSend.length() > 0){
					id_gang_to_view = Integer.parseInt(getIntent().getExtras().getString(GANG_ID_EXTRA));
					// The task gets this activity even though finish() runs right after launching
					// it.
					new SendRequestGangFromPlayer(textToSend.getText().toString(), id_gang_to_view ,SendGangRequest.this).execute();
					// on vide l'EditText
					textToSend.setText("");
					finish();
				}
			}
		});
		super.onResume();
	}

	/**
     * Ferme le clavier quand l'utilisateur touche l'ŽcŽran
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtils.hideKeyboard(this);
        // Returning false lets the touch keep its normal handling.
        return false; // not consumed
    }

    /**
     * Quand l'utilisateur appui sur le bouton menu/retour
     */
    @Override
    public void onBackPressed() {
    	// The keyboard is hidden before super, which closes the activity.
    	CommonUtils.hideKeyboard(this);
        super.onBackPressed();
    }


}
