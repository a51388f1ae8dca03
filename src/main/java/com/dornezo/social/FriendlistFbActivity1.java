/*
 * Shows the signed-in Facebook user's friends who also play the game, as a ranked list. onCreate
 * either starts a Facebook login through loadUser or goes straight to getFriendsList, which pages
 * through the Graph "/me/friends" edge. After the last page it fills a shared id list and
 * id-to-name map, and starts JSONRequest. That task sends every friend id to the game server's
 * "playersFromFbId" endpoint, stores any returned gangs through SquareSQL and builds
 * PlayerRankingInfo rows, which onPostExecute copies into the adapter. The send button opens a
 * Facebook app-request dialog inviting friends into the player's gang.
 */
package com.dornezo.social;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Data;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.dornezo.model.ImageBundle;
import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.adapters.RankingAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.SquareSQL;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendlistFbActivity1 extends BaseDorneZoSherlockActivity implements View.OnClickListener {

    private static final String TAG = FriendlistFbActivity1.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Keys under which saveFacebookSharedPreferences and clearFacebookSharedPreferences write and
     * remove the token and its expiry in the default shared preferences.
     */
    private static final String PREFERENCE_ACCESS_TOKEN = "facebookAccessToken";
    private static final String PREFERENCE_EXPIRATION_DATE = "facebookAccessTokenExpires";

    /**
     * Number of friends gathered across all Graph pages; it is set just before their ids are
     * copied into listItemIDPlayer.
     */
    private int sizeListView;

    /**
     * Filled on the background thread by JSONRequest.doInBackground and copied into the adapter on
     * the UI thread in onPostExecute.
     */
    private List<PlayerRankingInfo> rankingInfo;

    private RankingAdapter rankingAdapter;
    private ListView listViewFriends;
    private LinearLayout linearLayoutRankings;
    private ProgressDialog mProgress;
    private ActionBar mActionBar;
    private Button buttonSendFriend;
    /**
     * Joined with commas into the "suggestions" parameter of the invite dialog built in onClick.
     */
    private ArrayList<String> listItemID;
    /**
     * Maps each Facebook id to its Facebook name in insertion order; a repeated id overwrites its
     * earlier entry. doInBackground looks names up here by the "facebookid" field of each returned
     * player.
     */
    private LinkedHashMap<String,String> listItemNamePlayer;
    /**
     * Facebook ids in Graph order; each id's index becomes the index of its fbIds[i] request
     * parameter.
     */
    private ArrayList<String> listItemIDPlayer;
    private String userName;
    private SharedPreferences mPrefs;
    private static final String PERMISSION_FRIENDS_HOMETOWN = "user_friends";
    private LoginManager loginManager;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    private WebDialog dialog;
    private ProgressBar progressBarFb;

    /**
     * Reassigned to a fresh bean for every friend read in the Graph callback, so each list entry
     * is a separate object.
     */
    FacebookDataBean facebookDataBean = new FacebookDataBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendlist_fb);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("");
        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.top_navigation));

        progressBarFb = (ProgressBar) findViewById(R.id.progressBarFb);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(FriendlistFbActivity1.this);

        listItemIDPlayer = new ArrayList<String>();
        listItemNamePlayer = new LinkedHashMap<String, String>();
        listItemID = new ArrayList<String>();

        // A single adapter instance is kept for the activity's life; JSONRequest replaces its
        // contents rather than creating a new one.
        rankingAdapter = new RankingAdapter(FriendlistFbActivity1.this, 0, R.layout.listview_friendlist_fb);

        buttonSendFriend = (Button) findViewById(R.id.buttonSendFriend);
        buttonSendFriend.setOnClickListener(this);

        userName = Player.getInstance().getUserName();

        rankingInfo = new ArrayList<PlayerRankingInfo>();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated on its own with no parent; JSONRequest changes the background colour of this
        // instance.
        linearLayoutRankings = (LinearLayout) inflater.inflate(R.layout.listview_friendlist_fb, null);
        listViewFriends = (ListView) findViewById(R.id.listViewFriends);
        listViewFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's game player id, not its Facebook id, is passed to CompteActivity. The
                // intent is built against the base context and carries FLAG_ACTIVITY_NEW_TASK.
                String mUserIdClick = rankingAdapter.getItem(position).getIdJoueur();
                Intent intent = new Intent(getBaseContext(), CompteActivity.class);
                intent.putExtra("id", mUserIdClick);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        listViewFriends.setAdapter(rankingAdapter);

        // Without a current token, the login flow runs first and its success callback loads the
        // friends; otherwise they load at once.
        if(AccessToken.getCurrentAccessToken() == null) {
            loadUser();
        } else {
            getFriendsList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up finishes the activity, but the method returns false for every item, so no item is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId ==  android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Stops any earlier tracker before replacing it, so at most one tracker from this method is
     * tracking. The CallbackManager created here is what onActivityResult forwards the login
     * result to.
     */
    private void loadUser() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken currentAccessToken) {

            }
        };
        loginManager = LoginManager.getInstance();

        callbackManager = CallbackManager.Factory.create();

        // Login starts before the callback is registered; the result arrives later through
        // onActivityResult, so registration still comes before delivery.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends", "email"));
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // A successful login only triggers the friend fetch; onCancel and onError leave
                // the screen as it is.
                setFacebookData();

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

    }

    private void setFacebookData() {
        getFriendsList();
    }

    /**
     * The callback object is reused for every page through setCallback(this), so all pages append
     * to this one captured list. With three pages, the first two callbacks append and chain the
     * next request, and only the third continues on to fill the fields and call the server.
     */
    private void getFriendsList() {
        final List<FacebookDataBean> fbfriendList = new ArrayList<FacebookDataBean>();

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken()
                , "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {

                Log.e("Friends List: 1", response.toString());

                try {
                    JSONObject jobject = response.getJSONObject();
                    // A response with no JSON body ends processing quietly; no server request is
                    // made and the list stays empty.
                    if (jobject == null) {
                        return;
                    }
                    // A missing "data" array throws JSONException, which is caught at the end and
                    // stops this page's processing.
                    JSONArray jArray = jobject.getJSONArray("data");

                    for (int i = 0; i < jArray.length(); i++) {
                        facebookDataBean = new FacebookDataBean();

                        JSONObject oneObject = jArray.getJSONObject(i);

                        String FbId = oneObject.getString("id");
                        String fbName = oneObject.getString("name");
                        Log.e("FbId", FbId);
                        Log.e("FbName", fbName);

                        facebookDataBean.setId(FbId);
                        facebookDataBean.setName(fbName);

                        fbfriendList.add(facebookDataBean);
                    }

                    // Returns early while more pages exist, so the code below runs only once, on
                    // the last page.
                    GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    if (nextRequest != null) {
                        nextRequest.setCallback(this);
                        nextRequest.executeAsync();
                        return;
                    }

                    Log.e("fbfriendList", fbfriendList.toString());

                    if(DEBUG){
                        List<? extends FacebookDataBean> arrayMyStrings = fbfriendList;
                        if(arrayMyStrings != null && arrayMyStrings.size() > 0){
                            final String fbFriendList = arrayMyStrings.toString();
                            if(fbFriendList.contains("["))
                                fbFriendList.substring(1, fbFriendList.length()-1);
                        }
                    }


                    sizeListView = fbfriendList.size();

                    // These fields are not cleared here, so a second run appends the ids again,
                    // while the map keeps one entry per id.
                    for(int i = 0; i< sizeListView; i++){
                        if(fbfriendList.get(i) != null){
                            listItemIDPlayer.add(fbfriendList.get(i).getId());
                            listItemNamePlayer.put(fbfriendList.get(i).getId(), fbfriendList.get(i).getName());
                        }
                    }
                    requestExecute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // executeAsync returns immediately, so the progress bar is hidden before any friends
        // arrive; requestExecute shows it again later.
        request.executeAsync();
        onHideProgressBar();
    }

    /**
     * Requests "/{groupId}/members/" limited to the name field and reads the first member's name
     * into a local variable. An empty "data" array makes getJSONObject(0) throw, which is caught
     * and printed.
     */
    private void myNewGraphReq(final String groupId) {
        final String graphPath = "/" + groupId + "/members/";
        final AccessToken token = AccessToken.getCurrentAccessToken();

        final GraphRequest request = new GraphRequest(token, graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                try {
                    JSONArray dataArray = object.getJSONArray("data");

                    JSONObject user = dataArray.getJSONObject(0);
                    String name = user.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle params = new Bundle();
        params.putString("fields", "name");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Nothing is written when mPrefs is null. mPrefs is set only in onCreate, and commit writes
     * synchronously.
     */
    private void saveFacebookSharedPreferences(String accessTokenToCache, long expirationDateToCache) {
        SharedPreferences.Editor editor = null;
        if (mPrefs != null) {
            editor = mPrefs.edit();
            editor.putString(PREFERENCE_ACCESS_TOKEN, accessTokenToCache);
            editor.putLong(PREFERENCE_EXPIRATION_DATE, expirationDateToCache);
            editor.commit();
        }
    }

    private void clearFacebookSharedPreferences() {
        SharedPreferences.Editor editor = null;
        if (mPrefs != null) {
            editor = mPrefs.edit();
            editor.remove(PREFERENCE_ACCESS_TOKEN);
            editor.remove(PREFERENCE_EXPIRATION_DATE);
            editor.commit();
        }
    }

    /**
     * Shows the inline bar before starting the task; onPostExecute hides it again.
     */
    private void requestExecute(){
        onShowProgressBar();
        new JSONRequest().execute();
    }

    /**
     * Inner class, so it reads and writes the activity's id list, name map and rankingInfo
     * directly instead of receiving them as arguments.
     */
    class JSONRequest extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;

        public JSONRequest() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A cancelable modal dialog shown for the whole request; onPostExecute dismisses it.
            pDialog = new ProgressDialog(FriendlistFbActivity1.this);
            pDialog.setMessage(getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Builds one indexed parameter per friend id. For ids "a" and "b" it sends fbIds[0]=a and
         * fbIds[1]=b as a GET to "playersFromFbId".
         */
        @Override
        protected String doInBackground(String... args) {

            List<NameValuePair> paramsPlayer = new ArrayList<NameValuePair>();

            if(getApplicationContext() != null){

                JSONParser jsonParser = new JSONParser(getApplicationContext());
                for (int i = 0; i < listItemIDPlayer.size(); i++) {

                    final String facebookId = listItemIDPlayer.get(i);
                    paramsPlayer.add(new BasicNameValuePair("fbIds[" + i + "]", facebookId));

                }

                JSONObject jObjPlayers = jsonParser.makeHttpRequest(
                        "GET", paramsPlayer,
                        "playersFromFbId"
                );

                // A null reply leaves rankingInfo untouched, so onPostExecute shows whatever rows
                // were already there.
                if (jObjPlayers != null) {
                    try {
                        Log.v(TAG, jObjPlayers.toString());
                        // Checked before clearing, so a cancelled task does not wipe the rows
                        // already built.
                        if (isCancelled()) {
                            return null;
                        }
                        rankingInfo.clear();
                        JSONObject jobj = jObjPlayers.getJSONObject("response");
                        JSONArray playerList = jobj.getJSONArray("players");

                        SquareSQL sql = SquareSQL.getInstance();

                        try {

                            // The gang list is optional. Each gang needs id, tag, name, color,
                            // bordercolor and icon, while level defaults to -1. One bad gang skips
                            // storing the whole batch, because addManyGang comes after the loop
                            // inside this try, but players are still parsed.
                            if(jobj.has("gangs")) {
                                JSONArray gangList = jobj.getJSONArray("gangs");
                                List<GangCdV2> retrieveGangs = new ArrayList<GangCdV2>();
                                for (int i = 0; i < gangList.length(); i++) {
                                    int gangId = gangList.getJSONObject(i).getInt("id");
                                    String gangTag = gangList.getJSONObject(i).getString("tag");
                                    String gangName = gangList.getJSONObject(i).getString("name");
                                    String gangColor = gangList.getJSONObject(i).getString("color");
                                    String gangBorderColor = gangList.getJSONObject(i).getString("bordercolor");
                                    int gangIconId = gangList.getJSONObject(i).getInt("icon");

                                    ImageBundle gangIconBundle =  Data.getInstance().getImageBundleById(gangIconId);

                                    int gangLevel = -1;
                                    if (gangList.getJSONObject(i).has("level")) {
                                        gangLevel = gangList.getJSONObject(i).getInt("level");
                                    }

                                    GangCdV2 mGangCd = new GangCdV2(gangColor, gangBorderColor, gangId, gangTag, gangName, gangIconBundle, gangIconId);
                                    mGangCd.setLevel(gangLevel);
                                    retrieveGangs.add(mGangCd);
                                }
                                sql.addManyGang(getApplicationContext(), retrieveGangs);
                                Log.v(TAG, retrieveGangs.size() + " gangs ajout\ufffds");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Incremented before use, so the first player gets position 1. Every
                        // returned player is counted, including those later skipped, so positions
                        // can have gaps: if player 1 has no gang and player 2 has one, the only
                        // row shows position 2.
                        int currentPlayerPosition = 0;

                        for (int i = 0; i < playerList.length(); i++) {
                            currentPlayerPosition++;

                            String myid = playerList.getJSONObject(i).getString("id");
                            String myscore = playerList.getJSONObject(i).getString("powerpoints");
                            // Combines the Facebook name from the map with the game username. If
                            // "facebookid" is not in the map, string concatenation yields "null
                            // (username)".
                            String myname = listItemNamePlayer.get(playerList.getJSONObject(i).getString("facebookid")) + " (" + playerList.getJSONObject(i).getString("username") + ")";

                            // Coordinates are optional and default to 0. When both are 0 the
                            // player is treated as having no position, and the distance stays 0.
                            double latMarkerPlayer = 0;
                            if(playerList.getJSONObject(i).has("coordlat")){
                                latMarkerPlayer = playerList.getJSONObject(i).getDouble("coordlat");
                            }

                            double longMarkerPlayer = 0;
                            if(playerList.getJSONObject(i).has("coordlong")){
                                longMarkerPlayer = playerList.getJSONObject(i).getDouble("coordlong");
                            }

                            double distanceFromMe = 0;

                            // coordinates are sent as microdegrees
                            if (!(latMarkerPlayer == 0 && longMarkerPlayer == 0)) {
                                // Dividing by 1,000,000 turns microdegrees into degrees; for
                                // example, 48856600 becomes 48.8566.
                                distanceFromMe = calculateDistance(latMarkerPlayer / 1000000, longMarkerPlayer / 1000000, Player.getInstance().getLatPos(), Player.getInstance().getLongPos());
                            }

                            // optJSONObject returns null instead of throwing, so a player without
                            // a gang is logged and skipped rather than ending the loop.
                            JSONObject gangObject = playerList.getJSONObject(i).optJSONObject("gang");

                            if (gangObject != null) {

                                int gangid = gangObject.getInt("id");

                                // The gang must already be in the local database, whether stored
                                // from this reply's gang list or earlier. Otherwise the player is
                                // skipped.
                                GangCdV2 gangFromDB = sql.getGang(getApplicationContext(), gangid);
                                if (gangFromDB != null) {
                                    PlayerRankingInfo playerRankingElement = new PlayerRankingInfo(currentPlayerPosition, myname, myscore, myid, gangFromDB, distanceFromMe);

                                    // alternate row background by position
                                    if ((playerRankingElement.getPosition() % 2) == 0)
                                    {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                linearLayoutRankings.setBackgroundColor(Color.WHITE);
                                            }
                                        });

                                    }

                                    if ((playerRankingElement.getPosition() % 2) == 1)
                                    {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                linearLayoutRankings.setBackgroundColor(0xFFCCCCCC);
                                            }
                                        });
                                    }

                                    rankingInfo.add(playerRankingElement);
                                } else {
                                    Log.e(TAG, "Player [" + myname + "] not displayed because no gang was found for id [" + gangid + "]");
                                }
                            } else {
                                Log.e(TAG, "Player [" + myname + "] not displayed because no gang object was found in xml parsing");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissal errors are swallowed so that the adapter is still updated after them.
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }

            Log.d(TAG, "receiving [" + rankingInfo.size() + "] infoset to display");
            // Clears and then refills the adapter, so rows from an earlier run are replaced, not
            // appended.
            rankingAdapter.clear();

            rankingAdapter.addAll(rankingInfo);

            onHideProgressBar();
        }

    }

    /**
     * Forwarding to callbackManager is what delivers the Facebook login result to the callback
     * registered in loadUser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        onHideProgressBar();
    }

    /**
     * Posts to the UI thread so it can be called from background work.
     */
    private void showToast(final String aMessage){
        runOnUiThread(new Runnable() {
            public void run() {
                ToastCd.makeText(getApplicationContext(), aMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posted to the UI thread so the background task and Graph callbacks can call it.
     */
    private void onShowProgressBar(){
        runOnUiThread(new Runnable() {
            public void run() {
                progressBarFb.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onHideProgressBar(){
         runOnUiThread(new Runnable() {
             public void run() {
                 progressBarFb.setVisibility(View.INVISIBLE);
             }
         });
    }

    /**
     * Stops the tracker so it no longer receives token changes after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        onHideProgressBar();
    }

    @Override
    public void onClick(View v) {

        // Replaces the id list and name map with empty ones before the login or invite.
        listItemIDPlayer = new ArrayList<String>();
        listItemNamePlayer = new LinkedHashMap<String, String>();

        if(AccessToken.getCurrentAccessToken() == null) {
            loadUser();
        }else {

            Bundle params = new Bundle();
            // The message is built from the user name, the player's gang name and two string
            // resources. listItemID joined with commas turns ["1","2"] into "1,2"; an empty list
            // gives an empty string.
            params.putString("message", userName + getString(R.string._t_invite_dans_son_gang_) + Player.getInstance().getGangName() + getString(R.string._pour_conqu_rir_ta_ville_));
            params.putString("suggestions", TextUtils.join(",", listItemID));

            showDialogFacebookRequest("apprequests", params);
        }
    }

    /**
     * Nothing happens without a current token. The app id comes from a string resource, and the
     * fullscreen flag is set on the window before show.
     */
    private void showDialogFacebookRequest(String action, Bundle params) {
        if(AccessToken.getCurrentAccessToken() != null) {
            dialog = new WebDialog.Builder(this, getString(R.string.app_id), action, params)
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            // The reference is cleared on completion whether the dialog returns
                            // values or an error.
                            dialog = null;
                        }

                    }).build();
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
            ToastCd.makeText(getApplicationContext(), R.string.cliquez_sur_un_ami_pour_l_ajouter_la_liste_d_envoi, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Haversine great-circle distance in kilometres, using a mean Earth radius of 6371 km and
     * inputs in degrees. From (0,0) to (0,1): dLng is 0.017453 rad, a is about 7.615e-5, c is
     * about 0.017453, and the result is about 111.19 km. Swapping the two points gives the same
     * result.
     */
    public static double calculateDistance(double latMarkerPlayer, double longMarkerPlayer, double latMyCurrentPosition, double longMyCurrentPosition){

        double earthRadius = 6371.0;
        double dLat = Math.toRadians(latMyCurrentPosition-latMarkerPlayer);
        double dLng = Math.toRadians(longMyCurrentPosition-longMarkerPlayer);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(latMarkerPlayer)) * Math.cos(Math.toRadians(latMyCurrentPosition)) * (Math.sin(dLng/2) * Math.sin(dLng/2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return earthRadius * c;

    }

    /**
     * A two-method callback for reporting whether a Facebook connection succeeded or failed.
     */
    public interface FacebookConnectionHandler {
        void onSuccess();
        void onFailure();
    }
}
