/*
 * Decides whether a map square lies within a reach distance of a point. The point is clamped into
 * the square's box to find the square's nearest point, and the distance to that point is compared
 * with the reach. Offsets are worked in millionths of a degree, and longitude offsets are scaled
 * by AREA_WIDHT over the area height so both axes share one unit. One overload reads the point
 * from Player.getInstance(), while the others take it as arguments.
 */
package com.dornezo.utils;

import com.dornezo.Player;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.google.android.libraries.maps.model.LatLng;

public class SquareUtilsV2
{
	/**
	 * Vérifie si un carré est à distance utilisable/atteignable.
	 * 
	 * @param pLatitudeCoord latitude du carré en GéoPointE6
	 * @param pLongitudeCoord longitude du carré en GéoPointE6
	 * @param pReportsDistance distance de portée
	 * @return true si le carré est atteignable
	 */

	public static boolean isReachable(double pLatitudeCoord, double pLongitudeCoord, double pReportsDistance)
	{
		// The area height in millionths of a degree at this latitude. Half of it bounds the
		// latitude clamp below.
		int offsetLongLat = MapUtilsV2.getAreaHeight((long) pLatitudeCoord);

		SquareV2Cd currentSquare = new SquareV2Cd((int) pLatitudeCoord, (int) pLongitudeCoord);

		LatLng squareCenter = new LatLng(currentSquare.getAreaCoordLatCenterTrue() / 1E6, currentSquare.getAreaCoordLongCenterTrue() / 1E6);

		return isReachable(pReportsDistance, offsetLongLat, squareCenter, pLatitudeCoord / 1E6, pLongitudeCoord / 1E6);
	}

	public static boolean isReachable(double pReportsDistance, int pOffsetLatLong, LatLng pSquareCenter, double pLatitudeCoordE6, double pLongitudeCoordE6)
	{
		// Converts the reach into latitude units. For example, a reach of 2000 with a height of
		// 3000 gives 2000 / 1000 * 3000 / 2 = 3000.
		double reportsdistanceGS = (float) pReportsDistance / 1000 * pOffsetLatLong / 2;

		// The player's position comes in degrees, as Player.getLatPos gives it.
		LatLng positionPlayer = new LatLng(pLatitudeCoordE6, pLongitudeCoordE6);
		
		// Point du carré le plus proche du joueur
		LatLng forceCoordinates = new LatLng(
				(pSquareCenter.latitude * 1E6 + Math.max(Math.min((positionPlayer.latitude * 1E6) - (pSquareCenter.latitude * 1E6), (pOffsetLatLong / 2)), -(pOffsetLatLong / 2))) / 1E6,
				(pSquareCenter.longitude * 1E6 + Math.max(Math.min((positionPlayer.longitude * 1E6) - (pSquareCenter.longitude * 1E6), 1500), -1500)) / 1E6);

		// The clamp limits the offset from the center to half the height in latitude and to 1500
		// in longitude, giving the square's nearest point, so a player inside the square is at
		// distance zero. The longitude offset is divided by AREA_WIDHT / height. With a height of
		// 3000 the divisor is 1, so a player 500 east of the edge is 500 away.
		if ((Math.pow((positionPlayer.latitude * 1E6 - forceCoordinates.latitude * 1E6), 2) + Math.pow(((positionPlayer.longitude * 1E6 - forceCoordinates.longitude * 1E6) / ((double) AREA_WIDHT / pOffsetLatLong)), 2) <= (reportsdistanceGS * reportsdistanceGS)))
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * The square width in millionths of a degree of longitude. The clamps use half of it, 1500.
	 */
	public static final long AREA_WIDHT = 3000l;

	public static boolean isReachable(double pReportsDistance, GeoPointV2 pForceCoordinates, int pOffsetLatLong)
	{
		// Adds a 5% margin, so a reach of 1000 becomes 1050.
		double range = pReportsDistance * 1.05;

		Player player = Player.getInstance();

		GeoPointV2 positionPlayer = player.getPlayerPosition();

		GeoPointV2 forceCoordinates = new GeoPointV2(
				(pForceCoordinates.getLatitudeE6() + Math.max(Math.min((positionPlayer.getLatitudeE6()) - (pForceCoordinates.getLatitudeE6()), (pOffsetLatLong / 2)), -(pOffsetLatLong / 2))) / 1E6,
				(pForceCoordinates.getLongitudeE6() + Math.max(Math.min((positionPlayer.getLongitudeE6()) - (pForceCoordinates.getLongitudeE6()), 1500), -1500)) / 1E6
		);

		// An ellipse test, unlike the circle used by the other overloads. The longitude radius is
		// range * AREA_WIDHT / height. The comparison is strictly less than 1, so a point exactly
		// on the edge fails.
		return (Math.pow((positionPlayer.getLatitudeE6() - forceCoordinates.getLatitudeE6()), 2) / Math.pow(range, 2) + Math.pow(
				(positionPlayer.getLongitudeE6() - forceCoordinates.getLongitudeE6()), 2) / Math.pow(range * AREA_WIDHT / pOffsetLatLong, 2) < 1);
	}

	/**
	 * Uses the same nearest-point test as the LatLng overload, but compares pReportsDistance as
	 * given, without converting it by the area height.
	 */
	public static boolean isReachableForGeoLocation(double pReportsDistance, int pOffsetLatLong, LatLng pSquareCenter, double pLatitudeCoordE6, double pLongitudeCoordE6)
	{
		LatLng positionPlayer = new LatLng(pLatitudeCoordE6, pLongitudeCoordE6);

		LatLng forceCoordinates = new LatLng(
				(pSquareCenter.latitude * 1E6 + Math.max(Math.min(((positionPlayer.latitude * 1E6) - (pSquareCenter.latitude * 1E6)), (pOffsetLatLong / 2)), -(pOffsetLatLong / 2))) / 1E6,
				(pSquareCenter.longitude * 1E6 + Math.max(Math.min(((positionPlayer.longitude * 1E6) - (pSquareCenter.longitude * 1E6)), 1500), -1500)) / 1E6
		);

		if ((Math.pow((positionPlayer.latitude * 1E6 - forceCoordinates.latitude * 1E6), 2) + Math.pow(((positionPlayer.longitude * 1E6 - forceCoordinates.longitude * 1E6) / ((double) AREA_WIDHT / pOffsetLatLong)), 2) <= (pReportsDistance * pReportsDistance)))
		{
			return true;
		} else
		{
			return false;
		}
	}
}
