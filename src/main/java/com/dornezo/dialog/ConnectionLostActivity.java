/*
 * Connection-lost screen whose single button opens MainActivity and then finishes itself, so it
 * does not stay on the back stack. Whenever the screen stops, onStop calls
 * ShowDialogClass.setAbleToShowDialog.
 */
package com.dornezo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MainActivity;
import com.lanretro.dornezo.R;

/**
 * The Activity telling the user the connection was lost
 */
public class ConnectionLostActivity extends BaseDorneZoSherlockActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_lost);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button okButton = (Button) findViewById(R.id.okConnectionbutton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MainActivity is started before finish so the app still has a screen to show once
                // this one closes.
                Intent intent = new Intent(ConnectionLostActivity.this, MainActivity.class);
                startActivity(intent);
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
        // Runs on every stop, including the one after the button opens MainActivity.
        ShowDialogClass.setAbleToShowDialog();
    }

}
