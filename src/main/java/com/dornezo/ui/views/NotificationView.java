/*
 * Paints a Button and then two concentric circles over it: a white disc and a smaller disc filled
 * with a red radial gradient. init recomputes the center, radii and shader from the current size
 * at the start of each draw, so the constructors only zero the fields.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.Button;

public class NotificationView extends Button {

	private Paint pBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pInside = new Paint(Paint.ANTI_ALIAS_FLAG);
	RadialGradient grad = null;

	/**
	 * Ratio of the inner disc's radius to the white disc's radius.
	 */
	private float scaleInside = 0.85f;

	float x, y;
	float whiteRadius, redRadius;

	public NotificationView(Context context) {
		super(context);
		x = 0;
		y = 0;
		whiteRadius = 0;
		redRadius = 0;
	}

	public NotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		x = 0;
		y = 0;
		whiteRadius = 0;
		redRadius = 0;
	}

	public NotificationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		x = 0;
		y = 0;
		whiteRadius = 0;
		redRadius = 0;
	}

	private void init() {
		// For a 40x40 view the center is (20,20), the white radius is (40+40)/4 = 20, and the
		// inner radius is 20 × 0.85 = 17.
		x = this.getWidth() / 2.0f;
		y = this.getHeight() / 2.0f;

		// mnt cette vue est compose au final de deux cercles
		// un exterieur blanc qui sert de borer
		// un interieur rouge degrade
		whiteRadius = (this.getWidth() + this.getHeight()) / 4.0f;
		redRadius = ((this.getWidth() + this.getHeight()) / 4.0f) * scaleInside;

		pBorder.setARGB(255, 255, 255, 255);
		pBorder.setStyle(Paint.Style.FILL);

		// mnt texture du cercle rouge (euh c'est simple mais faut le voir)
		int colorCenter, colorSides;
		colorCenter = Color.argb(255, 200, 27, 0);
		colorSides = Color.argb(255, 156, 23, 0);
		// The gradient center sits one inner radius above the circle center, at (20,3) in that
		// example, with radius 34 and mirrored tiling.
		grad = new RadialGradient(x, y - redRadius, redRadius * 2, colorCenter,
				colorSides, Shader.TileMode.MIRROR);

		pInside.setStyle(Paint.Style.FILL);
		pInside.setShader(grad);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		init();

		canvas.drawCircle(x, y, whiteRadius, pBorder);
		canvas.drawCircle(x, y, redRadius, pInside);
	}

}
