/*
 * An ImageView that paints its image and then, when a positive ingot cost is set, writes that cost
 * in red over it. The cost can only be set through the constructor that also takes the image
 * resource.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanretro.dornezo.R;

public class IconeGangChooserImageView extends ImageView {

    public final static String TAG = IconeGangImageView.class.getSimpleName();
    public final static boolean DEBUG = true;

    /**
     * Stays zero unless the four-argument constructor sets it, and zero keeps the cost text
     * hidden.
     */
    private int nbIngotsCost = 0;

    private Context context;

    public IconeGangChooserImageView(Context context) {
        super(context);
        init(context);
        // onDraw reads this field, so every constructor stores the context.
        this.context = context;
    }

    public IconeGangChooserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context = context;

    }

    public IconeGangChooserImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        this.context = context;
    }

    public IconeGangChooserImageView(int id, Context context, int nbIngotsCost){
        super(context);

        init(context);

        this.nbIngotsCost = nbIngotsCost;

        //we set the resource
        this.setImageResource(id);

        this.context = context;

        invalidate();
    }

    private void init(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas){

        super.onDraw(canvas);

        int height = getHeight();

        Paint text=new Paint();

        text.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A new Paint with the red color from resources is built on each draw; its text size is
        // the Paint default.
        text.setColor(context.getApplicationContext().getResources().getColor(R.color.red));

        // The cost text shows only when positive, with its baseline on the view's bottom. It is
        // drawn after super.onDraw, so it shows over the image.
        if (nbIngotsCost > 0)
            canvas.drawText(context.getString(R.string.XXX_lingots, nbIngotsCost), 0, height, text);

    }


}
