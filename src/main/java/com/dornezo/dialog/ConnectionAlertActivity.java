/*
 * Connection alert shown over a transparent window background, with an OK and a cancel button.
 * Both buttons call ShowDialogClass.setAbleToShowDialog and then finish, and onStop calls it too.
 * Cancel also moves the whole task to the background before finishing.
 */
package com.dornezo.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

/**
 * The Activity alerting the user about the connection
 */
public class ConnectionAlertActivity extends BaseDorneZoSherlockActivity {


    private Button okButton;
    private Button annulerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_alert);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        okButton = (Button) findViewById(R.id.okConnectionbutton);
        annulerButton =  (Button) findViewById(R.id.annulerConnectionbutton);

        annulerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogClass.setAbleToShowDialog();
                // moveTaskToBack(true) sends the task behind other apps even when this is not its
                // root activity; finish then removes this screen from the task.
                ConnectionAlertActivity.this.moveTaskToBack(true);
                finish();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogClass.setAbleToShowDialog();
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
        // Covers every way the screen stops, not only the two buttons, so the flag is reset
        // however it goes away.
        ShowDialogClass.setAbleToShowDialog();
    }

}
