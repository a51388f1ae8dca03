/*
 * Draws a player's progression as two stacked bands over the ImageView's own content. The upper
 * band shows ten sub-level slots, a fill for the completed ones and a pulsing outline around the
 * current one. The lower band shows the points earned toward the next step, with an earned/needed
 * label. Data arrives through setprogression or updateProgression, and updateProgression flags
 * level or sub-level rises and restarts a staged animation. A Timer triggers redraws, and each
 * onDraw moves the markers a fifteenth of the way to their targets.
 */
package com.dornezo.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dornezo.compte.CompteActivity;
import com.dornezo.typesCD.ProgressionCd;
import com.lanretro.dornezo.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressionPlayerView extends ImageView {

	public static final String TAG = ProgressionPlayerView.class.getSimpleName();
	public static final boolean DEBUG = true;
	/**
	 * Only requests redraws; it is created in init and cancelled by destroyTimer, which also runs
	 * on detach.
	 */
	private Timer timer;

	public void destroyTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			// Nulling the field lets the null checks treat the timer as gone.
			timer = null;
		}
	}

	private Bitmap progressbar = null;
	private Bitmap progressselect = null;
	private Bitmap progresslevel = null;
	private boolean draw_progresslevel = false;
	private ProgressionCd progression = null;
	private boolean initialized = false;
	private float borderWidth;
	private Context mcontext = null;
	private Paint bkgPaint;

	private Paint borderPaint;

	private Paint OrangePaint;
	private Paint SemiOrangePaint;
	private Paint ColorText;
	private boolean new_sublevel = false;
	private boolean new_level = false;

	/**
	 * Signed alpha for the pulsing outline; it can go negative because onDraw paints with its
	 * absolute value.
	 */
	private int semiOrangeA = 255;

	public ProgressionPlayerView(Context context) {
		super(context);
		init(context);
	}

	public ProgressionPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ProgressionPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context context) {
		this.mcontext = context;

		borderWidth = mcontext.getResources().getDimension(R.dimen.gang_icone_border_width);

		bkgPaint = new Paint();
		bkgPaint.setStyle(Paint.Style.FILL);
		bkgPaint.setARGB(70, 0, 0, 0);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setARGB(255, 0, 0, 0);

		OrangePaint = new Paint();
		OrangePaint.setStyle(Paint.Style.FILL);
		OrangePaint.setARGB(255, 255, 130, 0);

		SemiOrangePaint = new Paint();
		SemiOrangePaint.setStyle(Paint.Style.STROKE);

		SemiOrangePaint.setStrokeWidth(borderWidth);
		SemiOrangePaint.setARGB(185, 255, 130, 0);

		ColorText = new Paint();
		ColorText.setARGB(255, 255, 255, 255);
		ColorText.setTextSize(20.0f);
		ColorText.setTextAlign(Paint.Align.CENTER);
		// Instance field initializers run before constructor bodies, so timerTask already exists
		// here. The 33 ms period gives about 30 redraws per second, and the timer is started only
		// if CompteActivity.thisActivity is set at construction.
		if (timer == null) {
			if (CompteActivity.thisActivity != null) {
				timer = new Timer();
				timer.schedule(timerTask, 0, 33);
			}
		}
		if (DEBUG) {
			Log.v(TAG, "Init ProgressView");
		}
	}

	public void setDraw_progresslevel(boolean new_draw_progresslevel) {
		this.draw_progresslevel = new_draw_progresslevel;
	}

	public void setnewlevel(boolean new_new_level) {
		this.new_level = new_new_level;
	}

	public boolean getnewlevel() {
		return new_level;
	}

	public void setnewsublevel(boolean new_new_level) {
		this.new_sublevel = new_new_level;
	}

	public boolean getnewsublevel() {
		return new_sublevel;
	}

	/**
	 * Returns -1 until a progression is set; getsublevel does the same.
	 */
	public int getlevel() {
		if (progression != null) {
			return progression.getlevel();
		}
		return -1;
	}

	public int getsublevel() {
		if (progression != null) {
			return progression.getsublevel();
		}
		return -1;
	}

	public void setprogression(ProgressionCd new_progression) {
		this.progression = new_progression;
		// Records a baseline so that later updateProgression calls can detect rises; unlike
		// updateProgression, this does not reset the animation stage.
		initialized = true;
		invalidate();
	}

	public String getactionReward() {
		if (progression != null)
			return progression.getactionReward();
		else
			return null;
	}

	public void updateProgression(ProgressionCd new_progression) {
		// Only a change between two non-null progressions after setprogression counts. A level
		// rise takes precedence over a sub-level rise, so one call sets at most one flag, and the
		// flags stay set until a caller clears them.
		if (initialized && new_progression != null && progression != null && progression.getlevel() < new_progression.getlevel()) {
			new_level = true;
		} else if (initialized && new_progression != null && progression != null && progression.getsublevel() < new_progression.getsublevel()) {
			new_sublevel = true;
		}

		progression = new_progression;
		// Restarts the stages: arrow moving (0), points fill moving (1), done (2). The offsets are
		// kept, so the markers move on from where they were last drawn.
		stepAnim = 0;
		if (DEBUG) {
			if (progression != null) {
				Log.v("Update", "Update progression " + progression.getlevel() + " " + progression.getpointsnextstep() + " " + progression.getpointstonextstep() + " "
						+ progression.getpowerpoints() + " " + progression.getsublevel());
			} else
				Log.v("Update", "Update progression null");
		}

		invalidate();
	}

	public int getAlphaSemiOrange() {
		return semiOrangeA;
	}

	/**
	 * Positions the three animated markers have reached so far; onDraw moves each toward its
	 * target on every frame.
	 */
	float offsetX_stepArrow = 0.0f;
	float offsetX_levelArrow = 0.0f;
	float offsetX_orangePaint = 0.0f;
	int stepAnim = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			int height = getHeight();
			int width = getWidth();

			// The view splits into the sub-level band above and the points band below, with dy, a
			// tenth of the height, as a downward shift. For example, height 80 gives dy 8, top 18
			// and sep 38.
			float sepY = (height / (float) 2);
			float dy = ((height / (float) 2) / (float) 5);
			int top = (int) ((height / (float) 2 / (float) 4) + dy);
			int sep = (int) (sepY - (height / (float) 2 / (float) 4) + dy);

			float pointPourLevel = 0.0f;
			int current_sublevel = 0;
			if (progression != null) {
				// Fraction of the step already earned: with 200 needed and 50 still to go, (200 -
				// 50) / 200 = 0.75.
				pointPourLevel = (progression.getpointsnextstep() - progression.getpointstonextstep()) / (float) progression.getpointsnextstep();
				current_sublevel = progression.getsublevel();
			}

			Rect rect = new Rect();

			rect.left = (int) ((width / (float) 23));
			rect.top = (int) ((height / (float) 8) + dy);
			rect.right = (int) (width - width / (float) 23);
			rect.bottom = (int) (height / (float) 2 - (height / (float) 8) + dy);

			// The bar spans the width minus a width/23 margin on each side, so width 460 gives a
			// margin of 20 and a bar of 420. substep_width is half of one sub-level slot (21), and
			// sub-level 3 puts sublevel_move at 126.
			float progressbar_width = (width - width / (float) 23) - width / (float) 23;
			float substep_width = progressbar_width / (float) 20.0f;
			float progressbar_height = (rect.bottom - rect.top);
			// horizontal position of the current sub-level inside the bar
			float sublevel_move = (current_sublevel / (float) 10.0f) * progressbar_width;
			canvas.drawRect(rect, bkgPaint);

			// The outline covers the current slot, inset 0.18 substep on the left, 0.24 on the
			// right, and 20% of the band height at top and bottom.
			rect.left = (int) (width / (float) 23 + sublevel_move + 0.18 * substep_width);
			rect.right = (int) (width / (float) 23 + (((current_sublevel + 1) / (float) 10.0f) * progressbar_width - 0.24 * substep_width));
			rect.top = (int) (height / (float) 8 + (progressbar_height * 0.2) + dy);
			rect.bottom = (int) (height / (float) 2 - height / (float) 8 - (progressbar_height * 0.2) + dy);
			// The pulse only runs once the arrow has arrived. Alpha counts down 8 per frame from
			// 255 through zero to -249, then jumps to 247, so the absolute value fades the outline
			// out and back in.
			if (stepAnim > 0) {
				if (semiOrangeA <= -247
				) {
					semiOrangeA =
							247;
				} else {
					semiOrangeA = semiOrangeA - 8;
				}
				SemiOrangePaint.setAlpha(Math.abs(semiOrangeA));
			}
			canvas.drawRect(rect, SemiOrangePaint);

			rect.top = top;
			rect.bottom = sep;
			int left = rect.left = (int) (width / (float) 23);
			// The completed sub-level fill is sublevel_move pixels wide, clamped at zero, and is
			// then shifted right by the margin.
			rect.right = (int) sublevel_move;
			if (rect.right < 0)
				rect.right = 0;
			rect.right += rect.left;

			canvas.drawRect(rect, OrangePaint);

			rect.right = (int) (width - width / (float) 23);
			// The bitmap is decoded and scaled to width by height/2 on the first draw only, so
			// later size changes reuse that first copy.
			if (progressbar == null) {
				progressbar = BitmapFactory.decodeResource(getResources(), R.drawable.profil_progressbar);
				progressbar = Bitmap.createScaledBitmap(progressbar, width, (int) (height / (float) 2), false);
			}
			canvas.drawBitmap(progressbar, 0, dy, null);
			rect.top = (int) ((height / (float) 2) + (height / (float) 8) + dy);
			rect.bottom = (int) (height - (height / (float) 8) + dy);
			canvas.drawRect(rect, bkgPaint);
			float progressbar_move = progressbar_width * pointPourLevel;

			// Without the activity the fill snaps to its target instead of stepping; the level
			// arrow below does the same.
			if (CompteActivity.thisActivity == null) {
				offsetX_orangePaint = rect.left + progressbar_move;
			}
			if (stepAnim == 1) {
				// The fill steps by a fifteenth of its absolute target x. Within one step it snaps
				// to the target and moves on to stage 2, and a target behind the current fill
				// snaps at once.
				if (offsetX_orangePaint <= rect.left + progressbar_move - (rect.left + progressbar_move) / (float) 15) {
					offsetX_orangePaint += (rect.left + progressbar_move) / (float) 15;
				} else {
					offsetX_orangePaint = rect.left + progressbar_move;
					if (stepAnim == 1)
						stepAnim = 2;
				}
			}
			// The fill runs from the band's left edge to the animated x and is never narrower than
			// zero.
			rect.right = rect.left;
			if (rect.right < (int) offsetX_orangePaint) {
				rect.right = (int) offsetX_orangePaint;
			}

			canvas.drawRect(rect, OrangePaint);
			rect.right = (int) (width - width / (float) 23);
			canvas.drawRect(rect, borderPaint);

			if (progressselect == null) {
				progressselect = BitmapFactory.decodeResource(getResources(), R.drawable.profil_progressbar_arrow);
			}
			if (CompteActivity.thisActivity == null) {
				offsetX_levelArrow = sublevel_move;
			}
			// The arrow moves in every stage, but only its arrival moves stage 0 to 1, which
			// starts the points fill.
			if (offsetX_levelArrow < sublevel_move - sublevel_move / (float) 15) {
				offsetX_levelArrow += sublevel_move / (float) 15;
			} else {
				offsetX_levelArrow = sublevel_move;
				if (stepAnim == 0)
					stepAnim = 1;
			}
			rect.right = (int) (offsetX_levelArrow);

			// The arrow is drawn half a slot right of its offset and 2 px above the points band,
			// whose top rect still holds.
			canvas.drawBitmap(progressselect, rect.right + substep_width, rect.top - progressselect.getHeight() - 2, null);

			if (progression != null) {
				// The label, such as 150/200, is drawn first in black, shifted 2 px down and right
				// as a shadow, then in white. Its size is the band height minus height/24.
				String points_level = (progression.getpointsnextstep() - progression.getpointstonextstep()) + "/" + progression.getpointsnextstep();
				ColorText.setTextSize(rect.bottom - rect.top - height / (float) (8 * 3));
				ColorText.setARGB(255, 0, 0, 0);
				canvas.drawText(points_level, width / (float) 2 + 2, rect.bottom - height / (float) 15 + 2, ColorText);
				ColorText.setARGB(255, 255, 255, 255);
				canvas.drawText(points_level, width / (float) 2, rect.bottom - height / (float) 15, ColorText);

				if (draw_progresslevel) {
					rect.left = left;
					rect.top = top;
					if (progresslevel == null) {
						progresslevel = BitmapFactory.decodeResource(getResources(), R.drawable.profil_stepbar_arrow);
					}
					if (progresslevel != null) {
						rect.top = rect.top - progresslevel.getHeight();

						// Target x of the level arrow, measured from the left margin and centred
						// by half the bitmap width. It steps by a fifteenth of itself like the
						// others, but regardless of stepAnim or the activity, and is drawn only
						// below level 6.
						float poslevelArrow = 0.0943f * progressbar_width + progressbar_width * (float) progression.getlevel() * 0.16576819f - progresslevel.getWidth() / (float) 2;
						if (offsetX_stepArrow <= poslevelArrow - poslevelArrow / (float) 15) {
							offsetX_stepArrow += poslevelArrow / (float) 15;
						} else {
							offsetX_stepArrow = poslevelArrow;
						}
						rect.left = (int) (rect.left + offsetX_stepArrow);

						if (progression.getlevel() < 6)
							canvas.drawBitmap(progresslevel, rect.left, rect.top, null);
					}
				}

			}
		} catch (Exception e) {
			// A failure anywhere in the drawing is logged and the rest skipped, so super.onDraw
			// still paints the ImageView content.
			e.printStackTrace();
		}
		super.onDraw(canvas);
	}

	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer's thread, so it queues the redraw with postInvalidate instead of
			// calling invalidate.
			ProgressionPlayerView.this.postInvalidate();

		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// The timer is only scheduled from init, so after this a reattached view gets no timed
		// redraws.
		destroyTimer();
		super.onDetachedFromWindow();

	}

}
