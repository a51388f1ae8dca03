package overlaysV2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.dornezo.Player;
import com.dornezo.mapv2.AreaManagerV2;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GroundOverlayEnumFilters;
import com.dornezo.mapv2.LruBitmapCache;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.OtherPlayerCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Draws the image of a map square for the chosen filter: a fill, a border (thicker on a visible
 * HQ), the gang logo, the building and, after a reinforcement, the men in defense. Every drawn
 * bitmap is kept on the square and in LruBitmapCache under square id + filter, the key the
 * loading tasks read.
 */
public class GroundOverlayV2 {

	/** Side of a square's bitmap in pixels; the map stretches it over the square. */
	public static final int SIZE = 100;

	protected Context mContext;

	/**
	 * Creates the bitmap cache, so build this once per map screen.
	 */
	public GroundOverlayV2(Context context) {
		mContext = context;
		LruBitmapCache.getDefaultLruCacheSize();
	}

	public BitmapDescriptor drawIcons(GroundOverlayEnumFilters filter, SquareV2Cd square, List<GangCdV2> gangs) {
		return BitmapDescriptorFactory.fromBitmap(drawBitmapIcons(filter, square, gangs));
	}

	public Bitmap drawBitmapIcons(GroundOverlayEnumFilters filter, SquareV2Cd square, List<GangCdV2> gangs) {
		GangCdV2 gang = getGang(square, gangs);
		Bitmap bitmap = drawSquare(square, gang, getFillColor(filter, square, gang), SIZE);
		Canvas canvas = new Canvas(bitmap);
		Drawable building = getBuildingDrawable(square);
		if (building != null) {
			building.setBounds(SIZE / 4, SIZE / 4, SIZE * 3 / 4, SIZE * 3 / 4);
			building.draw(canvas);
		}
		if (square.isNeedToShowMens) {
			Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
			text.setColor(Color.WHITE);
			text.setTextSize(SIZE / 4f);
			text.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("" + square.getDefense(), SIZE / 2f, SIZE - 8, text);
		}
		LruBitmapCache.addBitmapToMemoryCache(String.valueOf(square.getSquareId()) + filter, bitmap, true);
		return bitmap;
	}

	/**
	 * The square's gang from the list, else the square's own gang, else Al Capone's (gang 1, the
	 * owner of every square nobody holds).
	 */
	public GangCdV2 getGang(SquareV2Cd square, List<GangCdV2> gangs) {
		if (gangs != null) {
			for (GangCdV2 gang : gangs) {
				if (gang.getIdAreaGang() == square.getId_gang()) {
					return gang;
				}
			}
		}
		return square.getGang() != null ? square.getGang() : GangCdV2.getDefaultCaponeGang(mContext);
	}

	/**
	 * Gangs: the gang's colour. Rally: red not rallied, blue no men, yellow rallying, green
	 * rallied. Mission: yellow while a mission runs. Income: greener as the income grows.
	 * Diplomacy: green own gang, blue ally, red enemy. Players only: no fill. My gang: only the
	 * player's gang.
	 */
	private int getFillColor(GroundOverlayEnumFilters filter, SquareV2Cd square, GangCdV2 gang) {
		int idGang = square.getId_gang();
		switch (filter) {
			case filterRally:
				switch (square.getEnumPiable()) {
					case rallieNoMen:
						return Color.BLUE;
					case rallieNow:
						return Color.YELLOW;
					case rallieTrue:
						return Color.GREEN;
					default:
						return Color.RED;
				}
			case filterMission:
				return square.getActiveActionMission() != null ? Color.YELLOW : Color.GRAY;
			case filterIncome:
				return Color.rgb(0, Math.min(255, 55 + square.getPowerpoint() * 10), 0);
			case filterDiplomacy:
				if (idGang == Player.getInstance().getGangId())
					return Color.GREEN;
				if (CityMapsV2Activity.mAlliesPlayerGangsIds != null && CityMapsV2Activity.mAlliesPlayerGangsIds.contains(idGang))
					return Color.BLUE;
				if (CityMapsV2Activity.mEnemiesPlayerGangsIds != null && CityMapsV2Activity.mEnemiesPlayerGangsIds.contains(idGang))
					return Color.RED;
				return Color.GRAY;
			case filterPlayersOnly:
				return Color.TRANSPARENT;
			case filterMyGangOnly:
				return idGang == Player.getInstance().getGangId() ? parseColor(gang.getAreaBackgroundColor()) : Color.TRANSPARENT;
			default:
				return parseColor(gang.getAreaBackgroundColor());
		}
	}

	/**
	 * A bank shows only where AreaManagerV2 allows it; other buildings show active or inactive.
	 */
	private Drawable getBuildingDrawable(SquareV2Cd square) {
		GangBatimentCd building = square.getBuildingToShow();
		if (building == null) {
			return null;
		}
		AreaManagerV2 manager = AreaManagerV2.getInstance();
		if (building.getType().equals("bank")) {
			return manager.checkIfBankShouldShowOrNot(square, building.getStartHideBankDate(), building.getEndHideBankDate());
		}
		if (building.isActive()) {
			return manager.getBuildingImage(square, building.getCurrentlevel(), building.getType(), building.getStartHideBankDate(), building.getEndHideBankDate(), building.isBankPlaced() ? 1 : 0);
		}
		return manager.getBuildingImageInactive(building.getCurrentlevel(), building.getType());
	}

	/**
	 * The plain square: fill (60 alpha, 100 on an HQ), border in the gang's border colour, the
	 * gang logo in the middle.
	 */
	protected Bitmap drawSquare(SquareV2Cd square, GangCdV2 gang, int fillColor, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		boolean isHq = Boolean.TRUE.equals(square.getIsQG()) && Boolean.TRUE.equals(square.getHqVisible());

		Paint fill = new Paint();
		fill.setColor(fillColor);
		if (fillColor != Color.TRANSPARENT) {
			fill.setAlpha(isHq ? 100 : 60);
		}
		canvas.drawRect(0, 0, size, size, fill);

		Paint border = new Paint();
		border.setStyle(Paint.Style.STROKE);
		border.setColor(parseColor(gang.getAreaBorderColor()));
		border.setStrokeWidth(size / (isHq ? 10f : 25f));
		canvas.drawRect(0, 0, size, size, border);

		Bitmap logo = gang.getLogoSize17();
		if (logo != null) {
			Paint logoPaint = new Paint();
			logoPaint.setAlpha(150);
			canvas.drawBitmap(logo, (size - logo.getWidth()) / 2f, (size - logo.getHeight()) / 2f, logoPaint);
		}
		square.setSquareBitmap(bitmap);
		square.setBorderColorCode(gang.getAreaBorderColor());
		return bitmap;
	}

	/**
	 * Another player's marker: a disc in the colours of the player's gang.
	 */
	public Bitmap drawPlayerIcon(OtherPlayerCd player) {
		int size = SIZE / 3;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(parseColor(player.getAreaColor()));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(parseColor(player.getAreaBorderColor()));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2, paint);
		return bitmap;
	}

	/**
	 * Gang colours come as hex digits, with or without the leading '#'.
	 */
	public static int parseColor(String color) {
		return Color.parseColor(color.startsWith("#") ? color : "#" + color);
	}
}
