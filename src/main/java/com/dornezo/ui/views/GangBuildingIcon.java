/*
 * Shows a building image, picked from its type and level, stretched over the whole view. setType
 * and setLevel pick and decode the bitmap, and setExist and setActive change how onDraw paints it;
 * each setter asks for a redraw. A building that does not exist is painted as a black silhouette,
 * and one that exists is painted in its colors, fully opaque when active and faded when not.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanretro.dornezo.R;

public class GangBuildingIcon extends ImageView {

    private Context context = null;
    private boolean isActive = false;
    private boolean isExist = false;
    private int level = 0;
    private String buildingType = "";

    /**
     * Starts as the level-one mansion and is replaced whenever setLevel picks another image.
     */
    private Bitmap draw_building = null;
    private Rect rect_building = null;
    private Paint paint_building = null;
    private ColorFilter cf = null;

    public GangBuildingIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The constructor
     * @param context
     * @param attrs
     */
    public GangBuildingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The constructor
     * @param context
     */
    public GangBuildingIcon(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.mansion_level1_big);
        // SRC_ATOP with black keeps the bitmap's alpha but paints every visible pixel black, which
        // gives the silhouette.
        cf = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        this.paint_building = new Paint();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {


        // The target rect follows the view's current size.
        if (rect_building == null || rect_building.width() != getWidth() || rect_building.height() != getHeight()) {
            // Recreated only when the size changes, so steady draws reuse the same rect.
            rect_building = new Rect(0, 0, getWidth(), getHeight());
        }

        // Only this branch sets the view's alpha; a building that does not exist keeps whatever
        // alpha was set last.
        if (isExist) {

            paint_building.setColorFilter(null);

            if (!isActive) {
                // Before Honeycomb the ImageView int alpha (0 to 255) is used, and later the View
                // float alpha, so 100 and 0.4 both give about 40 percent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    this.setAlpha(100);
                else
                    this.setAlpha(0.4f);
            } else {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    this.setAlpha(255);
                else
                    this.setAlpha(1f);
            }
        } else {
            paint_building.setColorFilter(cf);
        }

        // super.onDraw is not called, so only draw_building is painted, not the ImageView
        // drawable.
        canvas.drawBitmap(draw_building, null, rect_building, paint_building);

    }

    /**
     * @return the isActive
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * @param isActive the isActive to set
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
        invalidate();
    }

    /**
     * @return the isExist
     */
    public boolean isExist() {
        return isExist;
    }

    /**
     * @param isExist the isExist to set
     */
    public void setExist(boolean isExist) {
        this.isExist = isExist;
        invalidate();
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        Log.e("GetbuildingImageMethod", "GangBuildingIcon");
        this.level = level;

        // Casino and mansion share the same bands: up to 4, 5 to 9, 10 to 14, and 15 pick images
        // one to four, so level 12 gives the third. Above 15 no branch matches and the previous
        // bitmap stays. A bank shows one image at any level, and any other type, including the
        // empty default, counts as a mansion.
        if (buildingType.equals("casino")) {
            if (level <= 4) {
                this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.casino_lvl1_big);
            } else if (level <= 9) {
                this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.casino_lvl2_big);
            } else if (level <= 14) {
                this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.casino_lvl3_big);
            } else if (level <= 15) {
                this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.casino_lvl4_big);
            }
        } else if (buildingType.equals("bank")) {
            this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.bank);
        } else if (level <= 4) {
            this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.mansion_level1_big);
        } else if (level <= 9) {
            this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.mansion_level2_big);
        } else if (level <= 14) {
            this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.mansion_level3_big);
        } else if (level <= 15) {
            this.draw_building = BitmapFactory.decodeResource(getResources(), R.drawable.mansion_level4_big);
        }
        invalidate();
    }


    public void setGifGlideImage(Bitmap bitmap) {
        // Glide loads the bitmap as a GIF into this ImageView, caching the source on disk and
        // cross-fading it in.
        Glide
                .with(context)
                .load(bitmap)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(this);

    }

    public void setType(String type) {
        buildingType = type;
        // Reapplying the current level makes the bitmap follow the new type, so setType and
        // setLevel may come in either order. A null type fails at equals in setLevel.
        setLevel(level);
    }
}
