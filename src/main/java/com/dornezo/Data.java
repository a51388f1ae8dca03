/*
 * Keeps one shared cache, reached through getInstance, of the player's wards, gang image bundles
 * and icon bitmaps. Wards live in a single list stored under the key "wardListMap", and every add,
 * lookup, removal and dropped filter goes through it. Icons come from drawable resources found by
 * reflection on R.drawable field names. They are converted to bitmaps and kept in one
 * integer-keyed map that mission icons (1000 and up), the ingot, the dollar and gang logos all
 * share. clearAll empties ward and icon data, while clearInstance empties only the image bundles.
 */
package com.dornezo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.AreaCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.WardCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Data {

	public final static String TAG = Data.class.getSimpleName();
	public static final boolean DEBUG = true; 

	private Map<Integer, AreaCd> areasHashMap = null;
	private SparseArray<GangCdV2> gangHashMap = null;
	private Map<String, WardCd> wardHashMap=null;
	/**
	 * Holds one entry, "wardListMap", pointing at the same list object as mWardList, so a change
	 * made through either is seen through both.
	 */
	private Map<String, List<WardCd>> wardCdListMap = new HashMap<String, List<WardCd>>();
	private Map<Integer, Bitmap> iconHashMap = null;
	List<WardCd> mWardList= new ArrayList<WardCd>();

	public static int maxIncome = 0;
	public static int minIncome = 0;
	public static int maxGangMen = 0;
	public static int minGangMen = 0;
	/**
	 * Icon map keys of the ingot and dollar bitmaps, set by loadAllBitmap (9 and 10 after a full
	 * load); they stay 0 until it runs.
	 */
	public static int idIngot = 0;
	public static int idDollar = 0;

	private SparseArray<ImageBundle> imageBundles;

	private static Data instance;

	/**
	 * Constructeur
	 */
	private Data() {
		areasHashMap = new HashMap<Integer, AreaCd>();
		gangHashMap = new SparseArray<GangCdV2>();
		wardHashMap = new HashMap<String, WardCd>();
		iconHashMap = new HashMap<Integer, Bitmap>();
		imageBundles = new SparseArray<ImageBundle>();
		wardCdListMap.put("wardListMap", mWardList);
	}

	/**
	 * Singleton de la classe
	 * @return l'instance unique
	 */
	public static Data getInstance(){
		if(instance==null){
			instance = new Data();
		}
		return instance;
	}

	/**
	 * Nettoyage de la HashMap, débarrassage de la mémoire vive Il faut appeler
	 * cette fonction quand on déconnecte pour ne pas que la nouvelle connexion
	 * récupèrent les anciennes balises
	 */
	public void clearAll() {
		areasHashMap.clear();
		gangHashMap.clear();
		wardHashMap.clear();
		iconHashMap.clear();
		// getWardList returns mWardList itself, so the list is emptied in place rather than
		// replaced.
		this.getWardList().clear();
	}

	public void clearInstance() {
		imageBundles.clear();
	}

	public ImageBundle getImageBundleById(int idGang){
		if (imageBundles != null){
			Log.e("ImageBundleNotNull","hai");
		}else{
			Log.e("ImageBundleNNull","hai");
		}
		// A cached bundle is reused only when getLogoSize17 is non-null; otherwise a new
		// ImageBundle for this id replaces it on every call.
		ImageBundle imageBundle = imageBundles.get(idGang);
		if (imageBundle != null && imageBundle.getLogoSize17() != null){
			Log.e("BundleValueNotNull","hai");
			return imageBundle;
		}else{
			Log.e("BundleValueNull","hai");
			imageBundle = new ImageBundle(idGang);
			imageBundles.put(idGang, imageBundle);
			return imageBundle;
		}
	}

	//---------------- BEGIN Methods related to WardHashMap ------------------ //

	/**
	 * Ajoute une balise à la liste
	 * 
	 * @param wardId
	 * @param wardCd
	 */
	public void addWard(Integer wardId, WardCd wardCd) {
		// wardId is ignored and duplicates are not checked, so adding a ward twice stores it
		// twice; the put only re-stores the same list reference.
		mWardList.add(wardCd);
		wardCdListMap.put("wardListMap",mWardList);
	}

	public void removeWard(Integer wardId){
		// Removing through the iterator avoids ConcurrentModificationException, and the loop goes
		// on, so every ward with this id is removed; a null wardId throws on unboxing.
		Iterator<WardCd> iterator = getWardList().iterator();
		while (iterator.hasNext()) {
			if(iterator.next().id == wardId.intValue())
				iterator.remove();
		}
	}

	private List<WardCd> getWardList(){
		return wardCdListMap.get("wardListMap");
	}

	/**
	 * Retourne une balise donnée
	 * 
	 * @param wardId
	 * @return WardCd
	 */
	public WardCd getWard(Integer wardId) {
		List<WardCd> myWardCdList= getWardList();
		// Returns the first ward whose id matches, or null for an empty list or no match.
		if(myWardCdList!=null && myWardCdList.size()>0){
			for (WardCd ward : myWardCdList) {
				if(ward.id==wardId.intValue())
					return ward;
			}
		}					
		return null;
	}
	/***
	 * Toute les balises de l'utilisateur qui ne sont pas posées
	 * @return ArrayList<WardCd>
	 */
	public ArrayList<WardCd> getMyWardInArray() {
		Player.getInstance();
		// A fresh list is built on each call, so callers can change it without touching the cache.
		ArrayList<WardCd> wardList = new ArrayList<WardCd>();
		for (WardCd x : wardCdListMap.get("wardListMap"))
			if (!x.droped) wardList.add(x);
		return wardList;
	}
	
	public ArrayList<WardCd> getWardInArray1() {
		ArrayList<WardCd> wardList = new ArrayList<WardCd>();
		for (WardCd x : wardCdListMap.get("wardListMap"))
			if (x.droped)
				wardList.add(x);
		return wardList;
	}

	public void addBitmap(Integer iconBalIdOrdonnee, Bitmap bitmap) {
		this.iconHashMap.put(iconBalIdOrdonnee, bitmap);
	}

	public Bitmap getBitmap(Integer ordonnee, Context context) {
		if (iconHashMap == null)
			iconHashMap = new HashMap<Integer, Bitmap>();
		try {
			// Mission keys are offset by 1000, so ordonnee 1003 looks up icon_mission_3. A field
			// holding 0 falls back to icon_0. A missing field throws NoSuchFieldException, which
			// is caught and printed, so nothing is cached and null is returned.
			if (iconHashMap.get(ordonnee) == null)
				if (R.drawable.class.getField(
						"icon_mission_" + (ordonnee - 1000)).getInt(
								R.drawable.class.getField("icon_mission_" + (ordonnee - 1000))) != 0)
					this.addBitmap(
							ordonnee,
							drawableToBitmap(context.getResources().getDrawable(
									R.drawable.class.getField(
											"icon_mission_" + (ordonnee - 1000))
											.getInt(R.drawable.class.getField("icon_mission_"
													+ (ordonnee - 1000))))));
				else
					this.addBitmap(
							ordonnee,
							drawableToBitmap(context.getResources().getDrawable(
									R.drawable.icon_0)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconHashMap.get(ordonnee);
	}

	/**
	 * Retourne le bitmap en cache pour l'identifiant donné
	 * 
	 * @param ordonnee
	 * @return le bitmap, ou null s'il n'est pas chargé
	 */
	public Bitmap getBitmap(Integer ordonnee) {
		return iconHashMap.get(ordonnee);
	}


	public Bitmap getLogoBitmap(Context context,Integer ordonnee) throws Resources.NotFoundException, IllegalArgumentException,     IllegalAccessException, NoSuchFieldException {
		if (iconHashMap == null)
			iconHashMap = new HashMap<Integer, Bitmap>();
		// Logos use new_icon_<ordonnee> with no offset, so 12 gives new_icon_12, and an id equal
		// to a mission, ingot or dollar key returns that icon instead. Errors reach the caller,
		// and nothing is cached.
		if (iconHashMap.get(ordonnee) == null)

			this.addBitmap(ordonnee,
					drawableToBitmap(context.getResources()
							.getDrawable(R.drawable.class.getField("new_icon_"+String.valueOf(ordonnee)).getInt(R.drawable.class.getField("new_icon_" + String.valueOf(ordonnee))))));
		return iconHashMap.get(ordonnee);
	}

	public Bitmap getLogoBitmapVirus(Context context,Integer ordonnee) throws Resources.NotFoundException, IllegalArgumentException,     IllegalAccessException, NoSuchFieldException {
		// Creates the icon map if needed, keeping all cached mission, ingot and dollar icons.
		if (iconHashMap == null)
			iconHashMap = new HashMap<Integer, Bitmap>();
		if (iconHashMap.get(ordonnee) == null)

			this.addBitmap(ordonnee,
					drawableToBitmap(context.getResources()
							.getDrawable(R.drawable.class.getField("new_icon_"+String.valueOf(ordonnee)).getInt(R.drawable.class.getField("new_icon_" + String.valueOf(ordonnee))))));
		return iconHashMap.get(ordonnee);
	}
	/**
	 * Charge en mémoire les icônes des missions, du lingot et du dollar
	 * 
	 * @param context
	 */
	public void loadAllBitmap(Context context) throws IllegalArgumentException,
	IllegalAccessException, NoSuchFieldException {
		// Reloading clears every cached icon, gang logos included, so those are fetched again on
		// next request.
		if (iconHashMap == null)
			iconHashMap = new HashMap<Integer, Bitmap>();
		else
			iconHashMap.clear();
		// Loads icon_mission_0 to icon_mission_8 under keys 1000 to 1008, with getBitmap's icon_0
		// fallback; an exception stops the loop and leaves the map partly filled.
		for (Integer i = 0; i < 9; i++)
			if (R.drawable.class.getField("icon_mission_" + i).getInt(
					R.drawable.class.getField("icon_mission_" + i)) != 0)
				this.addBitmap(1000 + i, drawableToBitmap(context.getResources().getDrawable(
								R.drawable.class.getField("icon_mission_" + i).getInt(
										R.drawable.class.getField("icon_mission_" + i)))));
			else
				this.addBitmap(1000 + i, drawableToBitmap(context.getResources().getDrawable(
								R.drawable.icon_0)));
		// The key is the map size: after the nine mission icons it is 9, and the dollar then gets
		// 10. The clear above keeps these apart from the mission keys.
		idIngot = iconHashMap.size();
		// Full ARGB_8888 keeps the ingot and dollar colours, unlike the alpha-only mission icons.
		this.addBitmap(idIngot, 
				drawableToBitmapFullConfig(
						context.getResources().getDrawable(R.drawable.gold_ingot)));
		idDollar = iconHashMap.size();
		this.addBitmap(idDollar, 
				drawableToBitmapFullConfig(
						context.getResources().getDrawable(R.drawable.dollar)));
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The copy is immutable and keeps only the alpha channel, so colours are lost. Other
			// drawables get a blank bitmap of their intrinsic size, and the drawable is not drawn
			// into it. createBitmap throws IllegalArgumentException when that size is not
			// positive, such as -1.
			return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ALPHA_8, false);
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ALPHA_8);
		return bitmap;
	}

	public static Bitmap drawableToBitmapFullConfig(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Same conversion as drawableToBitmap but keeping all four 8-bit channels.
			return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		return bitmap;
	}

}
