/*
 * Places the player's marker and one range circle on a GoogleMap. addCircle reads the current
 * radii from Player, removes the marker and circles it placed before, adds a new marker, then
 * calls draw. draw turns each radius into a northward latitude offset through getRealRadius and
 * getAreaHeight and measures that offset both in screen pixels and in meters. addCircle then sizes
 * either the unboosted outer circle or the original inner circle from those meter values, while
 * the pixel radii and Paint objects stay in fields.
 */
package com.dornezo.tutorialmapv2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.dornezo.Player;
import com.dornezo.mapv2.GeoPointV2;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.Projection;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.lanretro.dornezo.R;

public class PlayerOverlaysV2Tutorial
{

	/**
	 * Used by getAreaHeight, which divides it by the rounded longitude scale.
	 */
	public static final long BUNDLE_WIDHT = 30000;
	public static final long AREA_WIDHT = 3000;

	/**
	 * Radii written by draw, each measured as a pixel distance on the projection and as a meter
	 * distance; addCircle reads the meter values for the original and unboosted radii.
	 */
	private float circleRadiusOriginal, circleRadiusWithoutBooster, circleRadiusWithoutBoosterInMeters, circleRadiusOriginalInMeters, circleRadiusOuterWithoutBooster,
			circleRadiusOuterWithoutBoosterInmetres, distanceBetweenWithoutBoosterAndOriginalInMeters;

	private Activity mContext;
	/**
	 * Radii in the player's units, divided by 1000 in getRealRadius; radiusOriginal stays 1200
	 * while addCircle overwrites the other two from Player.
	 */
	private float radiusOriginal = 1200f;
	private float radiusWithoutBooster = 1200f, radiusWithBooster = 1200f;
	private float playerOverLayRadius;
	private Paint circlePaintRadiusWithoutBooster = null, circlePaintContourRadiusWithoutBooster = null, circlePaintRadiusWithBooster = null,
			circlePaintContourRadiusWithBooster = null;
	private Paint circlePaint = null, circlePaint2 = null;
	private float distanceBetweenWithBoosterAndWithoutBooster = 0;
	private float distanceBetweenWithoutBoosterAndOriginal = 0;
	private Circle innerCircle = null, outerCircle = null;
	private Marker marker = null;

	public PlayerOverlaysV2Tutorial(Activity context)
	{
		mContext = context;
		initializePaint();
	}

	private void initializePaint()
	{

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// setColor leaves alpha at 0 here, and setAlpha(100) then changes only the alpha, giving
		// white at alpha 100.
		circlePaint.setColor(0x00FFFFFF);
		circlePaint.setAlpha(100);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The 0x89 alpha byte is replaced by setAlpha(250) on the next step.
		circlePaint2.setColor(0x89697069);

		circlePaint2.setAlpha(250);
		circlePaint2.setStyle(Paint.Style.STROKE);
		// Called from the constructor, both radii are still 1200, so the dash effect is not set.
		if (radiusWithoutBooster > radiusOriginal)
		{
			circlePaint2.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 3));
		}

		// area without booster
		circlePaintRadiusWithoutBooster = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaintRadiusWithoutBooster.setColor(Color.rgb(213, 252, 177));
		circlePaintRadiusWithoutBooster.setAlpha(50);
		circlePaintRadiusWithoutBooster.setStyle(Paint.Style.STROKE);

		// contour circle without booster
		circlePaintContourRadiusWithoutBooster = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaintContourRadiusWithoutBooster.setColor(0x89697069);
		circlePaintContourRadiusWithoutBooster.setAlpha(250);
		circlePaintContourRadiusWithoutBooster.setStyle(Paint.Style.STROKE);

		// area with booster, red
		circlePaintRadiusWithBooster = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaintRadiusWithBooster.setColor(Color.rgb(213, 52, 77));
		circlePaintRadiusWithBooster.setAlpha(30);
		circlePaintRadiusWithBooster.setStyle(Paint.Style.STROKE);

		// contour circle with booster
		circlePaintContourRadiusWithBooster = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaintContourRadiusWithBooster.setColor(0x89697069);
		circlePaintContourRadiusWithBooster.setAlpha(250);
		circlePaintContourRadiusWithBooster.setStyle(Paint.Style.STROKE);

	}

	public void addCircle(GoogleMap googleMap, LatLng geoPoint, boolean givePlayerAreaWithoutBoost)
	{

		// The radii are refreshed first because draw reads these fields.
		radiusWithoutBooster = Player.getInstance().getRadiusWithoutBoost();
		radiusWithBooster = Player.getInstance().getRadius();

		// Earlier circles and marker are removed so repeated calls leave a single set on the map.
		if (innerCircle != null)
		{
			innerCircle.remove();
		}
		if (outerCircle != null)
		{
			outerCircle.remove();

		}
		if (marker != null)
		{
			marker.remove();

		}
		marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(geoPoint.latitude, geoPoint.longitude)).icon(getMarkerIcon()));

		// draw must run before the circles are added, as it computes the meter radii they use.
		draw(googleMap.getProjection(), geoPoint);

		// Instantiates a new CircleOptions object +
		// center/radius
		if (givePlayerAreaWithoutBoost)
		{
			// Only one circle is added per call: the unboosted outer circle at zIndex 1 or the
			// original inner circle at zIndex 2.
			outerCircle = googleMap.addCircle(new CircleOptions().radius(circleRadiusWithoutBoosterInMeters).zIndex(1f).strokeWidth(0.5f).fillColor(Color.argb(75, 213, 252, 177))
					.center(new LatLng(geoPoint.latitude, geoPoint.longitude)));

		}
		else
		{
			innerCircle = googleMap.addCircle(new CircleOptions().radius(circleRadiusOriginalInMeters).strokeWidth(0.5f).zIndex(2f).fillColor(0x89FFFFFF)
					.center(new LatLng(geoPoint.latitude, geoPoint.longitude)));

		}
	}

	private BitmapDescriptor getMarkerIcon()
	{
		// Decodes the pin_hat resource again on every call to build the marker icon.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_hat);
		return BitmapDescriptorFactory.fromBitmap(bitmap);

	}

	private void draw(Projection projection, LatLng geoPoint)
	{
		// compute the circle radii in pixels and in meters
		GeoPointV2 m = new GeoPointV2(geoPoint.latitude, geoPoint.longitude);
		LatLng p = new LatLng(geoPoint.latitude, geoPoint.longitude);

		Point playerMapCoordinates = projection.toScreenLocation(p);

		// Example at the equator: getRealRadius(1200) is 1.2 * 3000 / 2 = 1800, so the edge point
		// lies 1800 micro-degrees, 0.0018 degrees, north of the player.
		float realRadius = getRealRadius(radiusOriginal, geoPoint);
		// M is summed in micro-degrees, since every sum is divided by 1E6 to get degrees;
		// longitude is kept, so each edge point is due north.
		int M = m.getLatitudeE6();
		GeoPointV2 pCircleRay_plus_lat = new GeoPointV2((M + realRadius) / 1E6, m.getLongitudeE6() / 1E6);

		circleRadiusOriginal = getRadius(projection, pCircleRay_plus_lat, playerMapCoordinates);

		circleRadiusOriginalInMeters = getRadius(pCircleRay_plus_lat, p);

		float realRadius2 = getRealRadius(this.radiusWithoutBooster, geoPoint);
		GeoPointV2 pCircleRay_plus_lat2 = new GeoPointV2((M + realRadius2) / 1E6, m.getLongitudeE6() / 1E6);
		circleRadiusWithoutBooster = getRadius(projection, pCircleRay_plus_lat2, playerMapCoordinates);
		circleRadiusWithoutBoosterInMeters = getRadius(pCircleRay_plus_lat2, p);

		// Radius halfway between the original and unboosted radii, for example 1200 and 1600 give
		// 1400.
		float realRadiusOuterCircleWithoutBoostr = getRealRadius(radiusOriginal + 0.5f * (radiusWithoutBooster - radiusOriginal), geoPoint);
		GeoPointV2 pCircleRay_plus_lat3 = new GeoPointV2((M + realRadiusOuterCircleWithoutBoostr) / 1E6, m.getLongitudeE6() / 1E6);
		circleRadiusOuterWithoutBooster = getRadius(projection, pCircleRay_plus_lat3, playerMapCoordinates);
		circleRadiusOuterWithoutBoosterInmetres = getRadius(pCircleRay_plus_lat3, p);

		// Ring widths between the unboosted and original circles, in pixels and in meters.
		distanceBetweenWithoutBoosterAndOriginal = circleRadiusWithoutBooster - circleRadiusOriginal;
		distanceBetweenWithoutBoosterAndOriginalInMeters = circleRadiusWithoutBoosterInMeters - circleRadiusOriginalInMeters;

		// red pl circle
		float realRadiusRed = getRealRadius(radiusWithBooster, geoPoint);
		GeoPointV2 pCircleRayRed_plus_lat = new GeoPointV2((M + realRadiusRed) / 1E6, m.getLongitudeE6() / 1E6);
		float circleRadiusWithBooster = getRadius(projection, pCircleRayRed_plus_lat, playerMapCoordinates);
		float circleRadiusWithBoosterInMeters = getRadius(pCircleRayRed_plus_lat, p);

		// Radius halfway between the unboosted and boosted radii, converted like the other rings.
		float realRadiusRedContour = getRealRadius(radiusWithoutBooster + 0.5f * (radiusWithBooster - radiusWithoutBooster), geoPoint);
		GeoPointV2 pCircleRayRedContour_plus_lat = new GeoPointV2((M + realRadiusRedContour) / 1E6, m.getLongitudeE6() / 1E6);
		float circleRadiusContourRed = getRadius(projection, pCircleRayRedContour_plus_lat, playerMapCoordinates);
		float circleRadiusContourRedInMeter = getRadius(pCircleRayRedContour_plus_lat, p);

		distanceBetweenWithBoosterAndWithoutBooster = circleRadiusWithBooster - circleRadiusWithoutBooster;
	}

	/**
	 * Measures only the vertical pixel offset, which is enough because each edge point differs
	 * from the centre in latitude alone; Math.abs keeps it positive whichever way the screen y
	 * axis runs.
	 */
	public float getRadius(Projection projection, GeoPointV2 geo, Point p2)
	{
		Point p1 = projection.toScreenLocation(new LatLng(geo.getLatitudeE6() / 1E6, geo.getLongitudeE6() / 1E6));
		return Math.abs(p1.y - p2.y);
	}

	/**
	 * Returns the distance in meters between the two points from Location.distanceTo; the Location
	 * objects only carry coordinates.
	 */
	public float getRadius(GeoPointV2 geo1, LatLng geo2)
	{

		LatLng creDo = new LatLng(geo1.getLatitudeE6() / 1E6, geo1.getLongitudeE6() / 1E6);
		Location locationA = new Location("locationA");
		locationA.setLatitude(creDo.latitude);
		locationA.setLongitude(creDo.longitude);
		Location locationB = new Location("locationA");
		locationB.setLatitude(geo2.latitude);
		locationB.setLongitude(geo2.longitude);

		return locationA.distanceTo(locationB);

	}

	/**
	 * Converts radius q into a latitude offset in micro-degrees as q/1000 times half the area
	 * height. getAreaHeight takes 10/cos(latitude), rounds it and integer-divides 30000 by it: at
	 * the equator 30000/10 = 3000, at 45 degrees 10/0.7071 = 14.14 rounds to 14, giving 2142.
	 */
	private float getRealRadius(float q, LatLng gp)
	{

		return q / 1000.0f * PlayerOverlaysV2Tutorial.getAreaHeight((int) (gp.latitude * 1E6)) / 2.0f;

	}

	/**
	 * Returns the drawable's own bitmap when it is a BitmapDrawable holding one; otherwise renders
	 * the drawable onto a new ARGB_8888 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null)
			{
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		// Drawables with no intrinsic size report zero or less and get a 1x1 bitmap.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
		{
			// single color bitmap will be created of 1x1 pixel
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// Bounds cover the whole canvas so the drawable fills the new bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** Returns the area height for a latitude given in E6. */
	public static int getAreaHeight(long latitude)
	{
		// cos for longitude
		double lon = 10d / Math.cos(Math.toRadians((double) latitude / 1000000));
		// ALERT arrondi
		return (int) Math.floor(BUNDLE_WIDHT / Math.round(lon));
	}

}
