/*
 * Loads a bitmap by id from the Data singleton and keeps it at full, half and quarter size; when
 * the lookup returns null, all four fields stay null.
 */
package com.dornezo.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.dornezo.Data;

public class ImageBundle {

	private Bitmap logo = null;
	private Bitmap logoSize18 = null;
	private Bitmap logoSize17 = null;
	private Bitmap logoSize16 = null;

	public ImageBundle(int id) {
		logo = Data.getInstance().getBitmap(id);

		if(logo != null)
		{
			Log.e("LogoNotNullHai", " hua ");

			// logoSize18 is the same object as logo; the other two scale it with integer division,
			// so 200x120 gives 100x60 and 50x30.
			logoSize18 = logo;
			logoSize17 = Bitmap.createScaledBitmap(logoSize18,
					(logoSize18.getWidth() / 2),
					(logoSize18.getHeight() / 2), true);
			logoSize16 = Bitmap.createScaledBitmap(logoSize18,
					(logoSize18.getWidth() / 4),
					(logoSize18.getHeight() / 4), true);
		}

		else
		{
			Log.e("LogoNullHai", " hua ");
		}
	}

	/**
	 * @return the logo
	 */
	public Bitmap getLogo() {
		return logo;
	}
	/**
	 * @return the logoSize18
	 */
	public Bitmap getLogoSize18() {
		return logoSize18;
	}



	/**
	 * @return the logoSize17
	 */
	public Bitmap getLogoSize17() {
		return logoSize17;
	}


	/**
	 * @return the logoSize16
	 */
	public Bitmap getLogoSize16() {
		return logoSize16;
	}
}
