/*
 * Asks the game server for the map squares, gangs and area bundles around a list of bundles, and
 * passes the result to a listener. The constructor starts the work at once: it builds a Retrofit
 * GET whose query holds the bundles, the player position and an encrypted token, and an OkHttp
 * interceptor adds Basic auth and fixed headers to the request. Retrofit delivers the reply on the
 * main thread and converts it from Gson into an org.json object. readJson then fills squareList,
 * bundleListLoc and gangList and calls the success or failure method on the weakly held listener.
 * processCommand sends the same request through JSONParser and parses it the same way, but blocks
 * and returns a Boolean instead of calling the listener.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.dornezo.ConstantsManager;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.helpers.RSA;
import com.dornezo.mapv2.AreaBundleV2;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.CreateGangUtils;
import com.dornezo.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class GetSquareAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final boolean DEBUG = true;
    /**
     * Read when processWithRetrofit runs, for the position and the token. It is read again inside
     * the header interceptor each time a request goes out, so the Basic credentials come from the
     * player's state at send time.
     */
    private final Player mPlayerClass;
    private Context context;
    /**
     * Caller's list, iterated once while the query is built inside the constructor, so it must not
     * be null.
     */
    private List<AreaBundleV2> bundleList;
    /**
     * Bundles named in the reply that are not already in bundleModifiedList, each with timestamp
     * 0. This list is what the success callback receives.
     */
    private List<AreaBundleV2> bundleListLoc = new ArrayList<AreaBundleV2>();
    /**
     * Caller's list, held by reference and only queried with contains; it must be non-null
     * whenever the reply carries a "bundles" array.
     */
    private List<AreaBundleV2> bundleModifiedList;
    /**
     * Filled by readJson in reply order. After a parse error it may hold the squares built before
     * the error, but it is then never passed to the listener.
     */
    private List<SquareV2Cd> squareList = new ArrayList<SquareV2Cd>();
    /**
     * Stays an empty list unless the reply has a "gangs" array, in which case CreateGangUtils
     * replaces it wholesale.
     */
    private List<GangCdV2> gangList = new ArrayList<GangCdV2>();
    /**
     * Held weakly so that this task does not keep the listener alive. Once it is collected, the
     * started, success and failure calls are dropped without notice.
     */
    private WeakReference<GetSquareFromBundleListener> listener;
    private static final String TAG = GetSquareAsyncTask.class.getSimpleName();



    /**
     * The request is sent from here, so onGetSquareFromBundleStarted runs before the constructor
     * returns, on the constructing thread. The reply path does not depend on execute() being
     * called later.
     */
    public GetSquareAsyncTask(Context context, List<AreaBundleV2> bundleList, List<AreaBundleV2> bundleModifiedList, Player mPlayerClass,String urlProdDefault, GetSquareFromBundleListener listener) {
        super();
        this.context = context;
        this.bundleList = bundleList;
        this.bundleModifiedList = bundleModifiedList;
        this.mPlayerClass = mPlayerClass;
        this.listener = new WeakReference<GetSquareFromBundleListener>(listener);
        processWithRetrofit();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.e("StartTimeOfapiCall", " 01  "+System.currentTimeMillis());
    }


    @Override
    protected Boolean doInBackground(Void... arg0) {
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);


    }

    /**
     * Builds the HTTP client and Retrofit service, turns the bundles and player data into query
     * parameters, and enqueues the call. From then on, onResponse or onFailure hands control to
     * readJson.
     */
    public void processWithRetrofit(){
        Log.e("StartTimeOfapiCall", " 21  "+System.currentTimeMillis());

        // get() can turn null at any time once the listener is collected, so it is checked before
        // the started notice.
        if((listener != null) && (listener.get() != null)) {
            listener.get().onGetSquareFromBundleStarted();
        }


        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs request and response lines, headers and bodies, which is why the
        // Authorization header must be redacted.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the player credentials out of the log output
        loggingInterceptor.redactHeader("Authorization");
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Runs for every request made by this client. header() replaces any existing value under
        // the same name rather than adding a second one.
        httpClient.addInterceptor(loggingInterceptor).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The value is the Base64 of "user:password" with NO_WRAP, so no line break ends
                // up in the header. For example, user "a" and password "b" give "a:b" and then
                // "Basic YTpi".
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Authorization","Basic "+Base64.encodeToString( (mPlayerClass.getUserName()+":"+mPlayerClass.getPassword()).getBytes(), Base64.NO_WRAP ))
                        .header("Accept-Language", Utility.getLanguage())
                        .header("User-Agent", "Apache-HttpClient/UNAVAILABLE (java 1.4)");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        httpClient.addInterceptor(loggingInterceptor);
        // The base URL comes from JSONParser, not from the constructor argument. Replies go to the
        // main thread, where Retrofit would send them by itself only on a VM it knows as Android.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(new JSONParser(context).urlProdDefault)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        // Retrofit builds the implementation from the annotations on ApiInterface, so the path and
        // parameter handling live there.
        ApiInterface apiService =
                retrofit.create(ApiInterface.class);

        // A HashMap keeps no order, so the query parameters can go out in any order. The server
        // has to match them by name.
        HashMap<String ,Object> param = new HashMap<>();
        // Each bundle adds three indexed keys. With two bundles the keys are bundles[0][0],
        // bundles[0][1], bundles[0][2] for the first bundle's latitude, longitude and timestamp,
        // then bundles[1][0] to bundles[1][2]. An empty list sends no bundle keys at all.
        int i =0;
        for(AreaBundleV2 mBundles : bundleList) {
            param.put("bundles["+i+"][0]",mBundles.latitude);
            param.put("bundles["+i+"][1]",mBundles.longitude);
            param.put("bundles["+i+"][2]",mBundles.timestamp);
            i++;
        }

        // The position is scaled to millionths of a degree and sent as a double string. For
        // example, 0.5 becomes "500000.0". A value whose magnitude reaches 10^7 prints in E
        // notation, so 12.5 becomes "1.25E7".
        param.put("playerLat",String.valueOf(mPlayerClass.getLatPos() * 1E+6));
        param.put("playerLong",String.valueOf(mPlayerClass.getLongPos() * 1E+6));
        // The token is built anew for each call and carries the current time in seconds.
        param.put("cdtoken",rsaToken(String.valueOf(mPlayerClass.getIdUser()), mPlayerClass.getApkSignature()));

        // enqueue returns at once; OkHttp runs the call on its own threads, and exactly one of the
        // two callbacks below follows.
        Call<JsonObject> call = apiService.getSquareData(param);
        // The callback executor delivers these callbacks on the main thread, so readJson parses the
        // reply there.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                // A non-2xx reply leaves body() null. Gson then writes "null", the JSONObject
                // constructor rejects it, and the exception is printed. In that case the
                // listener is told that the fetch failed.
                Log.e("Log.e"," jj  "+String.valueOf(response.body()));

                // Gson's JsonObject is written out to text and read back as an org.json
                // JSONObject, because readJson walks the reply through the org.json API.
                JSONObject object = null;
                try{
                    Gson gson = new Gson();
                    String str = gson.toJson(response.body());
                    object = new JSONObject(str);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Called with null when conversion failed, which sends the listener to the failure
                // path.
                readJson(object);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached on network errors, timeouts or a body Gson cannot convert. Each of these
                // is reported to the listener as a failure through readJson(null).
                Log.e("Onfailure","l ");
                t.printStackTrace();
                readJson(null);
            }
        });
    }

    /**
     * Joins the user id, the signature and the epoch time in whole seconds with
     * JSonConstants.separator, then returns what RSA.encrypt makes of that text. Integer division
     * truncates the milliseconds, so 12345678 ms becomes "12345".
     */
    private String rsaToken(String id_user, String localSignature) {

        String plainToken = id_user + JSonConstants.separator +
                localSignature + JSonConstants.separator +
                Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

        String codedToken = RSA.encrypt(plainToken);
        return codedToken;
    }


    /**
     * Retrofit service. The relative path resolves against the base URL set in
     * processWithRetrofit, every QueryMap entry becomes a query parameter through its string form,
     * and the body is converted to a Gson JsonObject.
     */
    public interface ApiInterface{

        @GET("squares/diffInfoNew_v2")
        Call<JsonObject> getSquareData(
                @QueryMap Map<String, Object> requestBody
        );
    }


    /**
     * Bean whose fields carry the same four names as the query built in processWithRetrofit, with
     * bundles as rows of strings. Being a non-static inner class, each instance needs an enclosing
     * GetSquareAsyncTask.
     */
    public class SquareRequestModel {

        public String[][] getBundles() {
            return bundles;
        }

        public void setBundles(String[][] bundles) {
            this.bundles = bundles;
        }

        String[][] bundles;

        public String getCdtoken() {
            return cdtoken;
        }

        public void setCdtoken(String cdtoken) {
            this.cdtoken = cdtoken;
        }

        String cdtoken;

        public String getPlayerLong() {
            return playerLong;
        }

        public void setPlayerLong(String playerLong) {
            this.playerLong = playerLong;
        }

        String playerLong;

        public String getPlayerLat() {
            return playerLat;
        }

        public void setPlayerLat(String playerLat) {
            this.playerLat = playerLat;
        }

        String playerLat;
    }


    /**
     * Walks the reply into squares, bundles and gangs, then calls exactly one listener method,
     * provided the listener is still reachable. Any exception in the walk, such as a missing
     * required key or a wrong type, aborts the whole parse and leads to the failure call.
     */
    public void readJson(JSONObject object) {
        boolean result = false;
        if (object != null) {
            try {
                Log.e("StartTimeOfapiCall", " 2  "+System.currentTimeMillis());
                // "response" and its "squares" array are required. If either is missing, a
                // JSONException jumps to the catch and the result stays false.
                JSONObject jsonObject = object.getJSONObject("response");
                JSONArray jsonArray = jsonObject.getJSONArray("squares");
                if (jsonObject.has("gangs"))
                    gangList = CreateGangUtils.GetGangFromJsonArray(jsonObject.getJSONArray("gangs"), context);
                if (jsonObject.has("bundles")) {
                    JSONArray array = jsonObject.getJSONArray("bundles");
                    for (int i = 0; i < array.length(); i++) {
                        // Entries lacking "lat" or "long" are skipped rather than failing the
                        // parse.
                        if (!array.getJSONObject(i).has("lat") || !array.getJSONObject(i).has("long"))
                            continue;
                        // A bundle from the reply gets timestamp 0; contains below relies on
                        // AreaBundleV2's equals to decide whether it matches a bundle in the
                        // modified list.
                        AreaBundleV2 currentBundle = new AreaBundleV2(
                                array.getJSONObject(i).getLong("lat"),
                                array.getJSONObject(i).getLong("long"),
                                0);
                        // Holds the task's monitor so the contains check and the add happen as one
                        // step for any code that also locks this task.
                        synchronized (this) {
                            if (!bundleModifiedList.contains(currentBundle))
                                bundleListLoc.add(currentBundle);
                        }
                    }
                }

                for (int i = 0; i < jsonArray.length(); i++) {


                    // creating the object square
                    JSONObject square;
                    // A squares entry is either a wrapper with the square under "square" or the
                    // square itself. The keys read later from jsonArray.getJSONObject(i) come from
                    // the outer entry in both cases.
                    if (jsonArray.getJSONObject(i).has("square")) {
                        square = jsonArray.getJSONObject(i).getJSONObject("square");
                    } else {
                        square = jsonArray.getJSONObject(i);
                    }
                    // coordlat, coordlong, powerpoints and gang.id are required. Coordinates are
                    // integer millionths of a degree.
                    int lat = square.getInt("coordlat");
                    int _long = square.getInt("coordlong");

                    // Dividing by 1E+6 gives degrees, so 48856600 becomes 48.8566.
                    GeoPointV2 gp = new GeoPointV2(lat / 1E+6, _long / 1E+6);
                    // -1 stands for a reply without "nbmen".
                    int nbMenInit = -1;
                    if (square.has("nbmen")) {
                        nbMenInit = square.getInt("nbmen");
                    }
                    int powerPoints = square.getInt("powerpoints");
                    SquareV2Cd.ralliementEnum rallie = SquareV2Cd.ralliementEnum.rallieFalse;
                    // rallieTrue is chosen only when "isralliable" is present and false. When the
                    // key is missing or true, rallie stays rallieFalse.
                    if (square.has("isralliable") && !square.getBoolean("isralliable")) {
                        rallie = SquareV2Cd.ralliementEnum.rallieTrue;
                    }
                    // A missing ishq means not an HQ, while a missing ishqvisible means visible.
                    Boolean isHq = false;
                    if (square.has("ishq")) {
                        isHq = square.getBoolean("ishq");
                    }
                    Boolean isHqVisible = true;
                    if (square.has("ishqvisible")) {
                        isHqVisible = square.getBoolean("ishqvisible");
                    }

                    int gang_id = square.getJSONObject("gang").getInt("id");
                    boolean gangPointsCollected = false;

                    String squareName = "";
                    if (square.has("name")) {
                        squareName = square.getString("name");
                    }
                    ArrayList<ActionMissionCd> actionMissions = new ArrayList<ActionMissionCd>();
                    // Each mission needs "missionid"; without it the whole parse fails. The begin
                    // and end dates stay null when absent.
                    if (square.has("actionmissions")) {
                        JSONArray missionsJSON = square.getJSONArray("actionmissions");
                        for (int j = 0; j < missionsJSON.length(); j++) {
                            JSONObject mObj = missionsJSON.getJSONObject(j);
                            if (mObj != null) {
                                int missionId = mObj.getInt("missionid");
                                String debut = null;
                                if (mObj.has("datebegin"))
                                    debut = mObj.getString("datebegin");
                                String fin = null;
                                if (mObj.has("dateend"))
                                    fin = mObj.getString("dateend");
                                int interval = 0;
                                if (mObj.has("interval"))
                                    interval = mObj.getInt("interval");
                                // A negative interval is clamped, so -5 becomes 0.
                                if (interval < 0) {
                                    interval = 0;
                                }

                                // Missions receive the square's raw integer coordinates in
                                // millionths of a degree, not the degrees held by gp.
                                ActionMissionCd newMission = new ActionMissionCd(missionId, debut, fin, interval, lat, _long);
                                actionMissions.add(newMission);
                            }
                        }
                        if (missionsJSON.length() == 0) {
                            Log.v(TAG, "Empty Action Missions");
                        }
                    }

                    ArrayList<GangBatimentCd> buildings = new ArrayList<>();

                    // When the outer entry has a buildings array, it wins and the square's own
                    // array is ignored. These buildings use the short constructor with id, type,
                    // gang, level, active, destroy and active count only.
                    if (jsonArray.getJSONObject(i).has("buildings")) {
                        Log.e("SquareObjectInDiffNewI", "Sqauere  " + square);
                        JSONArray buildingsJson = jsonArray.getJSONObject(i).getJSONArray("buildings");
                        for (int j = 0; j < buildingsJson.length(); j++) {
                            // for each gang_building in the list
                            JSONObject buildingObj = buildingsJson.getJSONObject(j);
                            int id = buildingObj.getInt("id");
                            String type = buildingObj.getString("type");
                            JSONObject gangObj = buildingObj.getJSONObject("gang");
                            int gang = gangObj.getInt("id");
                            int level = 0;
                            if (buildingObj.has("level"))
                                level = buildingObj.getInt("level");
                            boolean isActive = buildingObj.getBoolean("isactive");
                            boolean destroy = buildingObj.getBoolean("destroy");
                            String isAC = buildingObj.has("isactivecount") ? buildingObj.getString("isactivecount") : "0";
                            GangBatimentCd gb = new GangBatimentCd(id, type, gang, level, isActive, destroy, isAC);
                            buildings.add(gb);
                        }
                    }
                    // detailed building info, completed with the level-up investment from the constants
                    else if (square.has("buildings")) {
                        Log.e("SquareObjectInDiffNew", "Sqauere  " + square);
                        JSONArray buildingsJson = square.getJSONArray("buildings");
                        for (int j = 0; j < buildingsJson.length(); j++) {
                            // for each gang_building in the list
                            JSONObject buildingObj = buildingsJson.getJSONObject(j);
                            int id = buildingObj.getInt("id");
                            String type = buildingObj.getString("type");
                            JSONObject gangObj = buildingObj.getJSONObject("gang");
                            int gang = gangObj.getInt("id");
                            int level = 0;
                            if (buildingObj.has("level"))
                                level = buildingObj.getInt("level");
                            int CurrentInv = 0;
                            int LevelUp = 0;
                            // Investment thresholds come from ConstantsManager. "bank" and
                            // "mansion" use "buildingLevelUp" plus the level, and any other type
                            // uses "casinoLevelUp" plus the level. For example, type "casino" at
                            // level 2 reads "casinoLevelUp2". A value that is not an integer
                            // throws NumberFormatException and fails the whole parse.
                            switch (type) {
                                case "bank":
                                    LevelUp = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + level, "invest"));
                                    CurrentInv = LevelUp;
                                    break;
                                default:
                                    LevelUp = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + level, "invest"));
                                    CurrentInv = LevelUp;
                                    break;
                                case "mansion":
                                    LevelUp = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + level, "invest"));
                                    CurrentInv = LevelUp;
                                    break;
                            }
                            // Without "currentinvest", the current investment equals the level-up
                            // threshold.
                            if (buildingObj.has("currentinvest"))
                                CurrentInv = buildingObj.getInt("currentinvest");
                            boolean isActive = buildingObj.getBoolean("isactive");
                            boolean destroy = buildingObj.getBoolean("destroy");
                            boolean isbankplaced = false;
                            if (buildingObj.has("isbankplaced"))
                                isbankplaced = buildingObj.getBoolean("isbankplaced");
                            long coordLat = 0;
                            long coordLong = 0;
                            // Building coordinates are taken only when both keys are present;
                            // otherwise both stay 0.
                            if (buildingObj.has("coordlong") && buildingObj.has("coordlat")) {
                                coordLat = buildingObj.getLong("coordlat");
                                coordLong = buildingObj.getLong("coordlong");
                            }
                            String hiddenStartDate = "";
                            String hiddenEndDate = "";
                            if (buildingObj.has("hiddenstartdate"))
                                hiddenStartDate = buildingObj.getString("hiddenstartdate");
                            if (buildingObj.has("hiddenenddate"))
                                hiddenEndDate = buildingObj.getString("hiddenenddate");
                            // "isactivecount" is kept as a string and defaults to "0".
                            String isAC = buildingObj.has("isactivecount") ? buildingObj.getString("isactivecount") : "0";
                            GangBatimentCd gb = new GangBatimentCd(id, type, gang, level, isActive, destroy, isbankplaced, CurrentInv, LevelUp, coordLat, coordLong, hiddenStartDate, hiddenEndDate, isAC);
                            buildings.add(gb);
                        }
                    }


                    // These three flags come from the outer squares entry, not from the square
                    // object, and default to false.
                    boolean stuckPlayerSquare = false;
                    if (jsonArray.getJSONObject(i).has("gangPointsCollected"))
                        gangPointsCollected = jsonArray.getJSONObject(i).getBoolean("gangPointsCollected");
                    if (jsonArray.getJSONObject(i).has("stuckPlayerSquare"))
                        stuckPlayerSquare = jsonArray.getJSONObject(i).getBoolean("stuckPlayerSquare");
                    boolean isVirusAttackPossible = false;
                    if(jsonArray.getJSONObject(i).has("isVirusAttackPossible"))
                        isVirusAttackPossible = jsonArray.getJSONObject(i).getBoolean("isVirusAttackPossible");
                    // The fourth argument is always true for squares built from this reply.
                    SquareV2Cd squareTmp = new SquareV2Cd(gp, powerPoints,
                            isHq, true, rallie, nbMenInit, gang_id, squareName, gangPointsCollected, stuckPlayerSquare, isVirusAttackPossible);
                    squareTmp.setHqVisible(isHqVisible);
                    squareTmp.setActionMissions(actionMissions);
                    squareTmp.setBuildings(buildings);
                    if (square.has("id"))
                        squareTmp.setSquareId(square.getInt("id"));
                    squareList.add(squareTmp);
                }

                // Reached only when every square, bundle and gang parsed without an exception.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If the listener has been collected, the parsed lists are dropped and no callback runs.
        GetSquareFromBundleListener callback = listener.get();
        if (callback == null) {
            return;
        }
        if (result) {
            // Passes the field lists themselves, so the listener receives the same objects this
            // task filled.
            callback.onGetSquareFromBundleSucced(bundleListLoc, squareList, gangList);
        } else {
            callback.onGetSquareFromBundleFailed();
        }
    }



    /**
     * Blocking version of the request and parse. It has no cdtoken parameter, sends the request
     * through JSONParser.makeHttpRequest with a name-value list, and returns true or false instead
     * of calling the listener. Because it waits for the network, it must run off the main thread.
     */
    private Boolean processCommand() {


        try {
            List<org.apache.http.NameValuePair> nameValue = new ArrayList<>();
            int i =0;
            Log.e("BundleListSize"," j "+bundleList.size());
            for(AreaBundleV2 mBundles : bundleList) {
                // The same indexed bundle keys as in processWithRetrofit, with each value turned
                // into a string by concatenation.
                nameValue.add(new BasicNameValuePair("bundles[" + i + "][0]", mBundles.latitude+""));
                nameValue.add(new BasicNameValuePair("bundles[" + i + "][1]", mBundles.longitude+""));
                nameValue.add(new BasicNameValuePair("bundles[" + i + "][2]", mBundles.timestamp+""));
                i++;
            }

            nameValue.add(new BasicNameValuePair("playerLat", String.valueOf(mPlayerClass.getLatPos() * 1E+6)));
            nameValue.add(new BasicNameValuePair("playerLong", String.valueOf(mPlayerClass.getLongPos() * 1E+6)));

            // get the response in json format
            JSONParser jParser = new JSONParser(context);
            // A null return from JSONParser is taken as failure in the else branch below.
            JSONObject object = jParser.makeHttpRequest("GET", nameValue, "squares/diffInfoNew_v2");
            Log.v("Appel", "appel diffinfo");
            if (object != null) {
                try {
                    Log.e("StartTimeOfapiCall", " 2  "+System.currentTimeMillis());
                    JSONObject jsonObject = object.getJSONObject("response");
                    JSONArray jsonArray = jsonObject.getJSONArray("squares");
                    if (jsonObject.has("gangs"))
                        gangList = CreateGangUtils.GetGangFromJsonArray(jsonObject.getJSONArray("gangs"), context);
                    if (jsonObject.has("bundles")) {
                        JSONArray array = jsonObject.getJSONArray("bundles");
                        // The counter i from the parameter loop is reused here, after being reset
                        // to 0.
                        for (i = 0; i < array.length(); i++) {
                            if (!array.getJSONObject(i).has("lat") || !array.getJSONObject(i).has("long"))
                                continue;
                            AreaBundleV2 currentBundle = new AreaBundleV2(
                                    array.getJSONObject(i).getLong("lat"),
                                    array.getJSONObject(i).getLong("long"),
                                    0);
                            // Same check-and-add under the task's monitor as in readJson, so it
                            // keeps the same rule for bundleListLoc.
                            synchronized (this) {
                                if (!bundleModifiedList.contains(currentBundle))
                                    bundleListLoc.add(currentBundle);
                            }
                        }
                    }

                    // The square, mission and building parsing below follows readJson key for key,
                    // with the same defaults and required fields.
                    for (i = 0; i < jsonArray.length(); i++) {


                        // creating the object square
                        JSONObject square;
                        if (jsonArray.getJSONObject(i).has("square")) {
                            square = jsonArray.getJSONObject(i).getJSONObject("square");
                        } else {
                            square = jsonArray.getJSONObject(i);
                        }
                        int lat = square.getInt("coordlat");
                        int _long = square.getInt("coordlong");

                        GeoPointV2 gp = new GeoPointV2(lat / 1E+6, _long / 1E+6);
                        int nbMenInit = -1;
                        if (square.has("nbmen")) {
                            nbMenInit = square.getInt("nbmen");
                        }
                        int powerPoints = square.getInt("powerpoints");
                        SquareV2Cd.ralliementEnum rallie = SquareV2Cd.ralliementEnum.rallieFalse;
                        if (square.has("isralliable") && !square.getBoolean("isralliable")) {
                            rallie = SquareV2Cd.ralliementEnum.rallieTrue;
                        }
                        Boolean isHq = false;
                        if (square.has("ishq")) {
                            isHq = square.getBoolean("ishq");
                        }
                        Boolean isHqVisible = true;
                        if (square.has("ishqvisible")) {
                            isHqVisible = square.getBoolean("ishqvisible");
                        }

                        int gang_id = square.getJSONObject("gang").getInt("id");
                        boolean gangPointsCollected = false;

                        String squareName = "";
                        if (square.has("name")) {
                            squareName = square.getString("name");
                        }
                        ArrayList<ActionMissionCd> actionMissions = new ArrayList<ActionMissionCd>();
                        if (square.has("actionmissions")) {
                            JSONArray missionsJSON = square.getJSONArray("actionmissions");
                            for (int j = 0; j < missionsJSON.length(); j++) {
                                JSONObject mObj = missionsJSON.getJSONObject(j);
                                if (mObj != null) {
                                    int missionId = mObj.getInt("missionid");
                                    String debut = null;
                                    if (mObj.has("datebegin"))
                                        debut = mObj.getString("datebegin");
                                    String fin = null;
                                    if (mObj.has("dateend"))
                                        fin = mObj.getString("dateend");
                                    int interval = 0;
                                    if (mObj.has("interval"))
                                        interval = mObj.getInt("interval");
                                    if (interval < 0) {
                                        interval = 0;
                                    }

                                    ActionMissionCd newMission = new ActionMissionCd(missionId, debut, fin, interval, lat, _long);
                                    actionMissions.add(newMission);
                                }
                            }
                            if (missionsJSON.length() == 0) {
                                Log.v(TAG, "Empty Action Missions");
                            }
                        }

                        ArrayList<GangBatimentCd> buildings = new ArrayList<>();

                        if (jsonArray.getJSONObject(i).has("buildings")) {
                            Log.e("SquareObjectInDiffNewI", "Sqauere  " + square);
                            JSONArray buildingsJson = jsonArray.getJSONObject(i).getJSONArray("buildings");
                            for (int j = 0; j < buildingsJson.length(); j++) {
                                // for each gang_building in the list
                                JSONObject buildingObj = buildingsJson.getJSONObject(j);
                                int id = buildingObj.getInt("id");
                                String type = buildingObj.getString("type");
                                JSONObject gangObj = buildingObj.getJSONObject("gang");
                                int gang = gangObj.getInt("id");
                                int level = 0;
                                if (buildingObj.has("level"))
                                    level = buildingObj.getInt("level");
                                boolean isActive = buildingObj.getBoolean("isactive");
                                boolean destroy = buildingObj.getBoolean("destroy");
                                String isAC = buildingObj.has("isactivecount") ? buildingObj.getString("isactivecount") : "0";
                                GangBatimentCd gb = new GangBatimentCd(id, type, gang, level, isActive, destroy, isAC);
                                buildings.add(gb);
                            }
                        }
                        // detailed building info, completed with the level-up investment from the constants
                        else if (square.has("buildings")) {
                            Log.e("SquareObjectInDiffNew", "Sqauere  " + square);
                            JSONArray buildingsJson = square.getJSONArray("buildings");
                            for (int j = 0; j < buildingsJson.length(); j++) {
                                // for each gang_building in the list
                                JSONObject buildingObj = buildingsJson.getJSONObject(j);
                                int id = buildingObj.getInt("id");
                                String type = buildingObj.getString("type");
                                JSONObject gangObj = buildingObj.getJSONObject("gang");
                                int gang = gangObj.getInt("id");
                                int level = 0;
                                if (buildingObj.has("level"))
                                    level = buildingObj.getInt("level");
                                int CurrentInv = 0;
                                int LevelUp = 0;
                                // Chooses the constants key the same way as readJson: bank and
                                // mansion share the building table, and every other type uses the
                                // casino table.
                                switch (type) {
                                    case "bank":
                                        LevelUp = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + level, "invest"));
                                        CurrentInv = LevelUp;
                                        break;
                                    default:
                                        LevelUp = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + level, "invest"));
                                        CurrentInv = LevelUp;
                                        break;
                                    case "mansion":
                                        LevelUp = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + level, "invest"));
                                        CurrentInv = LevelUp;
                                        break;
                                }
                                if (buildingObj.has("currentinvest"))
                                    CurrentInv = buildingObj.getInt("currentinvest");
                                boolean isActive = buildingObj.getBoolean("isactive");
                                boolean destroy = buildingObj.getBoolean("destroy");
                                boolean isbankplaced = false;
                                if (buildingObj.has("isbankplaced"))
                                    isbankplaced = buildingObj.getBoolean("isbankplaced");
                                long coordLat = 0;
                                long coordLong = 0;
                                if (buildingObj.has("coordlong") && buildingObj.has("coordlat")) {
                                    coordLat = buildingObj.getLong("coordlat");
                                    coordLong = buildingObj.getLong("coordlong");
                                }
                                String hiddenStartDate = "";
                                String hiddenEndDate = "";
                                if (buildingObj.has("hiddenstartdate"))
                                    hiddenStartDate = buildingObj.getString("hiddenstartdate");
                                if (buildingObj.has("hiddenenddate"))
                                    hiddenEndDate = buildingObj.getString("hiddenenddate");
                                String isAC = buildingObj.has("isactivecount") ? buildingObj.getString("isactivecount") : "0";
                                GangBatimentCd gb = new GangBatimentCd(id, type, gang, level, isActive, destroy, isbankplaced, CurrentInv, LevelUp, coordLat, coordLong, hiddenStartDate, hiddenEndDate, isAC);
                                buildings.add(gb);
                            }
                        }


                        boolean stuckPlayerSquare = false;
                        if (jsonArray.getJSONObject(i).has("gangPointsCollected"))
                            gangPointsCollected = jsonArray.getJSONObject(i).getBoolean("gangPointsCollected");
                        if (jsonArray.getJSONObject(i).has("stuckPlayerSquare"))
                            stuckPlayerSquare = jsonArray.getJSONObject(i).getBoolean("stuckPlayerSquare");
                        boolean isVirusAttackPossible = false;
                        if(jsonArray.getJSONObject(i).has("isVirusAttackPossible"))
                            isVirusAttackPossible = jsonArray.getJSONObject(i).getBoolean("isVirusAttackPossible");
                        SquareV2Cd squareTmp = new SquareV2Cd(gp, powerPoints,
                                isHq, true, rallie, nbMenInit, gang_id, squareName, gangPointsCollected, stuckPlayerSquare, isVirusAttackPossible);
                        squareTmp.setHqVisible(isHqVisible);
                        squareTmp.setActionMissions(actionMissions);
                        squareTmp.setBuildings(buildings);

                        if (square.has("id")) {
                            squareTmp.setSquareId(square.getInt("id"));
                        }

                        squareList.add(squareTmp);
                    }

                } catch (Exception e) {
                    // A parse error returns false. Squares already added stay in squareList.
                    e.printStackTrace();
                    return Boolean.valueOf(false);
                }
                return Boolean.valueOf(true);
            } else return Boolean.valueOf(false); // the object is null

        } catch (Exception exception) {
            // Catches errors raised before parsing, such as a null bundleList or an exception from
            // the request itself.
            exception.printStackTrace();
        }

        return Boolean.valueOf(false);
    }

    /**
     * A custom Listener used to handle the different messages
     * received by {@link GetSquareAsyncTask}
     */
    public interface GetSquareFromBundleListener {

        /**
         * Called on the main thread with the bundles not already in the modified list, the parsed
         * squares and the gangs, which may be an empty list.
         */
        void onGetSquareFromBundleSucced(List<AreaBundleV2> mBundleListLoc, List<SquareV2Cd> squareList, List<GangCdV2> gangList);

        /**
         * Called on the main thread after a network failure, a reply that did not convert, or any
         * parse error.
         */
        void onGetSquareFromBundleFailed();

        /**
         * Called from the constructor before the request is enqueued, so it is always the first of
         * the three calls.
         */
        void onGetSquareFromBundleStarted();
    }
}
