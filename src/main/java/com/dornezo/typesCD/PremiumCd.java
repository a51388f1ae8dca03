package com.dornezo.typesCD;

import android.content.Context;

import com.lanretro.dornezo.R;

/**
 * Premium typed class
 * it is used to add a premium to a store or a player inventory
 */
public class PremiumCd
{
	private int id                      = 0;
	private String type                 = null;
	private int cost                    = 0;
	private String description          = null;
	private String imageName            = null;
	/**
	 * -1 means the type matched none of the known keys.
	 */
	private int premiumTitleId          = -1;

	//region [Constructor]
	public PremiumCd()
	{
		
	}
	
	public PremiumCd(int p_id, final String p_type, int p_cost, final String p_description)
	{
		id       			= p_id;
		type     			= p_type;
		cost     			= p_cost;
		description         = p_description;
		
		// initTitleAndImageName calls type.contains, so a null p_type throws here.
		initTitleAndImageName();
	}

	//endregion [Constructor]

	//region [Getters and setters]
	public int				getId      			()				{ return id       		; }
	public String			getType    			()				{ return type     		; }
	public int				getCost    			()				{ return cost     		; }
	public String			getDescription   	()				{ return description 	; }
	
	/**
	 * Get the title(string) of a premium.
	 * @param appContext The application context of the caller.
	 * @return The translated premium title(string).
	 */
	public String getPremiumTitle(Context appContext)
	{
		// Returns null when the type matched no known key.
		if (premiumTitleId != -1) {
			return appContext.getString(premiumTitleId);
		}

		return null;
	}
	
	/**
	 * Get the image of a premium.
	 * @param appContext The application context of the caller.
	 * @return The premium associated image identifier: int.
	 */
	public int getImageResourceId(Context appContext)
	{
		if (imageName != null) {
			// getIdentifier returns 0 when no drawable has that name. Callers can therefore get 0
			// as well as -1.
			return appContext.getResources().getIdentifier(imageName, "drawable", appContext.getPackageName());
		}
		
		return -1;
	}
	
	public void setId			(int p_id)				{ id       		= p_id	;}
	/**
	 * setType(null) stores null but keeps the earlier image and title. A type that matches no key
	 * also keeps them, because nothing resets them.
	 */
	public void setType			(String p_type)			{ type     		= p_type	;
		if(p_type!=null)
		{
			initTitleAndImageName();
		}
	}
	public void setCost			(int p_cost)			{ cost     		= p_cost	;}
	public void setDescription	(String p_description)	{ description 	= p_description	;}

	//endregion [Getters and setters]
	
	//region [Private methods]
	private void initTitleAndImageName()
	{
		// The first matching key wins. contains is case-sensitive, so "boosterRadius" does not
		// match the "radius" key and gets booster_radius. A type that matches nothing leaves
		// imageName null and the title id at -1.
		if (type.contains("boosterAttack")) {
			imageName = "booster_attack";
			premiumTitleId = R.string.string_booster_attack;
		}
		else if(type.contains("boosterIncome")) {
			imageName = "booster_income";
			premiumTitleId = R.string.string_booster_income;
		}
		else if(type.contains("boosterRadius")) {
			imageName = "booster_radius";
			premiumTitleId = R.string.string_booster_radius;
		}
		else if(type.contains("boosterRally")) {
			imageName = "booster_rally";
			premiumTitleId = R.string.string_booster_rally;
		}
		else if(type.contains("maxMen")) {
			imageName = "pack_men";
			premiumTitleId = R.string.augmentation_nb_hommes_maximum;
		}
		else if(type.contains("maxCash")) {
			imageName = "pack_cash";
			premiumTitleId = R.string.augmentation_argent_maximum;
		}
		else if(type.contains("radius")) {
			imageName = "pin_hat";
			premiumTitleId = R.string.augmentation_rayon_d_action;
		}
	}
	//endregion [Private methods]

	/**
	 * Check if this class is a booster.
	 * @return A boolean indicating if it is a booster (or not).
	 */
	public boolean isBooster() {

		// Throws if type is null. Any type containing "booster" counts, whatever follows it.
		if (true == type.contains("booster")) {
			return true;
		}

		return false;
	}
	
	/**
	 * Check if this classe is a pack.
	 * @return A boolean indicating if it is a pack(or not).
	 */
	public boolean isPack()
	{
		// Case-sensitive, so "boosterRadius" is not a pack, while any other type containing
		// "radius" is.
		return (type.contains("maxMen") || type.contains("maxCash") || type.contains("radius"));
	}
	
	@Override
	public String toString() {
		return "PremiumCd [id=" + id + ", type=" + type + ", cost=" + cost + ", description=" + description + "]";
	}
}
