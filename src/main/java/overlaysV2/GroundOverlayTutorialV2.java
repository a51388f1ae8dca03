package overlaysV2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * The tutorial map's squares: plain squares in the gang's colours, without buildings, since the
 * tutorial map does not set up AreaManagerV2.
 */
public class GroundOverlayTutorialV2 extends GroundOverlayV2 {

	public GroundOverlayTutorialV2(CityMapActivityV2Tutorial activity) {
		super(activity);
	}

	public BitmapDescriptor drawIcons(SquareV2Cd square, List<GangCdV2> gangs) {
		return drawIconPlayerSqaure(square, getGang(square, gangs), SIZE);
	}

	/**
	 * size is the side of the bitmap in pixels.
	 */
	public BitmapDescriptor drawIconPlayerSqaure(SquareV2Cd square, GangCdV2 gang, int size) {
		return BitmapDescriptorFactory.fromBitmap(drawSquare(square, gang, parseColor(gang.getAreaBackgroundColor()), size));
	}

	public BitmapDescriptor drawIconTutorial(SquareV2Cd square, GangCdV2 gang, int size) {
		return drawIconPlayerSqaure(square, gang, size);
	}

	/**
	 * Frames the bitmap in white, borderSize pixels wide, with a thin line in the square's border
	 * colour between frame and image: the look of a selected square.
	 */
	public Bitmap addWhiteBorder(Bitmap bitmap, int borderSize, String borderColorCode) {
		Bitmap framed = Bitmap.createBitmap(bitmap.getWidth() + 2 * borderSize, bitmap.getHeight() + 2 * borderSize, bitmap.getConfig());
		Canvas canvas = new Canvas(framed);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, borderSize, borderSize, null);
		Paint line = new Paint();
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(2);
		line.setColor(parseColor(borderColorCode));
		canvas.drawRect(borderSize, borderSize, borderSize + bitmap.getWidth(), borderSize + bitmap.getHeight(), line);
		return framed;
	}
}
