/*
 * Pulses a colour filter on a drawable. start schedules a Timer every 33 ms. Each tick posts work
 * to MainActivity.thisActivity's UI thread, which computes a triangle wave over ANIM_DURATION and
 * blends a LightingColorFilter between no change and the given multiply and add values. stop sets
 * isInterrupt, cancels the timer and clears the filter; ticks are skipped while no MainActivity is
 * set.
 */
package com.dornezo.ui.anim;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import com.dornezo.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ColorBeating {
	
	/**
	 * One full pulse in ms, from no effect to full effect and back.
	 */
	private final int ANIM_DURATION=1000;
	private long timeStart=0;
	/**
	 * Set by stop. A tick already posted to the UI thread checks it and clears the filter instead
	 * of applying one.
	 */
	private boolean isInterrupt=false;
	
	/**
	 * Channel values reached at the pulse peak. add is the grey level added to each RGB channel at
	 * the peak.
	 */
	private int mulA;
	private int mulR;
	private int mulG;
	private int mulB;
	private int add;
	private Drawable image;
	private WeakReference<Activity> activity=null;
	
	public ColorBeating(Activity a, Drawable image, int mulA, int mulR, int mulG, int mulB, int add){
		this.mulA=mulA;
		this.mulR=mulR;
		this.mulG=mulG;
		this.mulB=mulB;
		this.add=add;
		
		this.image=image;
		activity=new WeakReference<Activity>(a);
	}
	public ColorBeating(Activity a, ImageView iv, int mulA, int mulR, int mulG, int mulB, int add){
		this(a,iv.getDrawable(), mulA, mulR, mulG, mulB,  add);
	}
	public ColorBeating(Activity a, Button b, int mulA, int mulR, int mulG, int mulB, int add){
		this(a,b.getBackground(), mulA, mulR, mulG, mulB,  add);
	}
	
	private Timer timer;
	private TimerTask colorBeatingTask;
	
	/**
	 * timeStart is reset so each start begins at zero effect.
	 */
	public void start(){
		isInterrupt=false;
		timeStart = System.currentTimeMillis();
		timer = new Timer();
		colorBeatingTask = new ColorBeatingTask();
			timer.scheduleAtFixedRate(colorBeatingTask, 0, 33); // 33ms = 30FPS
	}
	
	
	public void stop(){
		isInterrupt=true;
		if (null != timer) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		colorBeatingTask = null;
		// image must be non-null here, since stop clears its filter directly.
		image.setColorFilter(null);
	}
	
	private class ColorBeatingTask extends TimerTask{

		@Override
		public void run() {
			if(MainActivity.thisActivity!=null){
				MainActivity.thisActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							long time = System.currentTimeMillis();
							time -= timeStart;
							// Triangle wave: 1250 ms elapsed → 250 → 0.25 → 0.5, and 1750 ms → 750
							// → 0.75 → 1.5 → 0.5.
							time %= ANIM_DURATION;
							float percent = time / (float) ANIM_DURATION; // 0-1
							percent *= 2; // 0-2
							if (percent > 1) {
								percent = 2 - percent; // 2-0
							}

							// Linear blend: at percent 0 every multiply channel is 255 and add is
							// 0, which leaves colours unchanged. At percent 1 the mul values and
							// add apply in full.
							int is = (int) ((1 - percent) * 255);

							int a = (int) (mulA * percent + is);
							int r = (int) (mulR * percent + is);
							int g = (int) (mulG * percent + is);
							int b = (int) (mulB * percent + is);
							int add2 = (int) (add * percent);
							LightingColorFilter colorFilter = new LightingColorFilter(
									Color.argb(a, r, g, b), Color.argb(0, add2,
											add2, add2));

							if (!isInterrupt) {
								image.setColorFilter(colorFilter);
							} else {
								image.setColorFilter(null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
		}
		
	}

}
