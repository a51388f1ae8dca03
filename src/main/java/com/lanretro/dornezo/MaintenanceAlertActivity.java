/*
 * Shows a title and a message from intent extras in a window with a transparent background and no
 * title bar. Pressing OK opens MainActivity and finishes this screen. Each time the screen stops,
 * onStop calls ShowDialogClass.setAbleToShowDialog.
 */
package com.lanretro.dornezo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MainActivity;
import com.dornezo.dialog.ShowDialogClass;

public class MaintenanceAlertActivity extends BaseDorneZoSherlockActivity {

    String title = "";
    String message = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before content is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(com.lanretro.dornezo.R.layout.activity_maintenance_alert);

        // getExtras is null when the intent has no extras, so callers need to pass both title and
        // message.
        title = getIntent().getExtras().getString("title");
        message = getIntent().getExtras().getString("message");

        TextView errorTextView = findViewById(com.lanretro.dornezo.R.id.errorTextView);
        errorTextView.setText(title);
        TextView connectionTextView = findViewById(com.lanretro.dornezo.R.id.connectionTextView);
        connectionTextView.setText(message);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button okButton = findViewById(com.lanretro.dornezo.R.id.okConnectionbutton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaintenanceAlertActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the alert, so going back from MainActivity does not return to
                // it.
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
        ShowDialogClass.setAbleToShowDialog();
    }

}
