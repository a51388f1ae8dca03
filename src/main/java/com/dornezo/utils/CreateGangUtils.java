/*
 * Turns a JSON array of gang objects into GangCdV2 instances and stores them through the SquareSQL
 * singleton's addManyGang. Each element must carry color, bordercolor, id, tag, name and icon. The
 * icon id is also resolved to an ImageBundle through the Data singleton. Both methods build the
 * whole list before storing, so a missing required key throws JSONException and nothing is stored.
 */
package com.dornezo.utils;

import android.content.Context;

import com.dornezo.Data;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateGangUtils {

/**
 * Stores the parsed gangs without returning them, and unlike GetGangFromJsonArray it does not read
 * points.
 */
public static void CreateGangFromJsonArray(JSONArray iJsonArray, Context iCtx) throws JSONException {
		
		// Fill table_gangs
		SquareSQL grSql=SquareSQL.getInstance();
		List<GangCdV2> gangs = new ArrayList<GangCdV2>();
		for (int i = 0; i < iJsonArray.length(); i++) {
			int idIcon=iJsonArray.getJSONObject(i).getInt("icon");
			ImageBundle iData = Data.getInstance().getImageBundleById(idIcon);
			
			GangCdV2 gang=new GangCdV2(iJsonArray.getJSONObject(i).getString("color"),
					iJsonArray.getJSONObject(i).getString("bordercolor"),
					iJsonArray.getJSONObject(i).getInt("id"),
					iJsonArray.getJSONObject(i).getString("tag"),
					iJsonArray.getJSONObject(i).getString("name"),iData,idIcon);
			// Level defaults to -1 when the element has no level key, so an absent level is stored
			// rather than failing.
			int iLevel=-1;
			if(iJsonArray.getJSONObject(i).has("level"))
				iLevel=iJsonArray.getJSONObject(i).getInt("level");
			gang.setLevel(iLevel);
			gangs.add(gang);
		}
		grSql.addManyGang(iCtx,gangs);
	}
	
	/**
	 * Same parsing as CreateGangFromJsonArray, but points is required here and the stored list is
	 * also returned.
	 */
	public static List<GangCdV2> GetGangFromJsonArray(JSONArray iJsonArray, Context iCtx) throws JSONException {
		
		// Fill table_gangs
		List<GangCdV2> gangs = new ArrayList<GangCdV2>();
		for (int i = 0; i < iJsonArray.length(); i++) {
			int idIcon=iJsonArray.getJSONObject(i).getInt("icon");
			ImageBundle iData = Data.getInstance().getImageBundleById(idIcon);
			
			GangCdV2 gang=new GangCdV2(iJsonArray.getJSONObject(i).getString("color"),
					iJsonArray.getJSONObject(i).getString("bordercolor"),
					iJsonArray.getJSONObject(i).getInt("id"),
					iJsonArray.getJSONObject(i).getString("tag"),
					iJsonArray.getJSONObject(i).getString("name"),iData,idIcon);
			gang.setPoints(iJsonArray.getJSONObject(i).getInt("points"));
			int iLevel=-1;
			if(iJsonArray.getJSONObject(i).has("level"))
				iLevel=iJsonArray.getJSONObject(i).getInt("level");
			gang.setLevel(iLevel);
			gangs.add(gang);
		}
		SquareSQL grSql=SquareSQL.getInstance();
		grSql.addManyGang(iCtx,gangs);
		return gangs;
	}

}
