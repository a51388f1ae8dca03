/*
 * Plays a GIF decoded from a raw resource with Movie, scaled to the view's width. setImageResource
 * decodes it and requests layout, and onMeasure then sizes the view to the movie's own pixels.
 * Each onDraw picks a frame from elapsed time, draws it, adds a rounded red border and invalidates
 * itself, so frames keep coming while a movie is set. Nothing is drawn before a movie is set.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.lanretro.dornezo.R;

public class GIFView extends View {

    private Movie mMovie;
    private int mMovieResourceId;

    // Setting movie start time at 0
    private long mMovieStart = 0;
    /**
     * Position within the movie in milliseconds, recomputed before each frame.
     */
    private int mCurrentAnimationTime = 0;
    private static final int DEFAULT_MOVIEW_DURATION = 1000;

    public GIFView(Context context) {
        super(context);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor, used when inflating from XML, switches to a software layer, and
        // only on API 11 and later.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageResource(int mvId) {
        this.mMovieResourceId = mvId;
        InputStream is = getResources().openRawResource(mMovieResourceId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not used: the size is the movie's width and height, or the
        // suggested minimum when there is no movie.
        if (mMovie != null)
            setMeasuredDimension(mMovie.width(), mMovie.height());
        else
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            updateAnimtionTime();
            drawGif(canvas);
            // Requesting another draw right away keeps the animation running.
            invalidate();
        }
    }

    private void updateAnimtionTime() {
        long now = SystemClock.uptimeMillis();

        // Start time
        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        // Duration
        int dur = mMovie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }

        // Elapsed time wraps around the duration: a start at 5000, now at 12300 and a 2000 ms
        // movie give frame time 1300. A zero duration is treated as 1000 ms.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);

    }

    private void drawGif(Canvas canvas) {

        mMovie.setTime(mCurrentAnimationTime);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setPathEffect(new CornerPathEffect(20));

        // The frame is rendered at the movie's own size into an offscreen bitmap, then scaled onto
        // the view.
        Bitmap b = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        mMovie.draw(c, 0, 0);

        Rect src = new Rect(0, 0, mMovie.width(), mMovie.height());
        // The height keeps the aspect ratio at the view's width: a 200x100 movie in a 300 px wide
        // view draws 150 px tall.
        Rect dst = new Rect(0, 0, getWidth(),
                (int) ((double) mMovie.height() * getWidth() / mMovie.width()));

        canvas.drawBitmap(b, src, dst, paint);


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(getResources().getColor(R.color.red_transparency));
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        // The border uses the same scaled height, is inset by 1 px, and has a corner radius of 15.
        canvas.drawRoundRect(new RectF(1, 1, (getWidth() - 1), (int) ((double) mMovie.height() * getWidth() / mMovie.width()) - 1), 15, 15, paint);

    }


}
