/*
 * Keeps, as a singleton, mission lists grouped per map square, each group identified by the square
 * top-left coordinates of its first mission. The collect and accelerate queries walk every group,
 * refresh each dated mission's remaining time through updateDates and then split on that time:
 * zero or less means collect, positive means accelerate. Square lookups return the first group
 * whose first mission matches the given coordinates. requestAllMissionInRange starts a
 * board-mission task with this manager as its listener.
 */
package com.dornezo.mission;

import android.content.Context;

import com.dornezo.tasks.GetBoardActionMissionsAsyncTask;
import com.dornezo.typesCD.ActionMissionCd;

import java.util.ArrayList;
import java.util.List;

public class MissionManager implements GetBoardActionMissionsAsyncTask.GetBoardActionMissionsInterface{

	private static MissionManager missionManager;
	
	/**
	 * The setter swaps this reference, and the getter returns it as is, so callers share and may
	 * modify the same list.
	 */
	private List<List<ActionMissionCd>> allMissionsInRange = new ArrayList<List<ActionMissionCd>>();

	public List<List<ActionMissionCd>> getAllMissionsInRange(){
		return allMissionsInRange;
	}
	
	public void setAllMissionsInRange(List<List<ActionMissionCd>> allMissionsInRange) {
		this.allMissionsInRange = allMissionsInRange;
	}

	/**
	 * Returns all the missions of the user to collect
	 */
	public List<ActionMissionCd> getMissionsToCollect(){
		// Missions missing either date are skipped; updateDates is called on each remaining
		// mission, changing it in place before its remaining milliseconds are read.
		List<ActionMissionCd> missionsToCollect = new ArrayList<ActionMissionCd>();
		
		if(allMissionsInRange != null){
			for(List<ActionMissionCd> missionOfSquare : allMissionsInRange){
				if(missionOfSquare != null){
					if(missionOfSquare.size() > 0){
						for(ActionMissionCd m : missionOfSquare){
							if( (m.getEndDate() != null) && (m.getBeginDate() != null) ){
								m.updateDates(m.getBeginDate(), m.getEndDate(), (int) m.getTotalMillisecondsToCompleteMission());
								
								if(m.getTotalMillisecondsToCompleteMission() <= 0){ //collect only
									missionsToCollect.add(m);
								}
							}
						}
					}
				}
			}
		}

		return missionsToCollect;
	}
	
	/**
	 * Returns all the missions of the user to accelerate
	 */
	public List<ActionMissionCd> getMissionsToAccelerate(){
		// Applies the same walk and refresh as getMissionsToCollect but keeps missions with time
		// still left, so a mission lands in exactly one of the two lists.
		List<ActionMissionCd> missionsToAccelerate = new ArrayList<ActionMissionCd>();

		if(allMissionsInRange != null){
			for(List<ActionMissionCd> missionOfSquare : allMissionsInRange){
				if(missionOfSquare != null){
					if(missionOfSquare.size() > 0){
						for(ActionMissionCd m : missionOfSquare){
							if( (m.getEndDate() != null) && (m.getBeginDate() != null) ){
								m.updateDates(m.getBeginDate(), m.getEndDate(), (int) m.getTotalMillisecondsToCompleteMission());
								
								if(m.getTotalMillisecondsToCompleteMission() > 0){ //accelerate
									missionsToAccelerate.add(m);
								}
							}
						}
					}
				}
			}
		}

		return missionsToAccelerate;
	}
	
	
	/**
	 * Collectable missions come first, then those to accelerate; each dated mission is refreshed
	 * twice, once per query.
	 */
	public List<ActionMissionCd> getAllActiveMissionsInRange() {
		List<ActionMissionCd> active = new ArrayList<ActionMissionCd>();
		
		List<ActionMissionCd> activeToCollect = getMissionsToCollect();
		List<ActionMissionCd> activeToAccelerate = getMissionsToAccelerate();
		
		if(activeToCollect != null){
			active.addAll(activeToCollect);
		}
		if(activeToAccelerate != null){
			active.addAll(activeToAccelerate);
		}
		
		return active;
	}

	/**
	 * Empty or null groups are skipped, and the first group whose first mission sits at the given
	 * square wins; null means no match.
	 */
	public List<ActionMissionCd> getAllMissionsFromPoint(int squareLat, int squareLong) {
		if(allMissionsInRange != null){
			for(List<ActionMissionCd> missionOfSquare : allMissionsInRange){
				if(missionOfSquare != null){
					if(missionOfSquare.size() > 0){
						ActionMissionCd m = missionOfSquare.get(0);
						if( (m.getSquareTopLeftLat() == squareLat) &&
								(m.getSquareTopLeftLong() == squareLong)){
							return missionOfSquare;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds the group only when no stored group shares its first mission's coordinates, so an
	 * existing group is kept rather than replaced. The argument must hold at least one mission,
	 * since its first element is read for every non-empty stored group.
	 */
	public void setAllMissionsFromPoint(List<ActionMissionCd> missionsSquare) {
		boolean pointExists = false;
		
		if(allMissionsInRange != null){
			for(List<ActionMissionCd> missionOfSquare : allMissionsInRange){
				if(missionOfSquare != null){
					if(missionOfSquare.size() > 0){
						ActionMissionCd m = missionOfSquare.get(0);
						if( (m.getSquareTopLeftLat() == missionsSquare.get(0).getSquareTopLeftLat()) &&
								(m.getSquareTopLeftLong() == missionsSquare.get(0).getSquareTopLeftLong())){
							pointExists = true;
						}
					}
				}
			}
		}
		
		if(!pointExists){
			allMissionsInRange.add(missionsSquare);
		}
	}
	
	/**
	 * Performs the same first-match lookup as getAllMissionsFromPoint.
	 */
	public List<ActionMissionCd> getMissionsFromPoint(int squareTopLeftLat, int squareTopLeftLong) {
		if(allMissionsInRange != null){
			for(List<ActionMissionCd> missionOfSquare : allMissionsInRange){
				if(missionOfSquare != null){
					if(missionOfSquare.size() > 0){
						ActionMissionCd m = missionOfSquare.get(0);
						if( (m.getSquareTopLeftLat() == squareTopLeftLat) &&
								(m.getSquareTopLeftLong() == squareTopLeftLong)){
							return missionOfSquare;
						}
					}
				}
			}
		}
		return null;
	}
	
	public ActionMissionCd getActiveMissionFromPoint(int currentSquareTopLeftLat, int currentSquareTopLeftLng){
		return null;
	}

	/* SINGLETON */ 
	public static MissionManager getInstance(){
		if(missionManager == null){
			missionManager = new MissionManager();
		}
		return missionManager;
	}

	
	/**
	 * Returns immediately after starting the task; results come back through onLoadActionMissions
	 * or onErrorActionMissions.
	 */
	public void requestAllMissionInRange(Context activity) {
		new GetBoardActionMissionsAsyncTask(activity, this).execute();
	}

	@Override
	public void onLoadActionMissions(List<ActionMissionCd> missionTemplate,
			List<ActionMissionCd> activeMissions) {
	}

	@Override
	public void onErrorActionMissions() {
	}
}
