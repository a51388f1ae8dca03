/*
 * Animates a ProgressBar toward each value passed to setProgress and tells a weakly held observer
 * when the bar gets there. On API 11 and up with animation on, one ValueAnimator is built on first
 * use and then reused. Each call cancels it, retargets it from the shown progress to the new
 * value, and restarts it, and its update listener feeds each frame to the base class. With
 * animation off, the value is set at once and the observer is called synchronously.
 */
package com.dornezo.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class ProgressionGangView extends ProgressBar {
	
    public interface ProgressGangViewObserver {
        public void onAnimationFinish();
    }

    private static final Interpolator DEFAULT_INTERPOLATER = new AccelerateDecelerateInterpolator();
    /**
     * Held weakly so the view does not keep the observer alive; once it is collected, the
     * callbacks are dropped.
     */
    private WeakReference<ProgressGangViewObserver> observer = null;

    private boolean animate = true;
    
    
    /**
     * Lets the listener post onAnimationFinish only once per animated setProgress call; it is
     * cleared before each restart.
     */
    private boolean isAnimationFinish = false;

    private ValueAnimator animator;
    private boolean hasDelay = true;
    private int currentProgress = 0;


    public ProgressionGangView(Context context) {
        super(context);
    }

    public ProgressionGangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressionGangView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setObserver(ProgressGangViewObserver observer) {
        this.observer = new WeakReference<ProgressionGangView.ProgressGangViewObserver>(observer);
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    @Override
    public synchronized void setProgress(int progress) {

        currentProgress = progress;
        if (animate && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (animator != null) {
                animator.cancel();
            }
            isAnimationFinish = false;
            if (animator == null) {
                animator = ValueAnimator.ofInt(getProgress(), currentProgress);
                animator.setDuration(1000);
                
                // hasDelay is read only when the animator is first built, so changing it later
                // leaves the start delay as it was.
                if (hasDelay) {
                    animator.setStartDelay(700);
                }

                // The frame delay is static, so this sets it for every ValueAnimator in the
                // process, not just this one.
                ValueAnimator.setFrameDelay(16);

                animator.setInterpolator(DEFAULT_INTERPOLATER);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Calls the base setter directly, because going through this override
                        // would restart the animation on every frame.
                        ProgressionGangView.super.setProgress((Integer) animation.getAnimatedValue());
                        // The max check ends the run when the target is above getMax():
                        // ProgressBar clamps the shown value, so it could never equal
                        // currentProgress.
                        if (observer != null && !isAnimationFinish
                                && (ProgressionGangView.this.getProgress() == currentProgress || ProgressionGangView.this
                                        .getMax() == ProgressionGangView.this.getProgress())) {
                            isAnimationFinish = true;
                            post(new Runnable() {
                                public void run() {
                                    if (observer.get() == null) return;
                                    observer.get().onAnimationFinish();
                                }
                            });
                        }
                    }
                });
            } else {
                // Resumes from whatever the bar shows after the cancel, so a bar stopped at 55 and
                // sent to 20 animates from 55 to 20.
                animator.setIntValues(getProgress(), currentProgress);
            }
            animator.start();
        } else {
        	super.setProgress(currentProgress);
            if (observer != null && observer.get() != null) {
                observer.get().onAnimationFinish();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // If the animation is cancelled here before it reaches its target, the observer is not
            // notified.
            animator.cancel();
        }
    }

    public boolean isHasDelay() {
        return hasDelay;
    }

    public void setHasDelay(boolean hasDelay) {
        this.hasDelay = hasDelay;
    }
}
