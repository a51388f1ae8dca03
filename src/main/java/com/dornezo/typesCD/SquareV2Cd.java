/*
 * Holds the state of one map square: its top-left point, derived centers and height, owning gang,
 * power and defense, headquarters and rally flags, missions and gang buildings. Each constructor
 * looks up the area height for the top-left point through AreaManagerV2 and MapUtilsV2 and derives
 * two pairs of center coordinates from it. The private paint helpers read the global
 * MapFilterSingleton filter, the owning gang's border color, the rally state and the selection and
 * headquarters flags, and drawOverlayFromCanvas combines them into a small square drawn on a
 * canvas. Building lookups compare each building's gang with the Player singleton's gang, so their
 * results depend on the current player.
 */
package com.dornezo.typesCD;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;

import com.dornezo.Player;
import com.dornezo.mapv2.AreaManagerV2;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.mapv2.MapFilterSingleton;
import com.dornezo.mapv2.MapFilterSingleton.FilterEnum;
import com.dornezo.utils.MapUtilsV2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SquareV2Cd implements Serializable {

	private int areaCoordLongCenterTrue;
	private int areaCoordLatCenterTrue;
	private int powerpoint;

	private int id_gang;
	private int height;
	private int areaCoordLongCenter;
	private int areaCoordLatCenter;
	private GeoPointV2 topLeft;
	private int defense;
    public Boolean isHqVisible = true;
    
	public String startHideBankDate;
	public String endHideBankDate;
	
	private boolean isGangBuilding = false;
	
	/**
	 * Boxed Boolean that both paint helpers unbox with == true, so it must be non-null before
	 * painting; each constructor assigns it through setIsQG.
	 */
	private Boolean isQG;
	private final int revenuMiniAlCapone = 3; // minimum powerpoint for squares of gang 1

	String borderColorCode;
	/**
	 * Transient, so the bitmap is not serialized and stays null in a deserialized copy until
	 * setSquareBitmap is called again.
	 */
	transient Bitmap squareBitmap;

    public enum ralliementEnum {
		rallieFalse,
		rallieNow,
		rallieTrue,
		rallieNoMen
	}
	/**
	 * Only drives the background color under the rally filter; the default rallieFalse is painted
	 * red.
	 */
	private ralliementEnum ralliementState = ralliementEnum.rallieFalse;

	private String areaName = "";
	private Boolean isSelected = false;
	private boolean isTicked = false;
	private ArrayList<ActionMissionCd> actionMissions = new ArrayList<ActionMissionCd>();
	private ArrayList<GangBatimentCd> buildings = new ArrayList<GangBatimentCd>();
	
	private boolean squareStucked = false;
	int squareId;

	public boolean isNeedToShowMens =  false;
	public boolean isVirusAttackPossible = false;

	private GangCdV2 gang;
	
	public int getHeight() {
		return height;
	}
	
	public Boolean getHqVisible() {
		return isHqVisible;
	}
	public void setHqVisible(Boolean isQg) {
		this.isHqVisible = isQg;
	}
	
	public boolean isVirusAttackPossible() {
		return isVirusAttackPossible;
	}

	public void setVirusAttackPossible(boolean isVirusAttackPossible) {
		this.isVirusAttackPossible = isVirusAttackPossible;
	}

	public Bitmap getSquareBitmap() {
		return squareBitmap;
	}

	public void setSquareBitmap(Bitmap squareBitmap) {
		this.squareBitmap = squareBitmap;
	}

	public String getBorderColorCode() {
		return borderColorCode;
	}

	public void setBorderColorCode(String borderColorCode) {
		this.borderColorCode = borderColorCode;
	}

	public int getSquareId() {
		return squareId;
	}

	public void setSquareId(int squareId) {
		this.squareId = squareId;
	}

	/**
	 * Builds a 50 by 50 square path from the canvas origin, fills it with the background paint,
	 * strokes it with the border paint, then draws the gang's getLogoSize16 bitmap at offset 12,12
	 * with alpha 150. The gang must be set through setGang first, since no constructor assigns it.
	 */
	private void drawOverlayFromCanvas(Canvas canvas) {

		Path path = new Path();
		Point point = new Point(0, 0);

		path.moveTo(point.x, point.y);
		path.lineTo(point.x + 50, point.y);
		path.lineTo(point.x + 50, point.y + 50);
		path.lineTo(point.x, point.y + 50);
		path.close();

		Paint backPaint = new Paint();
		setBackgroundPaintWithCurrentFilter(backPaint);

		Paint bordPaint = new Paint();
		setBorderPaintWithCurrentFilter(bordPaint);

		Paint transPaint = new Paint();
		transPaint.setAlpha(150);

		canvas.drawPath(path, backPaint);
		canvas.drawPath(path, bordPaint);
		canvas.drawBitmap(gang.getLogoSize16(), 12, 12, transPaint);
		return;
	}

	private void setBorderPaintWithCurrentFilter(Paint paint) {

		// Every filter but rally uses the gang's border color, parsed as base 16 with no prefix;
		// for example "1E90FF" gives 0x001E90FF, whose zero alpha is replaced by setAlpha below. A
		// filter outside these six leaves the paint's default color.
		if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterNormal) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterDiplomatie) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterGangOnly) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterMyGang) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterPlayersOnly) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterRally) {
			paint.setColor(Color.BLACK);

		} 

		// Selection widens the stroke from 2 to 6; a headquarters square overrides either value
		// with 10.
		if (isSelected)
			paint.setStrokeWidth(6);
		else
			paint.setStrokeWidth(2);
		
		if(isQG == true)
			paint.setStrokeWidth(10);
		
		paint.setStyle(Paint.Style.STROKE);
		// Applied after setColor, so it replaces whatever alpha the parsed color string carried.
		paint.setAlpha(100);
		return;
	}

	private void setBackgroundPaintWithCurrentFilter(Paint paint) {

		if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterNormal) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterDiplomatie) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterGangOnly) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterMyGang) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterPlayersOnly) {
			paint.setColor(Integer.parseInt(gang.getAreaBorderColor(), 16));
		}

		else if (MapFilterSingleton.getInstance().getCurrentFilter() == FilterEnum.filterRally) {

			// Under the rally filter the fill encodes the rally state: red, blue, yellow and green
			// for rallieFalse, rallieNoMen, rallieNow and rallieTrue.
			if(ralliementState == ralliementEnum.rallieFalse)
				paint.setColor(Color.RED);
			else if(ralliementState == ralliementEnum.rallieNoMen)
				paint.setColor(Color.BLUE);
			else if(ralliementState == ralliementEnum.rallieNow)
				paint.setColor(Color.YELLOW); 
			else if(ralliementState == ralliementEnum.rallieTrue)
				paint.setColor(Color.GREEN);
		}
		
		// Headquarters squares get a more opaque fill, 100 against 60 out of 255, again overriding
		// any alpha from the color.
		if(isQG == true)
			paint.setAlpha(100);
		else
			paint.setAlpha(60);

		paint.setStyle(Paint.Style.FILL);

		return;
	}

	/**
	 * Two squares match when their top-left latitude and longitude in E6 units are equal; all
	 * other fields are ignored. Both squares need a non-null topLeft, which the (int, int)
	 * constructor does not set.
	 */
	public Boolean Equal(SquareV2Cd o) {
		if (this.topLeft.getLatitudeE6() == o.topLeft.getLatitudeE6() && this.topLeft.getLongitudeE6() == o.topLeft.getLongitudeE6())
			return true;
		return false;
	}

	public int getId_gang() {
		return id_gang;
	}

	public void setId_gang(int id_gang) {
		this.id_gang = id_gang;
	}

	public GeoPointV2 getTopLeft() {
		return topLeft;
	}

	public void setTopLeft(GeoPointV2 topLeft) {
		this.topLeft = topLeft;
	}

	public int getAreaCoordLongCenter() {
		return areaCoordLongCenter;
	}

	public void setAreaCoordLongCenter(int areaCoordLongCenter) {
		this.areaCoordLongCenter = areaCoordLongCenter;
	}

	public int getAreaCoordLatCenter() {
		return areaCoordLatCenter;
	}

	public void setAreaCoordLatCenter(int areCoordLatCenter) {
		this.areaCoordLatCenter = areCoordLatCenter;
	}

	public int getPowerpoint() {
		// Squares of gang 1 never report less than revenuMiniAlCapone: a stored 1 reads as 3 for
		// gang 1 but as 1 for any other gang. The stored value itself is left unchanged.
		if(this.id_gang == 1 && this.powerpoint < revenuMiniAlCapone)
			return revenuMiniAlCapone;
		else
			return powerpoint;
	}

	public void setPowerpoint(int powerpoint) {
		this.powerpoint = powerpoint;
	}

	public int getDefense() {
		return defense;
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public Boolean getIsQG() {
		return isQG;
	}

	public void setIsQG(Boolean isQG) {
		this.isQG = isQG;
	}

	public ralliementEnum getEnumPiable() {
		return ralliementState;
	}

	public void setIsPiable(ralliementEnum piable) {
		this.ralliementState = piable;
	}

	public String getAreaName() {
		return areaName;
	}

	/**
	 * Null or empty names are ignored, keeping the previous name, which starts as the empty
	 * string.
	 */
	public void setAreaName(String areaName) {
		if (areaName == null)
			return;
		if (areaName.length() <= 0)
			return;

		this.areaName = areaName;
	}

	public int getAreaCoordLongCenterTrue() {
		return areaCoordLongCenterTrue;
	}

	public void setAreaCoordLongCenterTrue(int areaCoordLongCenterTrue) {
		this.areaCoordLongCenterTrue = areaCoordLongCenterTrue;
	}

	public int getAreaCoordLatCenterTrue() {
		return areaCoordLatCenterTrue;
	}

	public void setAreaCoordLatCenterTrue(int areaCoordLatCenterTrue) {
		this.areaCoordLatCenterTrue = areaCoordLatCenterTrue;
	}

	public GangCdV2 getGang() {
		return gang;
	}

	public void setGang(GangCdV2 gang) {
		this.gang = gang;
	}

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public ArrayList<ActionMissionCd> getActionMissions() {
		return actionMissions;
	}

	public void setActionMissions(ArrayList<ActionMissionCd> actionMissions) {
		this.actionMissions = actionMissions;
	}
	
	/**
	 * Returns the first mission whose id and square top-left coordinates all match, or null when
	 * none does.
	 */
	public ActionMissionCd getActionMission(int id, int missionSquareLat, int missionSquareLng) {
		
		for (int index = 0; index < actionMissions.size(); index++) {
			ActionMissionCd as = actionMissions.get(index);
			if(as.getMissionId() == id && as.getSquareTopLeftLat() == missionSquareLat && as.getSquareTopLeftLong() == missionSquareLng)
				return as;
		}
		return null;
	}
	
	/**
	 * Looks only at the first mission: it throws IndexOutOfBoundsException on an empty list and
	 * returns null when that first mission has no end date, even if a later one has.
	 */
	public ActionMissionCd getSpecialActiveActionMission() {
		
		ActionMissionCd as = actionMissions.get(0);
		if(as.getEndDate() != null)
			return as;
		else
			return null;
	}
	
	/**
	 * Scans the whole list and returns the first mission with an end date, or null; an empty list
	 * yields null.
	 */
	public ActionMissionCd getActiveActionMission() {
		
		for (int index = 0; index < actionMissions.size(); index++) {
			ActionMissionCd as = actionMissions.get(index);
			if(as.getEndDate() != null)
				return as;
		}
		return null;
	}

	public SquareV2Cd(GeoPointV2 topLeft, int powerpoint, Boolean isQG, Boolean isHqVisible,
					ralliementEnum ralliementState, int defense, int ownerId,
					String areaName, boolean isTicked, boolean isSquareStucked,
					boolean virusAtt) {
		
		this.topLeft = topLeft;
		// Height comes from the latitude of the bundle found for the top-left point, not from the
		// point's own latitude.
		this.height = MapUtilsV2.getAreaHeight(AreaManagerV2.getInstance().getBunldeforPoint(topLeft.getLatitudeE6(), topLeft.getLongitudeE6()).latitude);
		// The display center divides by 2.1 in floating point and truncates; with latitude
		// 48000000 and height 3000 it is (int) 47998571.43 = 47998571, while the true center below
		// uses integer division and gives 47998500.
		this.areaCoordLatCenter = (int) (topLeft.getLatitudeE6() - height / 2.1);
		this.areaCoordLongCenter = (int) (topLeft.getLongitudeE6() + 1428.5714285714284);

		setAreaCoordLatCenterTrue(topLeft.getLatitudeE6() - height / 2);
		setAreaCoordLongCenterTrue((int) (topLeft.getLongitudeE6() + 1500));

		this.powerpoint = powerpoint;
		this.defense = defense;
		setIsQG(isQG);
		this.isHqVisible = isHqVisible;
		this.ralliementState = ralliementState;
		// Owner id 0 is stored as gang 1, the same default the shorter constructors use.
		this.id_gang = ownerId == 0 ? 1 : ownerId;

		if (areaName != null && areaName.length() > 0) {
			this.areaName = areaName;
		}

		this.isTicked = isTicked;

		if(isSquareStucked) {
			Log.e("SqauerStuck", " h n");
		}
		this.squareStucked = isSquareStucked;
		this.isVirusAttackPossible = virusAtt;

	}

	/**
	 * Same derivation as the full constructor, but squareStucked and isVirusAttackPossible keep
	 * their false defaults.
	 */
	public SquareV2Cd(GeoPointV2 topLeft, int powerpoint, Boolean isQG, Boolean isHqVisible,
					ralliementEnum ralliementState, int defense,
					int ownerId, String areaName, boolean isTicked) {

		this.topLeft = topLeft;
		this.height = MapUtilsV2.getAreaHeight(AreaManagerV2.getInstance().getBunldeforPoint(topLeft.getLatitudeE6(), topLeft.getLongitudeE6()).latitude);
		this.areaCoordLatCenter = (int) (topLeft.getLatitudeE6() - height / 2.1);
		this.areaCoordLongCenter = (int) (topLeft.getLongitudeE6() + 1428.5714285714284);

		setAreaCoordLatCenterTrue(topLeft.getLatitudeE6() - height / 2);
		setAreaCoordLongCenterTrue((int) (topLeft.getLongitudeE6() + 1500));

		this.powerpoint = powerpoint;
		this.defense = defense;
		setIsQG(isQG);
		this.isHqVisible = isHqVisible;
		this.ralliementState = ralliementState;
		this.id_gang = ownerId == 0 ? 1 : ownerId;

		if (areaName != null && areaName.length() > 0) {
			this.areaName = areaName;
		}

		this.isTicked = isTicked;
	}

	/**
	 * Builds a square from raw E6 coordinates; topLeft stays null and both longitude centers use
	 * the offset 1500 instead of 1428.57. Defaults are gang 1, zero power and defense, not
	 * headquarters, rallieFalse.
	 */
	public SquareV2Cd(int lat, int lng) {
		
		this.height = MapUtilsV2.getAreaHeight(AreaManagerV2.getInstance().getBunldeforPoint(lat, lng).latitude);
		this.areaCoordLatCenter = (int) (lat - height / 2.1);
		this.areaCoordLongCenter = (int) (lng + 1500);
		this.setAreaCoordLatCenterTrue(lat - height / 2);
		this.setAreaCoordLongCenterTrue((int) (lng + 1500));
		this.powerpoint = 0;
		this.defense = 0;
		this.setIsQG(false);
		this.ralliementState = ralliementEnum.rallieFalse;
		this.id_gang = 1;
	}
	
	/**
	 * Same center derivation as the full constructors, with defaults of gang 1, zero power and
	 * defense, not headquarters and rallieFalse.
	 */
	public SquareV2Cd(GeoPointV2 squareTopLeft) {
		
		
		this.topLeft = squareTopLeft;
		this.height = MapUtilsV2.getAreaHeight(AreaManagerV2.getInstance().getBunldeforPoint(squareTopLeft.getLatitudeE6(), squareTopLeft.getLongitudeE6()).latitude);
		this.areaCoordLatCenter = (int) (squareTopLeft.getLatitudeE6() - height / 2.1);
		this.areaCoordLongCenter = (int) (squareTopLeft.getLongitudeE6() + 1428.5714285714284);

		setAreaCoordLatCenterTrue(squareTopLeft.getLatitudeE6() - height / 2);
		setAreaCoordLongCenterTrue((int) (squareTopLeft.getLongitudeE6() + 1500));

		this.powerpoint = 0;
		this.id_gang = 1;
		this.defense = 0;
		this.setIsQG(false);
		this.ralliementState = ralliementEnum.rallieFalse;
	}

	/**
	 * Recreates the list when it is null, for instance after setBuildings(null), so callers always
	 * get a list they can iterate and add to.
	 */
	public ArrayList<GangBatimentCd> getBuildings() {
		if (buildings == null)
			buildings = new ArrayList<GangBatimentCd>();
		return buildings;
	}
	
	/**
	 * Removes at most one building: the last one in list order whose gang matches the player's
	 * gang. isGangBuilding is not changed here.
	 */
	public void removeGangBuildingForSelf() {
		GangBatimentCd cbm = null;
		for(GangBatimentCd buidl : getBuildings()){
			if(buidl.getId_gang() == Player.getInstance().getGangId()){
				cbm = buidl;
			}
		}
		if(cbm != null)
			buildings.remove(cbm);
	}
	
	/**
	 * The first active building in list order wins outright; otherwise the last building of the
	 * player's gang is returned, or null when neither exists.
	 */
	public GangBatimentCd getBuildingToShow() {
		GangBatimentCd mb = null;
		if(buildings != null && buildings.size() > 0){
			for(GangBatimentCd buidl : buildings){
				if(buidl.isActive()){
					return buidl;
				}
				if(buidl.getId_gang() == Player.getInstance().getGangId()){
					mb = buidl;
				}
			}
		}
		return mb;
	}
	
	/**
	 * Sets isGangBuilding when any building belongs to the player's gang; the flag is only ever
	 * set here, not cleared, when the list is replaced.
	 */
	public void setBuildings(ArrayList<GangBatimentCd> buildings) {
		
		if (buildings != null && buildings.size() > 0){
			for(GangBatimentCd buidl : buildings){
				if(buidl.getId_gang() == Player.getInstance().getGangId()){
					setGangBuilding(true);
					break;
				}
			}
		}
		
		this.buildings = buildings;
	}

	public boolean isTicked() {
		return isTicked;
	}

	public void setTicked(boolean isTicked) {
		this.isTicked = isTicked;
	}

	public boolean isSquareStucked() {
		return squareStucked;
	}

	public void setSquareStucked(boolean squareStucked) {
		this.squareStucked = squareStucked;
	}

	public boolean isGangBuilding() {
		return isGangBuilding;
	}

	public void setGangBuilding(boolean isGangBuilding) {
		this.isGangBuilding = isGangBuilding;
	}


}
