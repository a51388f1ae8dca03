/*
 * Holds, in one shared instance, the gang's buildings, the refill investment cost for each
 * building type and a special-delivery countdown. Buildings sit in three fixed slots, 0 mansion, 1
 * casino and 2 bank, with null for a missing building; the building methods are synchronized, but
 * the cost accessors are not. setTimeSpecialDevivery starts a one-second Timer. Its task posts a
 * decrement to MainActivity's UI thread, and when the time reaches zero, setSpecialDelivery(false)
 * cancels the timer.
 */
package com.dornezo.batiments;

import com.dornezo.MainActivity;
import com.dornezo.typesCD.GangBatimentCd;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BuildingManager {
    public final static String BUILDING_TYPE_MANSION = "mansion";
    public final static String BUILDING_TYPE_CASINO = "casino";
    public final static String BUILDING_TYPE_BANK = "bank";

    /**
     * Once padded by getGangBuilding or addGangBuildings, the list holds exactly three entries in
     * slot order mansion, casino, bank.
     */
    private ArrayList<GangBatimentCd> gangBuildings;
    private int refillInvestCost = 0;
    private int refillInvestCasinoCost = 0;
    private int refillInvestBankCost = 0;
    private boolean hasSpecialDelivery = false;
    /**
     * Remaining delivery time; the timer subtracts 1 per tick, one tick every 1000 ms.
     */
    private long timeSpecialDevivery = 0;
    private Timer timer;
    private TimerTask task = null;

    private static BuildingManager instance = null;

    private BuildingManager()
    {
        gangBuildings = new ArrayList<GangBatimentCd>();
    }

    public int getRefillInvestCasinoCost() {
        return refillInvestCasinoCost;
    }

    public void setRefillInvestCasinoCost(int refillInvestCasinoCost) {
        this.refillInvestCasinoCost = refillInvestCasinoCost;
    }

    public int getRefillInvestBankCost() {
        return refillInvestBankCost;
    }

    public void setRefillInvestBankCost(int refillInvestBankCost) {
        this.refillInvestBankCost = refillInvestBankCost;
    }

    /**
     * Lazy creation without synchronisation; every other method reaches the same object through
     * this call.
     */
    public static BuildingManager getInstance(){
        if (instance == null){
            instance = new BuildingManager();
        }
        return instance;
    }


    /**
     * An empty list is first padded to three nulls so the slot reads in addGangBuildings stay in
     * range. Returns the first non-null building whose getType() equals type, or null when none
     * matches.
     */
    public synchronized GangBatimentCd getGangBuilding(String type){
        if(gangBuildings == null || gangBuildings.size() == 0){
            gangBuildings = new ArrayList<>();
            gangBuildings.add(null);
            gangBuildings.add(null);
            gangBuildings.add(null);
        }
        for (GangBatimentCd building: gangBuildings) {
            if(building != null) {
                if (type.equals(building.getType())) {
                    return building;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the list, replacing only the slot for the new building's type and keeping the other
     * two. For example, adding a casino to [M, null, B] gives [M, casino, B]; a building of any
     * other type leaves the list unchanged.
     */
    public synchronized void addGangBuildings(GangBatimentCd building){
        if(gangBuildings == null || gangBuildings.size() == 0){
            gangBuildings = new ArrayList<>();
            gangBuildings.add(null);
            gangBuildings.add(null);
            gangBuildings.add(null);
        }
        GangBatimentCd mansion = gangBuildings.get(0);
        GangBatimentCd casino = gangBuildings.get(1);
        GangBatimentCd bank = gangBuildings.get(2);


        if(building.getType().equals(BUILDING_TYPE_MANSION)){
          gangBuildings.clear();
          gangBuildings.add(building);
          gangBuildings.add(casino);
          gangBuildings.add(bank);
        }else if(building.getType().equals(BUILDING_TYPE_CASINO)){
            gangBuildings.clear();
            gangBuildings.add(mansion);
            gangBuildings.add(building);
            gangBuildings.add(bank);
        }else if(building.getType().equals(BUILDING_TYPE_BANK)){
            gangBuildings.clear();
            gangBuildings.add(mansion);
            gangBuildings.add(casino);
            gangBuildings.add(building);
        }
    }

    /**
     * Resets all three slots to null, so getGangBuilding returns null for every type afterwards.
     */
    public synchronized void removeGangsBuilding(){
        if(gangBuildings == null){
         return;
        }
        gangBuildings.clear();
        gangBuildings.add(null);
        gangBuildings.add(null);
        gangBuildings.add(null);

    }

    public int getRefillInvestCost() {
        return refillInvestCost;
    }

    public void setRefillInvestCost(int refillInvestCost) {
        this.refillInvestCost = refillInvestCost;
    }


    /**
     * Doubles the stored cost for the given type, for example a bank cost of 100 becomes 200;
     * other type strings change nothing.
     */
    public void setRefillInvestCostValue(String type){
        switch (type){
            case BUILDING_TYPE_MANSION:
              BuildingManager.getInstance().setRefillInvestCost(BuildingManager.getInstance().getRefillInvestCost()*2);
                break;
            case BUILDING_TYPE_BANK:
                BuildingManager.getInstance().setRefillInvestBankCost(BuildingManager.getInstance().getRefillInvestBankCost()*2);
                break;
            case BUILDING_TYPE_CASINO:
                BuildingManager.getInstance().setRefillInvestCasinoCost(BuildingManager.getInstance().getRefillInvestCasinoCost() * 2);
                break;

        }
    }
    public int getRefillInvestCostValue(String type){

        switch (type){
            case BUILDING_TYPE_MANSION:
                return BuildingManager.getInstance().getRefillInvestCost();
            case BUILDING_TYPE_BANK:
                return BuildingManager.getInstance().getRefillInvestBankCost();
            case BUILDING_TYPE_CASINO:
                return BuildingManager.getInstance().getRefillInvestCasinoCost();
            // Any type other than the three constants gets a fixed cost of 50.
            default:
                return 50;
        }
    }

    public boolean HasSpecialDelivery() {
        return hasSpecialDelivery;
    }

    /**
     * Clearing the flag also stops the countdown; setting it to true does not start one.
     */
    public void setSpecialDelivery(boolean hasSpecialDelivery) {
        this.hasSpecialDelivery = hasSpecialDelivery;
        if(!this.hasSpecialDelivery){
            stopDeliveryTimer();
        }
    }

    public synchronized long getTimeSpecialDevivery() {
        return timeSpecialDevivery;
    }

    /**
     * Starts the countdown only when no timer exists. If one is already running, it just continues
     * from this new value.
     */
    public synchronized void setTimeSpecialDevivery(long timeSpecialDevivery) {
        this.timeSpecialDevivery = timeSpecialDevivery;
        startDeliveryTimer();
    }

    /**
     * Get the TimerTask
     */
    private TimerTask getTask() {

        // The task runs on the Timer thread and moves the decrement to the UI thread. When
        // MainActivity.thisActivity is null, the tick is skipped and the time does not drop.
        return new TimerTask() {
            @Override
            public void run() {
                if(MainActivity.thisActivity!= null) {
                    MainActivity.thisActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeSpecialDevivery = getTimeSpecialDevivery();
                            timeSpecialDevivery = timeSpecialDevivery - 1;
                                // For example, starting at 3, the ticks give 2, 1 and then 0,
                                // which clears the flag and cancels the timer.
                                if (timeSpecialDevivery <= 0){
                                    setSpecialDelivery(false);
                                }
                                }
                            });
                        }
                    }

                    };
        }

    public void startDeliveryTimer(){
        // A Timer is created only when none exists; a leftover task is cancelled first so only one
        // task ever decrements.
        if(timer == null){
            if(task != null){
                task.cancel();
                task = null;
            }
            task = getTask();
            timer = new Timer();
            // A delay of 0 makes the first decrement nearly immediate, followed by one every 1000
            // ms at a fixed rate.
            timer.scheduleAtFixedRate(task,0,1000);
        }
    }

    public void stopDeliveryTimer(){
        if(task != null){
            task.cancel();
            task = null;
        }
        if(timer != null){
            // A cancelled Timer cannot be scheduled again, so the field is nulled to let
            // startDeliveryTimer build a new one.
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }

}
