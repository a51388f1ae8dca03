/*
 * Shows the terms and conditions, rendered from an HTML string resource, and returns the user's
 * choice to the caller. The accept button returns RESULT_OK, the back key returns RESULT_CANCELED,
 * and each closes the screen.
 */
package com.dornezo.terms;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.dornezo.R;

public class TermsConditionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);

        TextView ttcView = (TextView) findViewById(R.id.text);
        ttcView.setText(Html.fromHtml(getString(R.string.ttc)));

        Button acceptButton = (Button) findViewById(R.id.button_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining. The result is set and finish() is called directly instead of
        // super.onBackPressed().
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
