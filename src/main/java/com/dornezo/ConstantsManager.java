/*
 * Holds configuration values in one process-wide object as a two-level map: a group name leads to
 * a table of string keys and string values. Callers register a whole table under a group name with
 * addHashMapToMapping. They then read back the table with getMap, or a single entry with getValue.
 * The public String constants supply the names used in these lookups. Some share a value, such as
 * "id" and "nblingots", so equal constants are interchangeable wherever strings are compared.
 */
package com.dornezo;

import java.util.HashMap;

public class ConstantsManager {

    /**
     * Cette classe conserve en memoire toutes les constantes, regroupees par map
     */

    public static ConstantsManager instance;

    public static final String IS_LOCK_MAP_ENABLED   = "lockEnabled";
    public static final String IS_SWIPE_ENABLED      = "swipeEnabledF";
    public static final String IS_EMAIL_SELECTED     = "emailSelected";
    public static final String PHONE_USER_ID         = "phoneUserId";

    /** Constantes generales pour les constructions du gang */
    public static final String GANG_BUILDING_CONSTRUCT = "buildingGeneralconst";
    public static final String GANG_BUILDING_LEVEL_UP = "buildingLevelUp";
    
    /** Constantes pour la construction */
    public static final String GANG_BUILDING_CONSTRUCT_MAX_INVEST           = "maxInvestPerDay";
    public static final String GANG_BUILDING_CONSTRUCT_MIN_INVEST           = "minInvestToCreate";
    public static final String GANG_BUILDING_CONSTRUCT_MIN_INVEST_BANK      = "minInvestToCreateBank";
    public static final String GANG_BUILDING_CONSTRUCT_INITIAL_LEVEL        = "initialLvlToBuild";
    public static final String GANG_BUILDING_CONSTRUCT_MAX_MEMBERS          = "maxGangMembers";

    /** Constantes pour les ameliorations de batiment */
    public static final String GANG_BUILDING_LEVEL_UP_DECOTE                = "decote";
    public static final String GANG_BUILDING_LEVEL_UP_INVEST                = "invest";
    public static final String GANG_BUILDING_LEVEL_UP_DURATION              = "duration";
    public static final String GANG_BUILDING_LEVEL_UP_DEFENSE               = "defense";
    public static final String GANG_BUILDING_LEVEL_UP_MEMBERS               = "bonusmember";
    public static final String GANG_BUILDING_LEVEL_UP_GANG_LVL              = "ganglvl";
    public static final String GANG_BUILDING_LEVEL_UP_RADIUS                = "radius";
    public static final String GANG_BUILDING_LEVEL_UP_TROOPCAPACITY         = "troopCapacity";
    public static final String GANG_BUILDING_LEVEL_UP_BONUS_PI              = "pi";

    /** Constantes pour les ameliorations de Banque */
    public static final String GANG_BUILDING_BANK_LEVEL_UP                      = "bankLevelUp";
    public static final String GANG_BUILDING_BANK_LEVEL_UP_BONUS                = "gold";

    /** Constantes pour les ameliorations de Casino */
    public static final String GANG_BUILDING_CASINO_LEVEL_UP                 = "casinoLevelUp";
    public static final String GANG_BUILDING_CASINO_LEVEL_UP_INCOME          = "squarevalue";
    public static final String GANG_BUILDING_CASINO_LEVEL_UP_BONUS_IPH          = "iph";

    
    public static final String GANG_BUILDING_SPECIAL_DELIVERY = "specialDelivery";
    /**
     * Has the same value as GANG_BUILDING_SPEED_UP_PACK_ID, so the two match each other in any
     * string comparison or map lookup.
     */
    public static final String GANG_BUILDING_SPECIAL_DELIVERY_ID = "id";
    /**
     * Shares "nblingots" with GANG_BUILDING_SPEED_UP_PACK_INGOTS in the same way.
     */
    public static final String GANG_BUILDING_SPECIAL_DELIVERY_INGOTS = "nblingots";
    
    public static final String GANG_BUILDING_SPEED_UP_PACK = "buildingSpeedUpPack"; 
    public static final String GANG_BUILDING_SPEED_UP_PACK_ID = "id";
    public static final String GANG_BUILDING_SPEED_UP_PACK_NAME = "name";
    public static final String GANG_BUILDING_SPEED_UP_PACK_INGOTS = "nblingots";
    public static final String GANG_BUILDING_SPEED_UP_PACK_TIME = "time";
    /**
     * These constants are digit strings rather than numbers, kept as String like every other
     * constant here.
     */
    public static final String GANG_BUILDING_SPEED_UP_PACK_1_HOUR = "1";
    public static final String GANG_BUILDING_SPEED_UP_PACK_24_HOUR = "24";
    public static final String GANG_BUILDING_SPEED_UP_PACK_REFILL_INVEST = "0";
    public static final String GANG_BUILDING_SPEED_UP_PACK_REFILL_INVEST_CASINO = "2";
    public static final String GANG_BUILDING_SPEED_UP_PACK_REFILL_INVEST_BANK = "3";


    /** Map de toutes les constantes */
    private HashMap<String, HashMap<String, String>> constants_mapping;

    /**
     * Private, so getInstance is the only way to obtain the object; it starts with no groups.
     */
    private ConstantsManager() {
        constants_mapping = new HashMap<String, HashMap<String, String>>();
    }

    /**
     * getInstance Permet de recuperer l'instance du singleton ConstantsManager
     */
    public static ConstantsManager getInstance() {
        // Created on the first call; every later call returns the same object with the groups
        // already stored.
        if (instance == null) {
            instance = new ConstantsManager();
        }
        return instance;
    }

    public void addHashMapToMapping(String mappingKey, HashMap<String, String> constantMap) {

        // Registering a group name again replaces its whole table. The table is stored by
        // reference, so later changes the caller makes to constantMap show through here.
        if (constants_mapping.containsKey(mappingKey)) { // On supprime la map s'il existait deja
            constants_mapping.remove(mappingKey);
        }

        constants_mapping.put(mappingKey, constantMap);       
    }
    
    public HashMap<String, String> getMap(String mapName) {
        
        // Returns null, not an empty map, for a group that was never registered, so callers must
        // check before use.
        if (constants_mapping.containsKey(mapName)) {
            return constants_mapping.get(mapName);
        } else {
            return null;
        }
    }
    
    public String getValue(String mapName, String key) {
        // Starts as "" so that a missing group, a missing key or a null value all return the empty
        // string rather than null.
        String result = "";
        
        if (constants_mapping.containsKey(mapName)) {
            HashMap<String, String> m = constants_mapping.get(mapName);
            if (m.get(key) != null) {
                // Appending "" turns the stored value into the result string. For example, a group
                // holding "radius" → "50" gives "50" for key "radius" and "" for key "decote".
                result = m.get(key)+"";
            }
        }

        return result;
    }
}
