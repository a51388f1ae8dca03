/*
 * Builds the views for tabs that show an icon, a title and a rounded red count badge, and updates
 * that badge later. renderTabView inflates the badge layout, sets the icon and title, then styles
 * the badge through updateTabBadge or hides it when the count is not positive. updateRenderTabView
 * changes the badge on a tab view already built, running on the UI thread through
 * MainActivity.thisActivity. updateTabBadge sizes its corner radii with dipToPixels, and
 * determineMaxTextSize is a separate text-size helper.
 */
package com.dornezo.social;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.MainActivity;
import com.lanretro.dornezo.R;

public class BadgeNotifMenuConstructor {

	public static View renderTabView(
			Context zeContext,
			int titre, int iconResource, int nbMessages, Resources ressources) {
		LayoutInflater infl = LayoutInflater.from(zeContext);

		// l'image est celle de l'onglet.
		// le texte est le titre de l'onglet
		FrameLayout llTab = (FrameLayout) infl.inflate(
				R.layout.frame_notification_badge, null);
		// The view is inflated with a null parent, so it has no layout params of its own; these
		// make it fill its slot.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		llTab.setLayoutParams(params);

		ImageView market_ic = (ImageView) llTab.findViewById(R.id.tab_image);
		market_ic.setBackgroundResource(iconResource);

		TextView market_tv = (TextView) llTab.findViewById(R.id.tab_text);
		market_tv.setText(titre);

		// Here a count of zero or less uses GONE, so the badge takes no room, while later updates
		// use INVISIBLE, which keeps its room.
		if (nbMessages > 0) {

			updateTabBadge(
					(TextView) llTab.findViewById(R.id.tab_badge),
					nbMessages, ressources);
		}

		else {
			TextView msgTab = (TextView) llTab.findViewById(R.id.tab_badge);
			msgTab.setVisibility(TextView.GONE);
		}

		return llTab;
	}

	public static void updateRenderTabView(final FrameLayout renderedTabView,
			final int nbMessages) {
		Log.e("updateRenderTabView", renderedTabView + "");
		// When no activity is registered, the update is dropped without notice.
		if (MainActivity.thisActivity != null) {
			// s'assure de lancer dans le thread UI pour raffraichir le viewpage
			// (onglets)
			MainActivity.thisActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (renderedTabView != null) {
						if (nbMessages > 0) {
							((TextView) renderedTabView
									.findViewById(R.id.tab_badge))
									.setVisibility(TextView.VISIBLE);
							((TextView) renderedTabView
									.findViewById(R.id.tab_badge))
									.setText(Integer.toString(nbMessages));

						} else {
							((TextView) renderedTabView
									.findViewById(R.id.tab_badge))
									.setVisibility(TextView.INVISIBLE);
						}
					}

				}
			});

		}
	}

	public static void updateTabBadge(TextView badgeView, int nbMessages,
			Resources ressources) {
		int dimensionDp = 8;
		int dimensionPixels = BadgeNotifMenuConstructor.dipToPixels(
				dimensionDp, ressources);

		// The radius is 8dp in pixels, e.g. 16 px at density 2.0, used for every corner.
		float baseRadius = dimensionPixels;
		// array is 8 elements and not 4 - take a look at radius X and Y
		// separately
		float[] radiusArray = { baseRadius, baseRadius, baseRadius, baseRadius,
				baseRadius, baseRadius, baseRadius, baseRadius };

		// With null inset and inner radii the shape is a solid filled rounded rectangle.
		final RoundRectShape roundRectShape = new RoundRectShape(radiusArray,
				null, null);
		ShapeDrawable newDrawable = new ShapeDrawable(roundRectShape);

		newDrawable.getPaint().setColor(Color.argb(255, 200, 27, 0));
		badgeView.setBackgroundDrawable(newDrawable);

		if (nbMessages > 0) {
			badgeView.setVisibility(TextView.VISIBLE);
			badgeView.setText(Integer.toString(nbMessages));

		} else {
			badgeView.setVisibility(TextView.INVISIBLE);
		}

	}

	private static int dipToPixels(int dimensionDp, Resources ressources) {
		DisplayMetrics metrics = ressources.getDisplayMetrics();
		// applyDimension returns a float and the cast truncates, e.g. 8dp at density 1.33 gives
		// 10.64, kept as 10.
		int dimensionPixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dimensionDp, metrics);
		return dimensionPixels;
	}

	
	 public static int determineMaxTextSize(String str, float maxWidth)
	    {
	        int size = 0;
	        Paint paint = new Paint();

	        // Raises the size by one until the text is at least maxWidth wide, then returns half
	        // of it, e.g. reaching it at 20 returns 10.
	        do {
	            paint.setTextSize(++size);
	        } while(paint.measureText(str) < maxWidth);    

	        return size / 2;
	    }

	/**
	 * les classes qui Ècoutent ce evenement
	 */
	public interface BadgeNotifListener {
		public void onNbMessageChanged(int nbMessage);
	}

}
