/*
 * Draws a gang logo over a rounded background, with an optional level badge in the bottom right
 * and either a stroked border or a frame bitmap on top. The setGangData methods set the two
 * colors, the image and the level, and setCadre picks border or frame. onDraw layers the
 * background, the logo from the ImageView, the badge, and then the border or frame, sizing the
 * badge text from the view width each time.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.dornezo.Data;
import com.lanretro.dornezo.R;

public class IconeGangImageView extends AppCompatImageView {

    public final static String TAG = IconeGangImageView.class.getSimpleName();
    public final static boolean DEBUG = true;

    private Bitmap cadre;
    /**
     * When true, the frame bitmap replaces the stroked border and the badge gets a square corner.
     * Setting it does not request a redraw.
     */
    private boolean cadrer = false;

    /**
     * Starts at -1, and only levels above 0 show a badge.
     */
    private int level = -1;

    private Paint borderPaint;
    private Paint bkgPaint;
    private Paint txt_lvlPaint;

    private float borderWidth;

    private void init(Context context) {

        // Border width in pixels from a dimension resource; it also narrows and shifts the badge
        // text.
        borderWidth = context.getResources().getDimension(R.dimen.gang_icone_border_width);

        bkgPaint = new Paint();
        bkgPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        txt_lvlPaint = new Paint();

        cadrer = false;
    }

    /**
     * Set up the border around the gang logo
     * @param b
     */
    public void setCadre(boolean b) throws NullPointerException
            , Resources.NotFoundException
            , IllegalArgumentException
            , IllegalAccessException
            , NoSuchFieldException
    {
        this.cadrer = b;
    }

    public void setTextLevel(int lvl) {
        level = lvl;
        invalidate();
    }

    /**
     * the constructor
     *
     * @param context
     */
    public IconeGangImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * the constructor
     *
     * @param context
     * @param attrs
     */
    public IconeGangImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * the constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public IconeGangImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Method load of the gang logo
     *
     * @param resId
     * @param border_color
     * @param bkg_color
     * @param level
     */
    public void setGangData(int resId, int border_color, int bkg_color, int level) {
        //we set the colors
        bkgPaint.setColor(bkg_color);
        // Setting alpha after the color overrides the color's own alpha, so both colors are always
        // drawn opaque.
        bkgPaint.setAlpha(255);
        borderPaint.setColor(border_color);
        borderPaint.setAlpha(255);

        //we fix an anti alias
        bkgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //we set the resource
        if (resId != 0) {
            this.setImageResource(resId);
        } else {
            // A resource id of 0 shows a transparent image, leaving only the background, badge and
            // border.
            this.setImageResource(android.R.color.transparent);
        }
        //we set the level
        setTextLevel(level);
    }

    // Loads the gang logo bitmap provided by Data
    public void setGangDataFromData(int resId, int border_color, int bkg_color, int level) throws Resources.NotFoundException, IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
        //we set the colors
        bkgPaint.setColor(bkg_color);
        bkgPaint.setAlpha(255);
        borderPaint.setColor(border_color);
        borderPaint.setAlpha(255);

        //we fix an anti alias
        bkgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //we set the resource
        if (Data.getInstance() != null && Data.getInstance().getLogoBitmap(getContext(), resId) != null) {
            Log.e("GangIdddd", "  3  " + resId);
            this.setImageBitmap(Data.getInstance().getLogoBitmap(getContext(), resId));
        }
        //we set the level
        setTextLevel(level);
    }


    // Loads the virus variant of the gang logo bitmap provided by Data
    public void setGangDataFromDataInVirus(int resId, int border_color, int bkg_color, int level) throws Resources.NotFoundException, IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
        //we set the colors
        bkgPaint.setColor(bkg_color);
        bkgPaint.setAlpha(255);
        borderPaint.setColor(border_color);
        borderPaint.setAlpha(255);

        //we fix an anti alias
        bkgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //we set the resource
        if (Data.getInstance() != null && Data.getInstance().getLogoBitmapVirus(getContext(), resId) != null) {
            Log.e("GangIdddd", "  3  " + resId);
            this.setImageBitmap(Data.getInstance().getLogoBitmapVirus(getContext(), resId));
        }
        //we set the level
        setTextLevel(level);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        //compute this image's dimensions
        float borderRadius = 8;
        float bkgRadius = 8;

        float borderWidth2 = borderWidth / 2;

        int max_x = getWidth();
        int max_y = getHeight();

        //show rectangle behind the logo
        canvas.drawRoundRect(new RectF(1, 1, max_x - 1, max_y - 1), bkgRadius, bkgRadius, bkgPaint);

        //the method to draw the logo will be called
        super.onDraw(canvas);

        //we get the level
        String glvl = "" + level;

        //determine the max size of the level
        int txt_size_max = max_x / 3;
        int textSize = determineMaxTextSize("0"
                + "0"
                + "0", txt_size_max - borderWidth * 2);

        //set the text size
        txt_lvlPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        txt_lvlPaint.getTextBounds(glvl, 0, glvl.length(), bounds);

        txt_lvlPaint.setColor(Color.WHITE);
        txt_lvlPaint.setStyle(Paint.Style.FILL);

        Paint pRed = new Paint();
        pRed.setColor(Color.BLACK);
        pRed.setAlpha(90);
        pRed.setStyle(Paint.Style.FILL);
        if (!cadrer) {
            if (level > 0) {

                Path p = new Path();

                // The badge starts at its left edge, two text heights above the bottom, and runs
                // to the right edge. It drops one text height, slants to 10 px left of the bottom
                // right corner, and runs along the bottom to a third of the badge width past its
                // left edge. The fill closes it back to the start.
                p.moveTo(max_x - txt_size_max, max_y - (bounds.height() * 2));
                p.lineTo(max_x, max_y - (bounds.height() * 2));
                p.lineTo(max_x, max_y - (bounds.height() * 1));
                p.lineTo(max_x - 10, max_y);
                p.lineTo(max_x - txt_size_max - txt_size_max / 3, max_y);

                p.moveTo(max_x - txt_size_max, max_y - (bounds.height() * 2));
                canvas.drawPath(p, pRed);

                // The text is centered in the badge width, shifted left by the border width, with
                // its baseline 0.6 text heights above the bottom.
                canvas.drawText(glvl,
                        max_x - txt_size_max + ((txt_size_max - bounds.width()) / 2) - borderWidth,
                        max_y - (int) (bounds.height() * .6),
                        txt_lvlPaint);
            }
            // draw border
            canvas.drawRoundRect(new RectF(
                    borderWidth2, borderWidth2, max_x - borderWidth2, max_y - borderWidth2), borderRadius, borderRadius, borderPaint);

        } else {
            if (level > 0) {

                Path p = new Path();

                p.moveTo(max_x - txt_size_max, max_y - (bounds.height() * 2));
                p.lineTo(max_x, max_y - (bounds.height() * 2));
                // In frame mode the badge runs straight to the bottom right corner, with no
                // slanted cut.
                p.lineTo(max_x, max_y);
                p.lineTo(max_x - txt_size_max - txt_size_max / 3, max_y);
                p.moveTo(max_x - txt_size_max, max_y - (bounds.height() * 2));
                canvas.drawPath(p, pRed);

                canvas.drawText(glvl,
                        max_x - txt_size_max + ((txt_size_max - bounds.width()) / 2) - borderWidth,
                        max_y - (int) (bounds.height() * .6),
                        txt_lvlPaint);
            }
            // The frame image is decoded and scaled to the view size on every draw, and it is
            // drawn last, over the logo and badge.
            cadre = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_infogang);
            cadre = Bitmap.createScaledBitmap(cadre, max_x, max_y, false);
            canvas.drawBitmap(cadre, 0, 0, null);
        }

    }

    /**
     * Returns the first size, counting up from 1, at which str measures at least maxWidth, so the
     * text can be a little wider than maxWidth. A maxWidth of 0 or less still gives 1, since the
     * loop body runs once.
     */
    private int determineMaxTextSize(String str, float maxWidth) {
        int size = 0;
        Paint paint = new Paint();
        do {
            paint.setTextSize(++size);
        } while (paint.measureText(str) < maxWidth);
        return size;
    }

}
