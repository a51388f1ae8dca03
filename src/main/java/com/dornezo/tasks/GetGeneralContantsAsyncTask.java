/*
 * Downloads the game's general constants from the server and copies them, as string-to-string
 * maps, into the ConstantsManager singleton under fixed keys. doInBackground sends a GET with no
 * parameters and then runs each section helper in a fixed order. That order is the level-up
 * tables, the general building values, the five speed-up packs and, last, the special delivery
 * pack. Each helper reads its section and calls addHashMapToMapping. A missing key throws
 * JSONException, which stops the sequence and makes the result false, while the maps stored by
 * earlier helpers stay in ConstantsManager. onPostExecute reports success or failure to a listener
 * held through a WeakReference.
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornezo.ConstantsManager;
import com.dornezo.JSONParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGeneralContantsAsyncTask extends AsyncTask<String, String, Boolean>
{
    /**
     * Set to the endpoint path inside doInBackground.
     */
    private String json_url = "";
    private Context context = null;

    public interface GetGeneralContantsInterface
    {
        public void onGetConstants();
        public void onGetConstantsFailed();
    }

    private WeakReference<GetGeneralContantsInterface> listener = null ;

    public GetGeneralContantsAsyncTask(Context context,GetGeneralContantsInterface ggci)
    {
        this.context = context;
        listener = new WeakReference<GetGeneralContantsInterface>(ggci);
    }

    @Override
    protected Boolean doInBackground(String... args)
    {
        // Stays false unless every helper below finished without throwing.
        boolean results = false;

        // building parameters
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONParser jsonParser = new JSONParser(context);

        json_url = "general/getConstantsArray";

        // The constants request sends no parameters, so the list stays empty.
        JSONObject json = jsonParser.makeHttpRequest("GET", params, json_url);

        if (json != null)
        {
            try
            {
                Log.v("GetGeneralContantsAsync", json.toString(1)); // display the json file

                JSONObject response = json.getJSONObject("response");
                if(response != null)
                {
                    // The order matters only on failure: a helper that throws leaves the earlier
                    // sections stored and the later ones missing.
                    infoLevelUpBuilding(response);
                    infoLevelUpCasino(response);
                    infoLevelUpBank(response);
                    generalBuildingConstruct(response);

                    // The speed-up packs sit under keys "0", "1", "2", "3" and "24" of this
                    // object, and each helper below reads one of them.
                    JSONObject buildingSpeedUpPack = response.getJSONObject("buildingSpeedUpPack");
                    getBuldingSpeedUp(buildingSpeedUpPack);
                    getBankBuildingSpeedUp(buildingSpeedUpPack);
                    GANG_BUILDING_SPEED_UP_PACK_REFILL_INVEST_CASINO(buildingSpeedUpPack);
                    GANG_BUILDING_SPEED_UP_PACK_1_HOUR(buildingSpeedUpPack);
                    GANG_BUILDING_SPEED_UP_PACK_24_HOUR(buildingSpeedUpPack);

                    // Unlike the packs, specialDelivery is read from the top-level response, not
                    // from buildingSpeedUpPack.
                    GANG_BUILDING_SPECIAL_DELIVERY(response);

                    // Reached only when all sections parsed, which is what makes onGetConstants
                    // fire.
                    results = true;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Stores only the id and the ingot count of the special delivery, under the key
     * "specialDelivery".
     */
    private void GANG_BUILDING_SPECIAL_DELIVERY(JSONObject response) throws JSONException
    {
        JSONObject ingotPackObject = response.getJSONObject("specialDelivery");

        HashMap<String, String> packSpecialDelivery = new HashMap<String, String>();
        //id, nblingots
        packSpecialDelivery.put("id", ingotPackObject.getString("id"));
        packSpecialDelivery.put("nblingots", ingotPackObject.getString("nblingots")); //ingot number

        ConstantsManager.getInstance().addHashMapToMapping("specialDelivery", packSpecialDelivery);
    }

    /**
     * Receives the buildingSpeedUpPack object despite the parameter name, and stores its child
     * "24" under "buildingSpeedUpPack24".
     */
    private void GANG_BUILDING_SPEED_UP_PACK_24_HOUR(JSONObject response) throws JSONException
    {
        JSONObject ingotPackObject = response.getJSONObject("24");

        HashMap<String, String> packSpeedUp24 = new HashMap<String, String>();
        //id, name,time,nblingots
        packSpeedUp24.put("id", ingotPackObject.getString("id"));
        packSpeedUp24.put("time", ingotPackObject.getString("time"));
        packSpeedUp24.put("name", ingotPackObject.getString("name"));
        packSpeedUp24.put("nblingots", ingotPackObject.getString("nblingots")); //ingot number

        ConstantsManager.getInstance().addHashMapToMapping("buildingSpeedUpPack24", packSpeedUp24);
    }

    /**
     * Reads child "1" of the pack object and stores it under "buildingSpeedUpPack1".
     */
    private void GANG_BUILDING_SPEED_UP_PACK_1_HOUR(JSONObject response) throws JSONException
    {
        JSONObject ingotPackObject = response.getJSONObject("1");

        HashMap<String, String> packSpeedUp1 = new HashMap<String, String>();
        //id, name,time,nblingots
        packSpeedUp1.put("id", ingotPackObject.getString("id"));
        packSpeedUp1.put("time", ingotPackObject.getString("time"));
        packSpeedUp1.put("name", ingotPackObject.getString("name"));
        packSpeedUp1.put("nblingots", ingotPackObject.getString("nblingots")); //ingot number

        ConstantsManager.getInstance().addHashMapToMapping("buildingSpeedUpPack1", packSpeedUp1);
    }

    /**
     * Reads child "0" of the pack object and stores it under "buildingSpeedUpPack0" with id, time,
     * name and nblingots.
     */
    private void getBuldingSpeedUp(JSONObject buildingSpeedUpPack) throws JSONException {
        JSONObject ingotPackObject = buildingSpeedUpPack.getJSONObject("0");

        HashMap<String, String> packSpeedUp0 = new HashMap<String, String>();
        //id, name,time,nblingots
        packSpeedUp0.put("id", ingotPackObject.getString("id"));
        packSpeedUp0.put("time", ingotPackObject.getString("time"));
        packSpeedUp0.put("name", ingotPackObject.getString("name"));
        packSpeedUp0.put("nblingots", ingotPackObject.getString("nblingots")); //ingot number

        ConstantsManager.getInstance().addHashMapToMapping("buildingSpeedUpPack0", packSpeedUp0);
    }

    /**
     * Reads child "3" of the pack object and stores it under "buildingSpeedUpPack3".
     */
    private void getBankBuildingSpeedUp(JSONObject buildingSpeedUpPack) throws JSONException {
        JSONObject ingotPackObject = buildingSpeedUpPack.getJSONObject("3");

        HashMap<String, String> packSpeedUp3 = new HashMap<String, String>();
        //id, name,time,nblingots
        packSpeedUp3.put("id", ingotPackObject.getString("id"));
        packSpeedUp3.put("time", ingotPackObject.getString("time"));
        packSpeedUp3.put("name", ingotPackObject.getString("name"));
        packSpeedUp3.put("nblingots", ingotPackObject.getString("nblingots")); //ingot number

        ConstantsManager.getInstance().addHashMapToMapping("buildingSpeedUpPack3", packSpeedUp3);
    }

    /**
     * Reads child "2" of the pack object and stores it under "buildingSpeedUpPack2".
     */
    private void GANG_BUILDING_SPEED_UP_PACK_REFILL_INVEST_CASINO(JSONObject buildingSpeedUpPack) throws JSONException {
        JSONObject ingotPackObject = buildingSpeedUpPack.getJSONObject("2");

        HashMap<String, String> packSpeedUp2 = new HashMap<String, String>();
        //id, name,time,nblingots
        packSpeedUp2.put("id", ingotPackObject.getString("id"));
        packSpeedUp2.put("time", ingotPackObject.getString("time"));
        packSpeedUp2.put("name", ingotPackObject.getString("name"));
        packSpeedUp2.put("nblingots", ingotPackObject.getString("nblingots")); //ingot number

        ConstantsManager.getInstance().addHashMapToMapping("buildingSpeedUpPack2", packSpeedUp2);
    }

    /**
     * All five values are kept as strings, so readers of "buildingGeneralconst" must convert them
     * to numbers themselves.
     */
    private void generalBuildingConstruct(JSONObject generalbuilding) throws JSONException
    {
        JSONObject building = generalbuilding.getJSONObject("buildingGeneralconst");
        HashMap<String, String> generalsBuildingHash = new HashMap<>();
        generalsBuildingHash.put("initialLvlToBuild", building.getString("initialLvlToBuild")); // building level
        generalsBuildingHash.put("maxInvestPerDay", building.getString("maxInvestPerDay")); // max invest in the day
        generalsBuildingHash.put("minInvestToCreate", building.getString("minInvestToCreate")); // min invest to create/place a building
        generalsBuildingHash.put("minInvestToCreateBank", building.getString("minInvestToCreateBank")); // min invest to create/place a bank
        generalsBuildingHash.put("maxGangMembers", building.getString("maxGangMembers")); // max number of gang members

        ConstantsManager.getInstance().addHashMapToMapping("buildingGeneralconst", generalsBuildingHash);

    }

    /**
     * Stores one map per array entry under "casinoLevelUp" plus its zero-based index, so an array
     * of three levels gives casinoLevelUp0, casinoLevelUp1 and casinoLevelUp2.
     */
    private void infoLevelUpCasino(JSONObject levelUpCasino) throws JSONException
    {
        JSONArray jsonBuildingLvl = levelUpCasino.getJSONArray("casinoLevelUp");
        for(int i =0;i < jsonBuildingLvl.length(); i++)
        {

            HashMap<String, String> levelUpMapping = new HashMap<>();
            JSONObject jsonLvl = jsonBuildingLvl.getJSONObject(i);
            levelUpMapping.put("invest", jsonLvl.getString("invest"));
            levelUpMapping.put("ganglvl", jsonLvl.getString("ganglvl"));
            levelUpMapping.put("duration", jsonLvl.getString("duration"));
            levelUpMapping.put("troopCapacity", jsonLvl.getString("troopCapacity"));
            levelUpMapping.put("decote", jsonLvl.getString("decote"));
            // The casino's "squarevalue" is stored under "defense" so that all three level tables
            // share the same map keys.
            levelUpMapping.put("defense", jsonLvl.getString("squarevalue")); // squarevalue
            levelUpMapping.put("radius", jsonLvl.getString("radius"));
            levelUpMapping.put("bonusmember", jsonLvl.getString("bonusmember"));
            // The casino's "iph" value is stored under the shared key "pi".
            levelUpMapping.put("pi", jsonLvl.getString("iph"));

            // On ajoute chaque niveau en JSON a la map globale
            ConstantsManager.getInstance().addHashMapToMapping("casinoLevelUp"+i,levelUpMapping);
        }
    }

    /**
     * Building levels already use the shared key names, so each field is copied under its own
     * name, as "buildingLevelUp" plus the zero-based index.
     */
    private void infoLevelUpBuilding(JSONObject levelUpBuilding) throws JSONException
    {
        JSONArray jsonBuildingLvl = levelUpBuilding.getJSONArray("buildingLevelUp");
        for(int i =0;i < jsonBuildingLvl.length(); i++)
        {

            HashMap<String, String> levelUpMapping = new HashMap<>();
            JSONObject jsonLvl = jsonBuildingLvl.getJSONObject(i);
            levelUpMapping.put("invest", jsonLvl.getString("invest"));
            levelUpMapping.put("ganglvl", jsonLvl.getString("ganglvl"));
            levelUpMapping.put("duration", jsonLvl.getString("duration"));
            levelUpMapping.put("troopCapacity", jsonLvl.getString("troopCapacity"));
            levelUpMapping.put("decote", jsonLvl.getString("decote"));
            levelUpMapping.put("defense", jsonLvl.getString("defense"));
            levelUpMapping.put("radius", jsonLvl.getString("radius"));
            levelUpMapping.put("bonusmember", jsonLvl.getString("bonusmember"));
            levelUpMapping.put("pi", jsonLvl.getString("pi"));

            // On ajoute chaque niveau en JSON a la map globale
            ConstantsManager.getInstance().addHashMapToMapping("buildingLevelUp"+i,levelUpMapping);
        }
    }

    /**
     * Bank levels are stored as "bankLevelUp" plus the zero-based index, with two fields renamed
     * to match the shared keys.
     */
    private void infoLevelUpBank(JSONObject levelUpBank) throws JSONException
    {
        JSONArray jsonBuildingLvl = levelUpBank.getJSONArray("bankLevelUp");
        for(int i =0;i < jsonBuildingLvl.length(); i++)
        {

            HashMap<String, String> levelUpMapping = new HashMap<>();
            JSONObject jsonLvl = jsonBuildingLvl.getJSONObject(i);
            levelUpMapping.put("invest", jsonLvl.getString("invest"));
            levelUpMapping.put("ganglvl", jsonLvl.getString("ganglvl"));
            levelUpMapping.put("duration", jsonLvl.getString("duration"));
            levelUpMapping.put("troopCapacity", jsonLvl.getString("troopCapacity"));
            levelUpMapping.put("decote", jsonLvl.getString("decote"));
            // The bank's "squarevalue" is stored under "defense", as for the casino.
            levelUpMapping.put("defense", jsonLvl.getString("squarevalue")); // squarevalue
            levelUpMapping.put("radius", jsonLvl.getString("radius"));
            levelUpMapping.put("bonusmember", jsonLvl.getString("bonusmember"));
            // For banks the "gold" value fills the shared "pi" key.
            levelUpMapping.put("pi", jsonLvl.getString("gold"));

            // On ajoute chaque niveau en JSON a la map globale
            ConstantsManager.getInstance().addHashMapToMapping("bankLevelUp"+i,levelUpMapping);
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        // The listener may already have been collected, in which case no callback is made.
        if (listener != null && listener.get() != null)
        {
            if(success)
            {
                listener.get().onGetConstants();
            }
            else
            {
                listener.get().onGetConstantsFailed();
            }
        }

    }

}
