/*
 * Shows the player's notification settings as a list of toggle rows and sends them to the server
 * when the screen is left. onCreate copies the current flags and four distance values from the
 * Player singleton, plus one flag from shared preferences, into row maps built by
 * addValueInHashMap. It then hands the list to a RecyclerView adapter. The click handlers only
 * raise modifDone. onPause checks that flag and, if it is set, runs JSONRequestUpdateNotif, which
 * reads every value back from Player and posts them all in one request.
 */
package com.dornezo.parametres;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.ui.adapters.NotifParamRecyclerViewAdapter;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotificationParametersActivity extends BaseDorneZoSherlockActivity {

    private ActionBar mActionBar;
    private RecyclerView notifParamlistListView;
    /**
     * Row models for the adapter, one map per setting, appended in display order by
     * addValueInHashMap before the adapter receives them.
     */
    private ArrayList<HashMap<String, String>> listItem;
    private NotifParamRecyclerViewAdapter adapter;
    private Player player = null;
    private Boolean notifZoneTaken=false;
    private Boolean notifZoneLost=false;
    private Boolean notifNewMessagePrive=false;
    private Boolean notifNewMessageGang=false;
    private Boolean notifCashMax=false;
    private Boolean notifGangNewMember=false;
    private Boolean notifGangMemberQuit=false;
    private Boolean notifNews=false;
    private Boolean notifGangInvit=false;
    private Boolean notifBacktoApp=true;
    /**
     * Set by either click handler and read in onPause to decide whether the settings are posted.
     * It is never reset, so a single click is enough to trigger a send.
     */
    private Boolean modifDone=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_parameters);

        //DEBUT Actionbar
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.top_navigation));
        mActionBar.setTitle(getBaseContext().getString(R.string.compte));
        //FIN Actionbar

        player = Player.getInstance();
        // The back-to-app flag comes from shared preferences, not from Player. It is the only row
        // whose value is not part of the server request.
        notifBacktoApp = SharesPrefHelper.getIsNotifBackToApp(NotificationParametersActivity.this);
        notifNewMessagePrive = player.getNotifNewMessagePrive();
        notifNewMessageGang = player.getNotifNewMessageGang();
        notifCashMax = player.getNotifCashMax();
        notifGangNewMember = player.getNotifGangNewMember();
        notifGangMemberQuit = player.getNotifGangMemberQuit();
        notifNews = player.getNotifNews();
        notifGangInvit = player.getNotifGangInvit();

        listItem = new ArrayList<>();
        // Each call appends one row. The value is the flag's toString(), so rows carry the strings
        // "true" or "false". Rows without a distance pass "0" and false, so their slider is
        // hidden.
        addValueInHashMap(getString(R.string.Notification_PM),notifNewMessagePrive.toString(),"onnotifpm","0",false);
        addValueInHashMap(getString(R.string.Notification_GM),notifNewMessageGang.toString(),"onnotifgm","0",false);
        addValueInHashMap(getString(R.string.Notification_maxCash),notifCashMax.toString(),"onnotifmaxcash","0",false);
        addValueInHashMap(getString(R.string.Notification_gangMemberNew),notifGangNewMember.toString(),"onnotifgangmembernew","0",false);
        addValueInHashMap(getString(R.string.Notification_gangMemberQuit),notifGangMemberQuit.toString(),"onnotifgangmemberquit","0",false);
        addValueInHashMap(getString(R.string.Notification_news),notifNews.toString(),"onnotifnews","0",false);
        addValueInHashMap(getString(R.string.Notification_inviteGang),notifGangInvit.toString(),"onnotifinvitegang","0",false);
        // Square and headquarters loss or conquest are the only four rows with a visible slider.
        // Their slider value is the distance string held by Player.
        addValueInHashMap(getString(R.string.loss_of_square_gang),player.isOnNotifSquareLost()+"","onnotifsquarelost", player.getOnNotifSquareLostDistance(), true);
        addValueInHashMap(getString(R.string.loss_of_headquarters_by_gang),player.isOnNotifHqLost()+"","onnotifhqlost", player.getOnNotifHqLostDistance(), true);
        addValueInHashMap(getString(R.string.loss_of_casino_by_gang),player.isOnNotifCasinoLost()+"","onnotifcasinolost","0", false);
        addValueInHashMap(getString(R.string.loss_of_villa_by_gang),player.isOnNotifMansionLost()+"","onnotifmansionlost","0", false);
        addValueInHashMap(getString(R.string.loss_of_bank_by_gang),player.isOnNotifBankLost()+"","onnotifbanklost","0", false);

        addValueInHashMap(getString(R.string.squares_conquered_by_gang),player.isOnNotifSquareWin()+"","onnotifsquarewin", player.getOnNotifSquareWinDistance(), true);
        addValueInHashMap(getString(R.string.headquarters_conquered_by_gang),player.isOnNotifHqWin()+"","onnotifhqwin", player.getOnNotifHqWinDistance(), true);
        addValueInHashMap(getString(R.string.casino_conquered_by_gang),player.isOnNotifCasinoWin()+"","onnotifcasinowin","0", false);
        addValueInHashMap(getString(R.string.villa_conquered_by_gang),player.isOnNotifMansionWin()+"","onnotifmansionwin","0", false);
        addValueInHashMap(getString(R.string.bank_conquered_by_gang),player.isOnNotifBankWin()+"","onnotifbankwin","0", false);

        addValueInHashMap(getString(R.string.casino_is_under_attack),player.isOnNotifCasinoUnderAttack()+"","onnotifcasinounderattack","0", false);
        addValueInHashMap(getString(R.string.mansion_is_under_attack),player.isOnNotifMansionUnderAttack()+"","onnotifmansionunderattack","0", false);
        addValueInHashMap(getString(R.string.bank_is_under_attack),player.isOnNotifBankUnderAttack()+"","onnotifbankunderattack","0", false);
        addValueInHashMap(getString(R.string.Notification_backToApp),notifBacktoApp.toString(),"onnotifbacktoapp","0",false);

        // The adapter takes this activity as its only argument. The rows are added after it is
        // attached to the RecyclerView.
        adapter = new NotifParamRecyclerViewAdapter(this);



        notifParamlistListView = (RecyclerView) findViewById(R.id.liste_elements);
        notifParamlistListView.setAdapter(adapter);

        adapter.addAll(listItem);

        Log.e("ListViewSize"," j  "+listItem.size());
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Only the home arrow is handled, by closing the screen. True is returned for every item,
        // so no item reaches the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("ModificationValeue"," jj  "+modifDone);
        // Nothing is sent unless a click handler ran since onCreate. finish() runs on every pause,
        // so leaving the screen in any way closes it. Finishing does not cancel the task started
        // just before.
        if (modifDone) {
            new JSONRequestUpdateNotif().execute();
        }
        finish();
    }


    /**
     * Posts the full set of notification settings to players/self/edit_v2 on a background thread.
     * Values are read from Player at send time, not from listItem.
     */
    class JSONRequestUpdateNotif extends AsyncTask<String, String, String> {

        /**
         * Sends all notification settings of the player to the server.
         * */
        @SuppressWarnings("boxing")
        protected String doInBackground(String... args) {

            Log.e("DistancePrint1", (player.isOnNotifSquareLost()) + " j   " + player.getOnNotifSquareLostDistance());
            Log.e("DistancePrint2", (player.isOnNotifHqLost()) + " j   " + player.getOnNotifHqLostDistance());
            Log.e("DistancePrint3", (player.isOnNotifSquareWin()) + " j   " + player.getOnNotifSquareWinDistance());
            Log.e("DistancePrint4", (player.isOnNotifHqWin()) + " j   " + player.getOnNotifHqWinDistance());

            // Building Parameters
            List<NameValuePair> mesParam = new ArrayList<>();
            mesParam.add(new BasicNameValuePair("onNotifCasinoUnderAttack",(player.isOnNotifCasinoUnderAttack())+""));
            mesParam.add(new BasicNameValuePair("onNotifMansionUnderAttack",(player.isOnNotifMansionUnderAttack())+""));
            mesParam.add(new BasicNameValuePair("onNotifBankUnderAttack",(player.isOnNotifBankUnderAttack())+""));

            mesParam.add(new BasicNameValuePair("onNotifPM",player.getNotifNewMessagePrive().toString()));
            mesParam.add(new BasicNameValuePair("onNotifGM",player.getNotifNewMessageGang().toString()));
            mesParam.add(new BasicNameValuePair("onNotifMaxCash",player.getNotifCashMax().toString()));
            mesParam.add(new BasicNameValuePair("onNotifGangMemberNew",player.getNotifGangNewMember().toString()));
            mesParam.add(new BasicNameValuePair("onNotifGangMemberQuit",player.getNotifGangMemberQuit().toString()));
            mesParam.add(new BasicNameValuePair("onNotifNews",player.getNotifNews().toString()));
            mesParam.add(new BasicNameValuePair("onNotifInviteGang",player.getNotifGangInvit().toString()));
            mesParam.add(new BasicNameValuePair("onNotifSquareLost",(player.isOnNotifSquareLost())+""));
            mesParam.add(new BasicNameValuePair("onNotifSquareLostDistance",player.getOnNotifSquareLostDistance().toString()));
            mesParam.add(new BasicNameValuePair("onNotifHqLost",(player.isOnNotifHqLost())+""));
            mesParam.add(new BasicNameValuePair("onNotifHqLostDistance",player.getOnNotifHqLostDistance().toString()));
            mesParam.add(new BasicNameValuePair("onNotifCasinoLost",(player.isOnNotifCasinoLost())+""));
            mesParam.add(new BasicNameValuePair("onNotifMansionLost",(player.isOnNotifMansionLost())+""));
            mesParam.add(new BasicNameValuePair("onNotifBankLost",(player.isOnNotifBankLost())+""));
            //Win
            mesParam.add(new BasicNameValuePair("onNotifSquareWin",(player.isOnNotifSquareWin())+""));
            mesParam.add(new BasicNameValuePair("onNotifSquareWinDistance",player.getOnNotifSquareWinDistance().toString()));
            mesParam.add(new BasicNameValuePair("onNotifHqWin",(player.isOnNotifHqWin())+""));
            mesParam.add(new BasicNameValuePair("onNotifHqWinDistance",player.getOnNotifHqWinDistance().toString()));
            mesParam.add(new BasicNameValuePair("onNotifCasinoWin",(player.isOnNotifCasinoWin())+""));
            mesParam.add(new BasicNameValuePair("onNotifMansionWin",(player.isOnNotifMansionWin())+""));
            mesParam.add(new BasicNameValuePair("onNotifBankWin",(player.isOnNotifBankWin())+""));

            // sending modified data through http request
            if(getApplicationContext() != null) {
                JSONParser jsonParser = new JSONParser(getApplicationContext());
                JSONObject json = jsonParser.makeHttpRequest("POST",
                        mesParam, "players/self/edit_v2");
                if (json != null) {
                    System.out.println("PRINT" + json.toString());
                }
            }

            return null;
        }
    }

    /**
     * Builds one row with keys notif_name, notif_value, notif_code, sliderValue and sliderVisible
     * and appends it to listItem, which must already exist. Values are joined with "", so a null
     * distance is stored as the text "null", and passing true for the visible flag stores the
     * string "true".
     */
    public void addValueInHashMap(String mesNotificationsName,String mesNotificationsValue,String mesNotificationsCode, String mesNotificationsSliderValue, boolean mesNotificationsSliderVisible)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("notif_name",mesNotificationsName);
        map.put("notif_value",mesNotificationsValue);
        map.put("notif_code",mesNotificationsCode);
        map.put("sliderValue",mesNotificationsSliderValue+"");
        map.put("sliderVisible",mesNotificationsSliderVisible+"");
        listItem.add(map);
    }


    /**
     * Ignores the clicked view and only records that something changed, so even toggling a row
     * twice leads to a full resend on pause.
     */
    public void OnClickHandler(View v) {
        modifDone=true;
    }

    /**
     * Same effect as OnClickHandler, for the distance sliders.
     */
    public void onSliderCLick(View v) {
        modifDone=true;
    }
}
