/*
 * Models one map cell around a centre point given in microdegrees (E6). Each constructor derives a
 * bounding box from the centre: a latitude span is looked up for the converted latitude, and fixed
 * offsets are used for longitude. The cell also holds attendance counts, status flags, records and
 * members. Member lookups compare each member's userId with the session singleton's current
 * userId, and setMembers sets userListed when the current user appears in the incoming list.
 */
package com.dornezo.typesCD;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

import unnamed.CoordinateConverter;
import unnamed.GeoUtils;
import unnamed.SessionManager;
import unnamed.SquareEntry;
import unnamed.SquareMember;
import unnamed.SquareOwner;

public final class SquareCd {

    public enum ralliementEnum {
        rallieFalse, rallieNow, rallieTrue, rallieNoMen
    }

    public SquareOwner                             owner;
    public GeoPoint                                location;
    public int                                     latitudeMin;
    public int                                     latitudeMax;
    public int                                     longitudeMin;
    public int                                     longitudeMax;
    public int                                     attendees;
    public int                                     limit;
    public Boolean                                 closed;
    public boolean                                 userListed     = false;
    public ralliementEnum                          rallyStatus    = ralliementEnum.rallieFalse;
    public String                                  label          = "";
    public int                                     groupSize;
    public Boolean                                 selected       = false;
    public boolean                                 active         = false;
    public ArrayList<SquareEntry>                  records        = new ArrayList<SquareEntry>();
    public ArrayList<SquareMember>                 members        = new ArrayList<SquareMember>();
    
    /**
     * Latitude span for the centre's latitude, used only to place latitudeMin and latitudeMax.
     */
    private int      latSpan;


    public SquareCd(final int lat, final int lon) {
        
        this.location = new GeoPoint(lat, lon);
        CoordinateConverter.getInstance();
        this.latSpan = GeoUtils.latitudeSpan(CoordinateConverter.toLatLng(lat, lon).latitude);
        // The box is asymmetric: it reaches latSpan/2.1 south (double, then truncated) and
        // latSpan/2 north (integer division). For example, latSpan 2100 gives lat-1000 and
        // lat+1050.
        this.latitudeMin = (int)(lat - (this.latSpan / 2.1));
        // The longitude half-width is a fixed 1500 microdegrees and does not vary with latitude.
        this.longitudeMin = lon - 1500;
        this.latitudeMax = lat + (this.latSpan / 2);
        this.longitudeMax = lon + 1500;
        
        this.attendees = 0;
        this.limit = 0;
        this.closed = false;
        this.rallyStatus = ralliementEnum.rallieFalse;
        this.groupSize = 1;
    }


    public SquareCd(final GeoPoint location, final int attendees, final Boolean closed, final ralliementEnum rallyStatus, final int limit, int groupSize, final String label, final boolean active) {

        this.location = location;
        CoordinateConverter.getInstance();
        this.latSpan = GeoUtils.latitudeSpan(CoordinateConverter.toLatLng(location.getLatitudeE6(), location.getLongitudeE6()).latitude);
        this.latitudeMin = (int)(location.getLatitudeE6() - (this.latSpan / 2.1));
        // In this constructor the west edge is 1428.57 below the centre, truncated, while the east
        // edge is 1500 above. For example, lon 10,000,000 gives 9,998,571 and 10,001,500.
        this.longitudeMin = (int)(location.getLongitudeE6() - 1428.5714285714284);
        this.latitudeMax = location.getLatitudeE6() + (this.latSpan / 2);
        this.longitudeMax = (int)(location.getLongitudeE6() + 1500);

        this.attendees = attendees;
        this.limit = limit;
        this.closed = closed;
        this.rallyStatus = rallyStatus;
        // A groupSize of 0 is stored as 1, so getEffectiveAttendees applies its minimum-of-three
        // rule.
        if(groupSize == 0){ groupSize = 1;}
        
        this.groupSize = groupSize; 
        
        // A null or empty label keeps the default "".
        if (label != null && label.length() > 0) {
            this.label = label;
        }
        
        this.active = active;
    }
    
    public final Boolean isSameLocation(final SquareCd square) {
        // Compares exact E6 coordinates, and square must not be null.
        return (this.location.getLatitudeE6() == square.location.getLatitudeE6() && this.location.getLongitudeE6() == square.location.getLongitudeE6()) ? true : false;
    }

    public final int getEffectiveAttendees() {
        // Only when groupSize is 1 is a count below 3 raised to 3. For example, groupSize 1 with 0
        // attendees gives 3, while groupSize 2 with 0 attendees gives 0.
        return (this.groupSize != 1 || this.attendees >= 3) ? this.attendees : 3;
    }

    public final void setLabel(final String label) {
        if (label != null && label.length() > 0) {
            this.label = label;
        }
    }
    
    
    public final SquareEntry findAssignedEntry(){
    	// Returns the first record in list order with a non-null assignment, or null if there is
    	// none.
    	for(int i=0; i< records.size(); i++){
    		if(records.get(i).assignment!=null){return records.get(i);}
    	}
    	
    	return null;
    }
    

	public final void removeCurrentUser(){
		SquareMember member = null;
		
		// The loop keeps the last match, so only one member is removed even if several share the
		// id.
		for(SquareMember item : members){
			if(item.userId == SessionManager.getInstance().userId){
				member = item;
			}
		}
		
        if(member!=null){members.remove(member);}
	}
	
	public final SquareMember findCurrentUserMember(){
		SquareMember u;
		if(members==null || members.size()<=0){return null;}
		u=null;
		for(SquareMember user : members){
			// A preferred member is returned at once, even if it is not the current user.
			// Otherwise the last id match is returned.
			if(user.preferred){ return user;}
			if(user.userId==SessionManager.getInstance().userId){ u=user;}
		}
		
		return u;
	}
	
	public final void setMembers(ArrayList<SquareMember> members){
		// userListed is only ever set to true here, so a value of true from an earlier call
		// survives a list without the current user.
		if(members != null && members.size()>0){
			for(SquareMember item : members){
				if(item.userId==SessionManager.getInstance().userId){
					userListed=true;
					break;
				}
			}
		}
		
		// The list is stored as given, null included, and findCurrentUserMember handles a null
		// list.
		this.members = members;
	}
	
}
