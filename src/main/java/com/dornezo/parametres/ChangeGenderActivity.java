/*
 * Lets the player pick a gender with two buttons and send it to the server. selectedButton holds
 * the choice: 0 for none, 1 for the male button or 2 for the female one. It starts from the stored
 * gender, changes on each tap, and gates both the update and the back key. The update posts the
 * value in the background; once the request is made, it stores the value in Player and closes the
 * screen.
 */
package com.dornezo.parametres;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangeGenderActivity extends BaseDorneZoSherlockActivity implements View.OnClickListener {


    Button maleButton, femaleButton, updateButton;
    int selectedButton = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gender);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        maleButton = (Button) findViewById(R.id.maleButton);
        femaleButton = (Button) findViewById(R.id.femaleButton);
        updateButton = (Button) findViewById(R.id.updateButton);

        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        // The stored gender must be a decimal string, or parseInt throws NumberFormatException;
        // the raw string then sets the initial button styling.
        selectedButton=Integer.parseInt(Player.getInstance().getPlayerGender());
        changeBackGroundOfButton(Player.getInstance().getPlayerGender());

    }

    /**
     * Highlights the button for "1" or "2" and resets the other; "0" resets both, and any other
     * string leaves both unchanged.
     */
    private void changeBackGroundOfButton(String playerGender) {



        switch (playerGender){
            case "0":
                femaleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_drawable));
                femaleButton.setTextColor(getResources().getColor(R.color.white));

                maleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_drawable));
                maleButton.setTextColor(getResources().getColor(R.color.white));

                break;
            case "1":
                maleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selected_white_background));
                maleButton.setTextColor(getResources().getColor(R.color.black));
                femaleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_drawable));
                femaleButton.setTextColor(getResources().getColor(R.color.white));
                break;

            case "2":

                femaleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_selected_white_background));
                femaleButton.setTextColor(getResources().getColor(R.color.black));

                maleButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_drawable));
                maleButton.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }


    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.maleButton:

                selectedButton=1;
                // Styling takes the string form, so 1 becomes "1".
                changeBackGroundOfButton(selectedButton+"");


                break;

            case R.id.femaleButton:

                selectedButton=2;
                changeBackGroundOfButton(selectedButton+"");

                break;

            case R.id.updateButton:

                // Zero means nothing is chosen, so nothing is sent.
                if(selectedButton>0){

                    new JSONRequestToUpdateGender().execute();

                }else {
                    Toast.makeText(this,"Please select gender.",Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }


    /**
     * Close the screen once a gender is set.
     */
    @Override
    public void onBackPressed() {

        // Back is ignored only while the value is 0; tapping either button is enough to allow it,
        // even without sending.
        if(selectedButton!=0){
            super.onBackPressed();
        }

    }


    /**
     * Async Task for Gender Update
     */

    private class JSONRequestToUpdateGender extends AsyncTask<String, String, Boolean> {
        /**
         * Any positive value can arrive here: 1 or 2 from the buttons, or the stored gender parsed
         * in onCreate if no button was tapped.
         */
        private final int gender = selectedButton;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The gender is taken when the task is created, so a click during the request does
            // not change what is sent.
            nvps.add(new BasicNameValuePair("gender",gender+""));

            boolean corvvenEtEnvoye = false;
            // The result is true whenever an application context exists; the reply is only
            // printed, so success means the request was made.
            if (ChangeGenderActivity.this.getApplicationContext() != null) {

                JSONParser jsonParser = new JSONParser(ChangeGenderActivity.this.getApplicationContext());
                JSONObject json = jsonParser
                        .makeHttpRequest("POST",
                                nvps, "players/self/genderEdit");

                System.out.println("PRINT"+json);
                corvvenEtEnvoye = true;
            }
            return corvvenEtEnvoye;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {

                // Keeps the local Player in step with the value just sent.
                Player.getInstance().setPlayerGender(""+gender);

                finish();
                // The toast uses the application context, which stays valid after finish.
                Toast.makeText(getApplicationContext(),"Gender updated",Toast.LENGTH_SHORT).show();

            } else {
                // Shown only when there was no application context to make the request with.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.try_again), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
