/*
 * Shows radio-button groups for the intro sound and four notification kinds (general, MP, Deal,
 * MaxCash), preselects each group from SharesPrefHelper, and saves a new choice as soon as a
 * button is clicked. Each button carries its stored value as an Integer tag set in onCreate, and
 * the click handlers read that tag rather than the button id. Only the intro choice also goes to
 * the server, through JSONRequestUpdateNotif posting to players/self/edit in the background.
 */
package com.dornezo.parametres;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.helpers.SharesPrefHelper;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SoundNotifParamActivity extends BaseDorneZoSherlockActivity {

    private final static String Tag = "SoundNotifParamActivity";
    private RadioButton silentIntroButton;
    private RadioButton soundIntroButton;
    private RadioButton rbSoundNotifNone;
    private RadioButton rbSoundNotifSound;
    private RadioButton rbSoundNotifVibrate;

    private RadioButton rbSoundNotifNoneMP;
    private RadioButton rbSoundNotifSoundMP;
    private RadioButton rbSoundNotifVibrateMP;

    private RadioButton rbSoundNotifNoneDeal;
    private RadioButton rbSoundNotifSoundDeal;
    private RadioButton rbSoundNotifVibrateDeal;

    private RadioButton rbSoundNotifNoneMaxCash;
    private RadioButton rbSoundNotifSoundMaxCash;
    private RadioButton rbSoundNotifVibrateMaxCash;

    private boolean isModified = false ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound_notif_param);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        actionBar.setTitle(getBaseContext().getString(R.string.param_sound_notifs));


        // Intro tags run the other way from the notification groups: silent stores 1, sound stores
        // -1.
        silentIntroButton = (RadioButton) findViewById(R.id.silentIntro);
        silentIntroButton.setTag(1);

        soundIntroButton =(RadioButton) findViewById(R.id.soundIntro);
        soundIntroButton.setTag(-1);

        // None stores -1, not 0; the read-back code below maps -1 to 0, which is the case that
        // checks None, so a stored None comes back checked.
        rbSoundNotifNone = (RadioButton) findViewById(R.id.rbSoundNotifNone);
        rbSoundNotifNone.setTag(-1);
        rbSoundNotifSound = (RadioButton) findViewById(R.id.rbSoundNotifSound);
        rbSoundNotifSound.setTag(1);
        rbSoundNotifVibrate = (RadioButton) findViewById(R.id.rbSoundNotifVibrate);
        rbSoundNotifVibrate.setTag(2);

        rbSoundNotifNoneMP = (RadioButton) findViewById(R.id.rbSoundNotifMPNone);
        rbSoundNotifNoneMP.setTag(-1);
        rbSoundNotifSoundMP = (RadioButton) findViewById(R.id.rbSoundNotifMPSound);
        rbSoundNotifSoundMP.setTag(1);
        rbSoundNotifVibrateMP = (RadioButton) findViewById(R.id.rbSoundNotifMPVibrate);
        rbSoundNotifVibrateMP.setTag(2);

        rbSoundNotifNoneDeal = (RadioButton) findViewById(R.id.rbSoundNotifDealNone);
        rbSoundNotifNoneDeal.setTag(-1);
        rbSoundNotifSoundDeal = (RadioButton) findViewById(R.id.rbSoundNotifDealSound);
        rbSoundNotifSoundDeal.setTag(1);
        rbSoundNotifVibrateDeal = (RadioButton) findViewById(R.id.rbSoundNotifDealVibrate);
        rbSoundNotifVibrateDeal.setTag(2);

        rbSoundNotifNoneMaxCash = (RadioButton) findViewById(R.id.rbSoundNotifMaxCashNone);
        rbSoundNotifNoneMaxCash.setTag(-1);
        rbSoundNotifSoundMaxCash = (RadioButton) findViewById(R.id.rbSoundNotifMaxCashSound);
        rbSoundNotifSoundMaxCash.setTag(1);
        rbSoundNotifVibrateMaxCash = (RadioButton) findViewById(R.id.rbSoundNotifMaxCashVibrate);
        rbSoundNotifVibrateMaxCash.setTag(2);

        // -1 (what the sound button stores) becomes 0, the case that checks soundIntroButton; a
        // stored 1 checks the silent button, and any other value leaves the group unchecked.
        int modeSoundIntro = SharesPrefHelper.getSoundIntro(getBaseContext());
        if (modeSoundIntro == -1){
            modeSoundIntro = 0;
        }
        switch (modeSoundIntro) {
            case 0:
                soundIntroButton.setChecked(true);
                break;
            case 1:
                silentIntroButton.setChecked(true);
                break;
        }

        int soundNotif = SharesPrefHelper.getSoundNotification(getBaseContext());
        if (soundNotif == -1){
            soundNotif = 0;
        }
        // Same mapping for each notification group: -1 or 0 checks None, 1 Sound, 2 Vibrate; any
        // other value leaves all three unchecked.
        switch (soundNotif) {
            case 0:
                rbSoundNotifNone.setChecked(true);
                break;
            case 1:
                rbSoundNotifSound.setChecked(true);
                break;
            case 2:
                rbSoundNotifVibrate.setChecked(true);
                break;
        }

        int soundNotifMP = SharesPrefHelper.getSoundNotificationMP(getBaseContext());
        if (soundNotifMP == -1){
            soundNotifMP = 0;
        }
        switch (soundNotifMP) {
            case 0:
                rbSoundNotifNoneMP.setChecked(true);
                break;
            case 1:
                rbSoundNotifSoundMP.setChecked(true);
                break;
            case 2:
                rbSoundNotifVibrateMP.setChecked(true);
                break;
        }

        int soundNotifDeal = SharesPrefHelper.getSoundNotificationDeal(getBaseContext());
        if (soundNotifDeal == -1){
            soundNotifDeal = 0;
        }
        switch (soundNotifDeal) {
            case 0:
                rbSoundNotifNoneDeal.setChecked(true);
                break;
            case 1:
                rbSoundNotifSoundDeal.setChecked(true);
                break;
            case 2:
                rbSoundNotifVibrateDeal.setChecked(true);
                break;
        }

        int soundNotifMaxCash = SharesPrefHelper.getSoundNotificationMaxCash(getBaseContext());
        if (soundNotifMaxCash == -1){
            soundNotifMaxCash = 0;
        }
        switch (soundNotifMaxCash) {
            case 0:
                rbSoundNotifNoneMaxCash.setChecked(true);
                break;
            case 1:
                rbSoundNotifSoundMaxCash.setChecked(true);
                break;
            case 2:
                rbSoundNotifVibrateMaxCash.setChecked(true);
                break;
        }

    }


    /**
     * v must be a RadioButton whose tag is an Integer set in onCreate, or the casts throw. The
     * preference is saved before the request starts, so the local choice stays even if the post
     * fails.
     */
    public void onClickRadioButtonIntro(View v){
        RadioButton currentRadioButton =(RadioButton) v;
        if (currentRadioButton != null) {
            int modeSwitch = (Integer) currentRadioButton.getTag();
            SharesPrefHelper.setSoundIntro(getBaseContext(), modeSwitch);
            // A new task per click; tag -1 (sound) sends true, tag 1 (silent) sends false.
            JSONRequestUpdateNotif updateNotifRadio = new JSONRequestUpdateNotif(modeSwitch);
            updateNotifRadio.execute();
        }
    }

    /**
     * Saves only locally; none of the four notification handlers contact the server.
     */
    public void onClickRadioButton(View v){
        RadioButton currentRadioButton =(RadioButton) v;
        if (currentRadioButton != null) {
            int modeSwitch = (Integer) currentRadioButton.getTag();
            SharesPrefHelper.setSoundNotification(getBaseContext(), modeSwitch);
        }
    }

    public void onClickRadioButtonMP(View v){
        RadioButton currentRadioButton =(RadioButton) v;
        if (currentRadioButton != null) {
            int modeSwitch = (Integer) currentRadioButton.getTag();
            SharesPrefHelper.setSoundNotificationMP(getBaseContext(), modeSwitch);
        }
    }

    public void onClickRadioButtonDeal(View v){
        RadioButton currentRadioButton =(RadioButton) v;
        if (currentRadioButton != null) {
            int modeSwitch = (Integer) currentRadioButton.getTag();
            SharesPrefHelper.setSoundNotificationDeal(getBaseContext(), modeSwitch);
        }
    }

    public void onClickRadioButtonMaxCash(View v){
        RadioButton currentRadioButton =(RadioButton) v;
        if (currentRadioButton != null) {
            int modeSwitch = (Integer) currentRadioButton.getTag();
            SharesPrefHelper.setSoundNotificationMaxCash(getBaseContext(), modeSwitch);
        }
    }

    /**
     * Returns true for all items, so none reach the superclass; only home closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:{
                finish();
            }
        }

        return true;
    }

    /**
     * Inner class, so getApplicationContext calls the enclosing activity's method. The flag is
     * fixed at construction and execute passes no arguments, so args stays empty.
     */
    class JSONRequestUpdateNotif extends AsyncTask<String, String, String> {

        boolean updateMuteSound = false;

        JSONRequestUpdateNotif(int valueRadio){
            // Only -1 counts as sound-on; any other tag gives false.
            updateMuteSound = valueRadio == -1;
        }

        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair>  params = new ArrayList<NameValuePair>();

            // The boolean is sent in its string form, "true" or "false".
            params.add(new BasicNameValuePair("onNotifSoundIntro", updateMuteSound + ""));

            if (getApplicationContext() != null) {

                JSONParser jsonParser = new JSONParser(getApplicationContext());

                // A non-null reply is only logged; a failed request and the reply content are
                // ignored, and nothing is reported back to the screen.
                if (jsonParser.makeHttpRequest("POST", params, "players/self/edit") != null) {
                    Log.e("ResponseSuccessHua", "hai" );
                }
            }
            // No result is used, so the task returns null and does not override onPostExecute.
            return null;
        }
    }

}
