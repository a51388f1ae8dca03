/*
 * Describes a player for rankings and for drawing on a map. The constructors take ranking data
 * (position, gang and player ids, distance, power points and username, plus an optional date);
 * gang, location, racket action and selection are set afterwards. getGroundOverlayOption renders a
 * small circle bitmap in the gang's colours and anchors it at location. createPlayerinfo and
 * createPlayerInfoDate copy the ranking fields into a PlayerRankingInfo. setGang and setLocation
 * must be called before getGroundOverlayOption, because drawing reads colours from gang and the
 * overlay is positioned at location.
 */
package com.dornezo.typesCD;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dornezo.model.PlayerRankingInfo;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.GroundOverlayOptions;
import com.google.android.libraries.maps.model.LatLng;

import java.util.Date;

public class PlayerCd 
{
	/**
	 * Passed as the width argument of GroundOverlayOptions.position(LatLng, float), which the Maps
	 * API measures in metres on the ground, so the circle spans 100 m.
	 */
	private static int CIRCLE_RADIUS = 100; 
	/**
	 * Side length in pixels of the square bitmap; drawing centres on 30/2 = 15.
	 */
	private static int BITMAP_CIRCLE_RADIUS = 30;
	
	//region Private variables
	private int 	position = 0;
	private int 	idGang = 0;
	private int 	idPlayer = 0;
	private double	distance = 0;
	private Date 	date = null;
	//endregion
	
	private GangCd 	gang = null;
	private LatLng location=null;
	private String  racketDealAction=null;
	/**
	 * Boxed Boolean that drawOverlayFromCanvas unboxes in an if, so it must never be set to null.
	 */
	private Boolean isSelected=false;
	
	private String powerpoint = null;
	private String username = null;
	
	/**
	 * This constructor leaves date null, so createPlayerInfoDate passes null unless setDate is
	 * called later.
	 */
	public PlayerCd(int p_position, int p_idGang, int p_idPlayer, double p_distance, String p_powerpoint, String p_username)
	{
		position = p_position;
		idGang = p_idGang;
		distance = p_distance;
		powerpoint = p_powerpoint;
		username = p_username;
		this.idPlayer = p_idPlayer;
	}
	
	public PlayerCd(int p_position, int p_idGang, int p_idPlayer, double p_distance, String p_powerpoint, String p_username, Date p_date)
	{
		position = p_position;
		idGang = p_idGang;
		distance = p_distance;
		powerpoint = p_powerpoint;
		username = p_username;
		this.idPlayer = p_idPlayer;
		setDate(p_date);
	}
	
	public GroundOverlayOptions getGroundOverlayOption()
	{
		// ARGB_8888 keeps an alpha channel and the new bitmap starts fully transparent, so the
		// corners outside the circle stay see-through on the map.
		Bitmap bitmapCircle = Bitmap.createBitmap(BITMAP_CIRCLE_RADIUS, BITMAP_CIRCLE_RADIUS, Bitmap.Config.ARGB_8888);
		Canvas canvasCircle = new Canvas(bitmapCircle);
		drawOverlayFromCanvas(canvasCircle);
		GroundOverlayOptions photoMarker = new GroundOverlayOptions()
			.image(BitmapDescriptorFactory.fromBitmap(bitmapCircle))
			.position(location, CIRCLE_RADIUS);
		return photoMarker;
	}
	
	private void drawOverlayFromCanvas(Canvas canvas)
	{
		{
			Paint paintFilledCircle = new Paint();
			paintFilledCircle.setColor(gang.getAreaBackgroundColor());
			paintFilledCircle.setStyle(Paint.Style.FILL);
			// Setting alpha after setColor overrides the colour's own alpha, giving about 78%
			// opacity (200 of 255).
			paintFilledCircle.setAlpha(200);
			// Integer division gives centre (15, 15) and radius 13, leaving a 2-pixel margin
			// inside the 30-pixel bitmap.
			canvas.drawCircle(BITMAP_CIRCLE_RADIUS/2, BITMAP_CIRCLE_RADIUS/2, (BITMAP_CIRCLE_RADIUS/2)-2, paintFilledCircle);
		}
		{
			Paint paintBorderCircle = new Paint();
			paintBorderCircle.setColor(gang.getAreaBorderColor());
			paintBorderCircle.setAntiAlias(true);
			paintBorderCircle.setAlpha(200);
			paintBorderCircle.setStyle(Paint.Style.STROKE);
			// A stroke straddles its path, so the selected 4 px ring at radius 11 reaches out to
			// 13, flush with the fill edge, while the unselected 2 px ring at radius 13 reaches
			// 14; both stay inside the bitmap.
			if(isSelected)
			{
				float strokeWidth = 4f; // pixels
				paintBorderCircle.setStrokeWidth(strokeWidth);
				canvas.drawCircle(BITMAP_CIRCLE_RADIUS/2, BITMAP_CIRCLE_RADIUS/2, (BITMAP_CIRCLE_RADIUS/2)-4, paintBorderCircle);
			}
			else
			{
				float strokeWidth = 2f; // pixels
				paintBorderCircle.setStrokeWidth(strokeWidth);
				canvas.drawCircle(BITMAP_CIRCLE_RADIUS/2, BITMAP_CIRCLE_RADIUS/2, (BITMAP_CIRCLE_RADIUS/2)-2, paintBorderCircle);
			}
		}
	}
	
	public PlayerRankingInfo createPlayerinfo(GangCdV2 p_gang)
	{
		// idPlayer is converted to a String, and the gang comes from the GangCdV2 argument, not
		// from the stored GangCd field.
		PlayerRankingInfo playerRankingInfo = new PlayerRankingInfo(this.position, this.username, this.powerpoint, Integer.toString(this.idPlayer), p_gang, this.distance);
		return playerRankingInfo;
	}
	
	public PlayerRankingInfo createPlayerInfoDate(GangCdV2 p_gang)
	{
		PlayerRankingInfo playerRankingInfo = new PlayerRankingInfo(this.position, this.username, this.powerpoint, Integer.toString(this.idPlayer), p_gang, this.distance, this.date);
		return playerRankingInfo;
	}

	//region Getters / Setters
	public double getDistance() 
	{
		return distance;
	}
	public int getIdGang() 
	{
		return idGang;
	}
	public int getPosition()
	{
		return position;
	}
	public String getUsername()
	{
		return this.username;
	}
	public void setDistance(double distance) 
	{
		this.distance = distance;
	}
	public void setIdGang(int idGang) 
	{
		this.idGang = idGang;
	}
	public void setPowerpoint(String powerpoint) 
	{
		this.powerpoint = powerpoint;
	}
	public void setUsername(String username) 
	{
		this.username = username;
	}
	public void setPosition(int p_position)
	{
		this.position = p_position;
	}
	public String getPowerpoint()
	{
		return powerpoint;
	}

	public int getIdPlayer() {
		return idPlayer;
	}

	public void setIdPlayer(int idPlayer) {
		this.idPlayer = idPlayer;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public GangCd getGang()
	{
		return gang;
	}

	public void setGang(GangCd p_gang)
	{
		this.gang = p_gang;
	}

	public LatLng getLocation()
	{
		return location;
	}

	public void setLocation(LatLng location)
	{
		this.location = location;
	}

	public String getRacketDealAction()
	{
		return racketDealAction;
	}

	public void setRacketDealAction(String racketDealAction)
	{
		this.racketDealAction = racketDealAction;
	}

	public Boolean getIsSelected()
	{
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected)
	{
		this.isSelected = isSelected;
	}
	
	//endregion
}
