/*
 * Draws a Button as usual and, when the strike flag is set, lays one red cubic curve over it as a
 * strike mark. onDraw lets Button paint first, then rebuilds the curve from the view's visible
 * area on every draw, reusing one Path and one Paint. The flag is the only state callers change.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanretro.dornezo.R;

public class ButtonPromoPrice extends Button {
    private Context context = null;
    /**
     * Off by default; while false, onDraw stops after Button's own drawing.
     */
    private boolean strikePrice = false;
    private Paint paint;
    private Path mPath;
    private Rect bounds = null;
    private float x0 = 0;
    private float y0 = 0;
    private float x1 = 0;
    private float y1 = 0;
    private float x2 = 0;
    private float y2 = 0;
    private float x3 = 0;
    private float y3 = 0;

    public ButtonPromoPrice(Context context) {
        super(context);
        init(context);
    }

    public ButtonPromoPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonPromoPrice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mPath = new Path();
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!strikePrice) {
            return;
        }

        // Bounds are taken from the view's current size on every struck draw.
        if (bounds == null) {
            bounds = new Rect();
        }
        // Scroll offsets are added because the canvas in onDraw is translated by the scroll, so
        // the mark stays over the visible area.
        bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());

        // The points come from integer division; for a 120x60 view at scroll 0 the start is
        // (20,30), the controls (40,24) and (105,12), and the end (105,15), so the curve rises
        // from the left middle to near the top right.
        x0 = bounds.left + bounds.width() / 6;
        y0 = bounds.top + bounds.height() / 2;

        x1 = bounds.left + bounds.width() / 3;
        y1 = bounds.top + bounds.height() * 2 / 5;

        x2 = (bounds.left + bounds.width()) - (bounds.width() / 8);
        y2 = bounds.top + bounds.height() / 5;

        x3 = (bounds.left + bounds.width()) - (bounds.width() / 8);
        y3 = bounds.top + bounds.height() / 4;

        // Without the reset, each draw would append another curve to the same path.
        mPath.reset();
        mPath.moveTo(x0, y0); // used for first point
        mPath.cubicTo(x1, y1, x2, y2, x3, y3);

        paint.setColor(getResources().getColor(R.color.red_newdesign));
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        canvas.drawPath(mPath, paint);

    }

    public boolean isStrikePrice() {
        return strikePrice;
    }

    /**
     * Does not request a redraw; the change shows on the next draw.
     */
    public void setStrikePrice(boolean strikePrice) {
        this.strikePrice = strikePrice;
    }
}
