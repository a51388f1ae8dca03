/*
 * Shows a short-lived rank-up popup for the level passed in the launching intent's extras.
 * onCreate reads the level and darkens the six profile portraits not yet reached. For levels 1 to
 * 6 it also fills the header text, header badge and large avatar for that rank, choosing the male
 * or female avatar set from the player's gender. A Timer then closes the popup after fifteen
 * seconds, and onDestroy cancels it so it cannot fire after the screen is gone. onStart and onStop
 * open and close a FlurryAgent analytics session around the visible period.
 */
package com.dornezo;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.dialog.BaseDialogClass;
import com.flurry.android.FlurryAgent;
import com.lanretro.dornezo.R;

import java.util.Timer;
import java.util.TimerTask;

public class PopupLevelActivity extends BaseDialogClass {

	private ImageView ImageViewProgressionButton;
	private TextView TextViewProgressionButton;
	/**
	 * Portraits for ranks 1 to 6, in order: index i holds the portrait of rank i+1, which lets the
	 * darkening loop start at the level value itself.
	 */
	private ImageView ImageViewProfil[] = new ImageView[6];
	private ImageView ImageViewProgressionProfil;
	/**
	 * Rank number from the intent extras; -1 means no extras were supplied, so every portrait and
	 * label stays as the layout defines it.
	 */
	private int level;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView; requesting it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_popup_level);
		
		this.level = -1;
		
		// A transparent window background leaves only the layout's own drawing visible over the
		// screen underneath.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Plays the push-up entry animation; 0 means no exit animation for the screen being
		// covered.
		overridePendingTransition(R.anim.push_up_in, 0);
		
		ImageViewProgressionButton = (ImageView)this.findViewById(R.id.ImageViewProgressionButton);
		TextViewProgressionButton = (TextView)this.findViewById(R.id.TextViewProgressionButton);
		ImageViewProfil[0] = (ImageView)this.findViewById(R.id.ImageViewProfil1);
		ImageViewProfil[1] = (ImageView)this.findViewById(R.id.ImageViewProfil2);
		ImageViewProfil[2] = (ImageView)this.findViewById(R.id.ImageViewProfil3);
		ImageViewProfil[3] = (ImageView)this.findViewById(R.id.ImageViewProfil4);
		ImageViewProfil[4] = (ImageView)this.findViewById(R.id.ImageViewProfil5);
		ImageViewProfil[5] = (ImageView)this.findViewById(R.id.ImageViewProfil6);
		ImageViewProgressionProfil = (ImageView)this.findViewById(R.id.ImageViewProgressionProfil);
		
		// Bundle.getInt returns 0 when the key is absent, so extras without a level give level 0:
		// all six portraits are darkened and no rank text or image is set.
		if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
			this.level = this.getIntent().getExtras().getInt("level");
		}
		
		// Darken the profiles not reached yet
		if (this.level != -1) {
			// Example: level 3 darkens indices 3, 4 and 5, which are ranks 4 to 6, and leaves
			// ranks 1 to 3 in colour. SRC_IN with black keeps each portrait's shape but fills it
			// solid black.
			for (int i = this.level; i < 6; i++) {
				ImageViewProfil[i].setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
			}
		}
		
		// Only levels 1 to 6 have a rank; the header text and badge are the same for both genders,
		// and only the avatar drawable differs.
		if ((this.level >= 1) && (this.level <= 6)) {
			// Gender is stored as a string; the value 1 selects the profil_avatar_N set, and any
			// other number selects the profil_avatar_female_N set.
			if (Integer.parseInt(Player.getInstance().getPlayerGender()) == 1) {
				if (this.level == 1) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_vermine));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank1);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_1);
				}
				else if (this.level== 2) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_trafiquant));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank2);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_2);
				}
				else if (this.level == 3) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_tueur));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank3);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_3);
				}
				else if (this.level == 4) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_pointure));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank4);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_4);
				}
				else if (this.level == 5) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_frabriquant));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank5);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_5);
				}
				else if (this.level == 6) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_boss));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank6);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_6);
				}
			}
			else {
				if (this.level == 1) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_vermine));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank1);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_1);
				}
				else if (this.level == 2) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_trafiquant));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank2);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_2);
				}
				else if (this.level == 3) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_tueur));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank3);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_3);
				}
				else if (this.level == 4) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_pointure));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank4);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_4);
				}
				else if (this.level == 5) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_frabriquant));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank5);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_5);
				}
				else if (this.level == 6) {
					TextViewProgressionButton.setText(this.getString(R.string.rank_boss));
					ImageViewProgressionButton.setImageResource(R.drawable.mission_header_rank6);
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_6);
				}
			}
		}

		// Closes the popup after 15 seconds; a Timer runs the task on its own background thread,
		// not the UI thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				PopupLevelActivity.this.finish();
		}
		}, 15000L);
	}

	@Override
    protected void onStart()
    {
      // Starts the analytics session when the popup becomes visible; onStop ends it, so the two
      // calls stay paired.
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
      super.onStart();
    }
    
    @Override
    protected void onStop()
    {
       FlurryAgent.onEndSession(this);
       super.onStop();
    }

    @Override
    protected void onDestroy()
    {
       // Cancelling drops a pending auto-close if the popup was dismissed earlier and ends the
       // timer's thread.
       if (timer != null) {
          timer.cancel();
       }
       super.onDestroy();
    }
}
