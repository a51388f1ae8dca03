/*
 * Lets the user type a message and send it through SendMessageAsyncTask, with the activity
 * registered as the task's callback. The outcome arrives in onMessagePost or onNoMessagePost.
 * Those two methods and the empty-input check all report in the same errorMessage view, which
 * switches color (red for errors, green for success) instead of using separate views.
 */
package com.dornezo.parametres;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.tasks.SendMessageAsyncTask;
import com.lanretro.dornezo.R;

public class SendMessageCreatorsActivity extends BaseDorneZoSherlockActivity implements SendMessageAsyncTask.SendMessagePrivateInterface {

    private Button buttonValider;
    private EditText editTexte;
    private ActionBar mActionBar;
    private TextView errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message_creators);

        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable( R.drawable.top_navigation));

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getBaseContext().getString(R.string.bouton_description));

        buttonValider = (Button)findViewById(R.id.ButtonEnvoyerMessageEquipe);

        editTexte = (EditText)findViewById(R.id.editTextMessageEquipeContent);
        errorMessage = (TextView)findViewById(R.id.textViewError);

        buttonValider.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // length() counts every character, so a message of only spaces passes this check
                // and is sent; an empty field shows the red message_0_caracter error instead.
                if (editTexte.length() > 0) {
                    errorMessage.setText("");

                    // The body is the nous_contacter string in square brackets followed directly
                    // by the typed text, with no separator: typing hello gives "[" + that string +
                    // "]hello".
                    SendMessageAsyncTask task = new SendMessageAsyncTask("[" + getString(R.string.nous_contacter) + "]" + editTexte.getText().toString(), 46, SendMessageCreatorsActivity.this);
                    // Without this the task has no callback, and neither result method below would
                    // run.
                    task.setInterface(SendMessageCreatorsActivity.this);
                    task.execute();
                } else {
                    errorMessage.setTextColor(getResources().getColor(R.color.red));
                    errorMessage.setText(getString(R.string.message_0_caracter));
                    errorMessage.setVisibility(TextView.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns true for every item, including ones it doesn't handle, so no selection reaches the
     * superclass; only the home arrow does anything, and it closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:{
                finish();
            }
        }

        return true;
    }



    @Override
    public void onMessagePost() {
        if (getBaseContext() != null) {
            errorMessage.setTextColor(getResources().getColor(R.color.green_strong));
            errorMessage.setText(getString(R.string.ok));
            errorMessage.setVisibility(TextView.VISIBLE);

            // The field is cleared only on success, so after a failure the user can retry with the
            // same text.
            editTexte.setText("");
        }
    }

    @Override
    public void onNoMessagePost() {
        if (getBaseContext() != null) {
            errorMessage.setTextColor(getResources().getColor(R.color.red));
            errorMessage.setText(getString(R.string.error));
            errorMessage.setVisibility(TextView.VISIBLE);
        }
    }
}
