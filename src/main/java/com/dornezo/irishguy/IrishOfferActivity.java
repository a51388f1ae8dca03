/*
 * Shows a timed refill offer in a transparent, untitled window, reading the current offer from
 * IrishManager, which must already hold one before the screen is created. Each second a TimerTask,
 * started in onResume and cancelled in onPause, lowers the offer's timer and posts
 * onIrishTimeUpdate to the UI thread; when the timer reaches zero the screen finishes. The refill
 * button opens the ingot purchase screen when the player lacks ingots, or otherwise asks for
 * confirmation and runs PurchaseRefillAsyncTask, whose callbacks re-enable the button and finish.
 * drawTextOffer paints a tilted two-line label onto a picture.
 */
package com.dornezo.irishguy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.dornezo.tasks.PurchaseRefillAsyncTask;
import com.lanretro.dornezo.R;

import java.util.Timer;
import java.util.TimerTask;

public class IrishOfferActivity extends BaseDorneZoSherlockActivity implements PurchaseRefillAsyncTask.PurchaseRefillInterface {
	
	
	private TextView txt_IrishGuyTimer = null;
	private Button btn_IrishGuyRefill = null;
	private TextView txt_IrishGuyIngots = null;
	private ImageView img_IrishLastChance = null;
	private TextView txt_IrishGuyTimer_label = null;
	

	private Timer timer;
	private TimerTask task = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The no-title feature has to be requested before setContentView adds content, or Android
		// throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_irish_offer);
		super.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Views must be looked up first, because initUserControl and updateUserControls write into
		// them.
		initCreatedView();
		initUserControl();
		updateUserControls();
	}
	
	
	@Override
	public void onResume () {
		super.onResume();
		
		// The null check keeps a single timer running; onPause sets it back to null, so each
		// resume starts a fresh one.
		if(this.timer == null) {
			if (this.task != null) {
				this.task.cancel();
				this.task = null;
			}
			this.task = getTask();
			this.timer = new Timer();
			// With no initial delay, the first tick runs right away, so a timer at 30 shows 29 on
			// resume and then drops once per 1000 ms.
			this.timer.scheduleAtFixedRate(task,0,1000);	
		}
		
		updateUserControls();	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Cancelling both the task and the timer stops the countdown while the screen is paused,
		// so the offer's timer only runs down while the screen is in front.
		if (this.task != null) {
			this.task.cancel();
			this.task = null;
		}
		if(this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
			this.timer= null;
		}
	}
	
	/**
	 * init View
	 */
	private void initCreatedView() {
		txt_IrishGuyTimer = (TextView)findViewById(R.id.txt_IrishGuyTimer);
		btn_IrishGuyRefill = (Button)findViewById(R.id.btn_IrishGuyRefill);
		txt_IrishGuyIngots = (TextView)findViewById(R.id.txt_IrishGuyIngots);
		img_IrishLastChance = (ImageView)findViewById(R.id.img_IrishLastChance);
		txt_IrishGuyTimer_label = (TextView)findViewById(R.id.txt_IrishGuyTimer_label);
	}
	
	private void initUserControl() {
		btn_IrishGuyRefill.setText(getString(R.string.XXX_lingots, IrishManager.getInstance().getIrish().getPrice()));
		
		btn_IrishGuyRefill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled at once so that repeated taps can't start a second
				// purchase; it is re-enabled on the not-enough-ingots path, on the dialog's no
				// button, or in the purchase callbacks.
				IrishOfferActivity.this.btn_IrishGuyRefill.setEnabled(false);
				// Only a strictly higher price sends the player to buy ingots: with a price of 50
				// and 40 ingots the purchase screen opens, while 50 and 50 leads to the
				// confirmation dialog.
				if(IrishManager.getInstance().getIrish().getPrice() > Player.getInstance().getIngots()) {
					IrishOfferActivity.this.btn_IrishGuyRefill.setEnabled(true);
					Intent intent = new Intent(getApplicationContext(),PurchaseIngotsActivity.class);
					startActivity(intent);
					
				}
				else {
					AlertDialog alertDialog = new AlertDialog.Builder(IrishOfferActivity.this).create();
					alertDialog.setTitle(getString(R.string.que_faire));
					alertDialog.setMessage(getString(R.string.vraiment_sur));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.oui), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			        		PurchaseRefillAsyncTask task = new PurchaseRefillAsyncTask(getApplicationContext());
			        		task.setListener(IrishOfferActivity.this);
			        		
			        		// The task receives the premium id and the price as strings, in that
			        		// order.
			        		task.execute(""+IrishManager.getInstance().getIrish().getPremiumId(),""+IrishManager.getInstance().getIrish().getPrice());
			            }
			        });
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.non), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	IrishOfferActivity.this.btn_IrishGuyRefill.setEnabled(true);
			            }
			        });
					alertDialog.show();
				}
			}
		});
		
		drawTextOffer();
		
	}
	
	private void updateUserControls() {
		// Because onResume calls this, the balance is refreshed when the player comes back from
		// the ingot purchase screen.
		txt_IrishGuyIngots.setText(getString(R.string.XXX_lingots, Player.getInstance().getIngots()));
	}
	
	private void onIrishTimeUpdate(){
		txt_IrishGuyTimer.setText(""+IrishManager.getInstance().getIrish().getTimer());
		txt_IrishGuyTimer_label.setText(getString(R.string.seconds_left));
		
		// The offer's timer is lowered on the timer thread; the check runs on the UI thread after
		// each tick and closes the screen once it reads zero.
		if(IrishManager.getInstance().getIrish().getTimer() == 0) {
			finish();
		}
	}
	
	/**
	 * set the loop to get the circle timer 
	 */
	private TimerTask getTask(){
		return new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's background thread, not the UI thread, so views can't be
				// touched here.
				IrishManager.getInstance().getIrish().setTimer(IrishManager.getInstance().getIrish().getTimer()-1);	
				// The UI update is posted through MainActivity.thisActivity; when that is null the
				// timer still drops but no text is updated and the screen does not finish on that
				// tick.
				if(MainActivity.thisActivity != null) {
					MainActivity.thisActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onIrishTimeUpdate();
						}
					});
				}
			}			
		};
	}

	@Override
	public void onDetachedFromWindow() {	
		super.onDetachedFromWindow();
		
		// Clears the offer in IrishManager, unless the screen is only made anew for a configuration
		// change (a rotation): the new screen reads getIrish() unchecked.
		if (!isChangingConfigurations()) IrishManager.getInstance().killTheIrishGuy();
	}


	@Override
	public void onBuyRefillSucced() {
		btn_IrishGuyRefill.setEnabled(true);
		// A successful refill sets the player's men count to its maximum before the screen closes.
		Player.getInstance().setNbMen(Player.getInstance().getMaxMen());
		finish();
	}


	@Override
	public void onBuyRefillNoSucced(String error, int errorcode) {
		// The error text and code are not used; the screen just closes.
		btn_IrishGuyRefill.setEnabled(true);
		finish();
	}
	
	
	/**
	 * Draw the text on the image
	 */
	private void drawTextOffer() {
		
		//Get the empty cartoon for last chance
		Bitmap bitmapLastChance= BitmapFactory.decodeResource(this.getResources(), R.drawable.lastchanceempty);
		// The source's config is kept so that the drawable copy matches the decoded picture.
		Bitmap.Config bitmapConfig = bitmapLastChance.getConfig();
		int picWidth = bitmapLastChance.getWidth();
		int picHeight = bitmapLastChance.getHeight();

		String labelVirgule = this.getString(R.string.once_only);
		// The string must contain a hyphen: the text before the first one goes on the upper line
		// and the text after it, up to any further hyphen, goes on the lower line.
		String labelFirst = labelVirgule.split("-")[0];
		String labelSecond = labelVirgule.split("-")[1];
		//mutable copy of our bitmap
		Bitmap bitmapWithText = Bitmap.createBitmap(picWidth, picHeight, bitmapConfig);
		Canvas canvasForMap = new Canvas(bitmapWithText);

		//draw the bitmap
		canvasForMap.drawBitmap(bitmapLastChance, 0, 0, null);
		Paint paintForMap = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintForMap.setColor(Color.WHITE);
		paintForMap.setTypeface(Typeface.create("Helvetica",Typeface.BOLD));
		paintForMap.setStyle(Paint.Style.FILL);
		
		// Both widths are measured at the paint's default size only to choose the longer line; the
		// size is then fitted to that line so that both lines fit in picWidth-20, a margin of 10
		// px on each side.
		float widthFirst = paintForMap.measureText(labelFirst);
		float widthSeond = paintForMap.measureText(labelSecond);
		
	
		if(widthFirst > widthSeond) {
			paintForMap.setTextSize(determineMaxTextSize(labelFirst,picWidth-20));
		}
		else {
			paintForMap.setTextSize(determineMaxTextSize(labelSecond,picWidth-20));
		}
		
		// Both lines are drawn after this, so they come out tilted 25 degrees counterclockwise
		// about the picture's centre.
		canvasForMap.rotate(-25, picWidth/2, picHeight/2);
		
		// Each line is centred as picWidth/2 minus half its width; the baselines sit at half and
		// three quarters of the height, each raised by a sixteenth, so with picHeight 160 they
		// fall at 70 and 110.
		canvasForMap.drawText(labelFirst, ((picWidth/2 )-(paintForMap.measureText(labelFirst)/2)), ((picHeight*2)/4)- picHeight/16, paintForMap);
		canvasForMap.drawText(labelSecond, ((picWidth/2)-(paintForMap.measureText(labelSecond)/2)), ((picHeight*3)/4)+- picHeight/16, paintForMap);
		
		// The same text is drawn a second time in black stroke over the white fill, which gives it
		// an outline.
		paintForMap.setStyle(Paint.Style.STROKE);
	    // Set the width of the border
		int strokeWidth = (int)(paintForMap.getTextSize()*0.05f);
		paintForMap.setStrokeWidth(strokeWidth);
		paintForMap.setColor(Color.BLACK);	
		canvasForMap.drawText(labelFirst, ((picWidth/2 )-(paintForMap.measureText(labelFirst)/2)), ((picHeight*2)/4)- picHeight/16, paintForMap);
		canvasForMap.drawText(labelSecond, ((picWidth/2)-(paintForMap.measureText(labelSecond)/2)), ((picHeight*3)/4)+- picHeight/16, paintForMap);

		img_IrishLastChance.setImageBitmap(bitmapWithText);
	}
	
	
	/**
	 * Starting from 1, the size grows by one until the text is at least desiredWidth wide, so the
	 * result is the first size that reaches the width and is never below 1; it measures with a
	 * fresh Paint in the default typeface, not the bold one used for drawing.
	 */
	private int determineMaxTextSize(String text, float desiredWidth)
	{
		int size = 0;
	    Paint paint = new Paint();

	    do {
	        paint.setTextSize(++size);
	    } while(paint.measureText(text) < desiredWidth);

	    return size;
	}

}
