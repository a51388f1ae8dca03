/*
 * Holds one map filter choice shared through a lazily created instance, starting at filterNormal
 * until setCurrentFilter changes it. The constructor is protected, so code in the package or a
 * subclass can still create separate instances.
 */
package com.dornezo.mapv2;

public class MapFilterSingleton {
	
	public enum FilterEnum
	{
		filterNormal,
		filterGangOnly,
		filterPlayersOnly,
		filterMyGang,
		filterDiplomatie,
		filterRally,
		filterMission
	}
	
	public static MapFilterSingleton instance;
	private FilterEnum currentFilter = FilterEnum.filterNormal;
	
	public static MapFilterSingleton getInstance(){
	    if(instance == null){
	    	instance = new MapFilterSingleton();
	    }
	    return instance;
	}
	
	protected MapFilterSingleton(){}
	
	public FilterEnum getCurrentFilter() {
		return currentFilter;
	}
	public void setCurrentFilter(FilterEnum currentFilter) {
		this.currentFilter = currentFilter;
	}
}
