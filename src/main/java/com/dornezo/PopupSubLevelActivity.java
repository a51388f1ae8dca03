/*
 * Shows a short-lived progress popup between ranks: how many steps remain before the next rank,
 * what reward the step gave, and the player's current avatar. onCreate reads level, sublevel and
 * an optional actionReward from the intent extras, derives the next rank's name from level + 1,
 * and formats the goal and reward strings. It then picks the avatar for levels 1 to 6 by the
 * player's gender. A Timer closes the popup after eight seconds, and onDestroy cancels it if the
 * screen is left sooner; onStart and onStop bracket a FlurryAgent analytics session.
 */
package com.dornezo;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.dialog.BaseDialogClass;
import com.flurry.android.FlurryAgent;
import com.lanretro.dornezo.R;

import java.util.Timer;
import java.util.TimerTask;

public class PopupSubLevelActivity extends BaseDialogClass {

	private ImageView ImageViewProgressionProfil;
	private TextView TextViewProgressionBubble;
	private TextView TextViewProgressionRect;
	private ImageView ImageViewProgressionRectBalise;
	/**
	 * Current rank; the bubble names the rank after it. It stays -1 when no extras were supplied.
	 */
	private int level;
	/**
	 * Steps already taken within the current rank; the bubble shows 10 minus this as the steps
	 * left.
	 */
	private int sublevel;
	/**
	 * Optional reward key; only wardAttack and wardDefense change the reward text and icon.
	 */
	private String actionReward;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_sub_level);
		
		this.level = -1;
		this.sublevel = -1;
		this.actionReward = null;
		
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		overridePendingTransition(R.anim.push_up_in, 0);
		
		//Retrieving level info
		if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
			// getInt yields 0 for a missing key, so extras without level or sublevel read as 0,
			// not -1.
			this.level = this.getIntent().getExtras().getInt("level");
			sublevel = this.getIntent().getExtras().getInt("sublevel");
			if (this.getIntent().getExtras().containsKey("actionReward"))
				this.actionReward = this.getIntent().getExtras().getString("actionReward");
		}

		//Setting the view
		ImageViewProgressionProfil = (ImageView)this.findViewById(R.id.ImageViewProgressionProfil);
		TextViewProgressionBubble = (TextView)this.findViewById(R.id.TextViewProgressionBubble);
		TextViewProgressionRect = (TextView)this.findViewById(R.id.TextViewProgressionRectangle);
		ImageViewProgressionRectBalise = (ImageView)this.findViewById(R.id.ImageViewProgressionRectBalise);
		
		// Default name, kept when level + 1 falls outside 1 to 6, for example level -1 without
		// extras, or level 6.
		String levelName = this.getString(R.string.rank_vermine);
		
		// The bubble names the next rank: level 2 gives 3 and so rank_tueur.
		if ((this.level + 1) == 1) {
			levelName = this.getString(R.string.rank_vermine);
		}
		else if ((this.level + 1) == 2) {
			levelName = this.getString(R.string.rank_trafiquant);
		}
		else if ((this.level + 1) == 3) {
			levelName = this.getString(R.string.rank_tueur);
		}
		else if ((this.level + 1) == 4) {
			levelName = this.getString(R.string.rank_pointure);
		}
		else if ((this.level + 1) == 5) {
			levelName = this.getString(R.string.rank_frabriquant);
		}
		else if ((this.level + 1) == 6) {
			levelName = this.getString(R.string.rank_boss);
		}
		
		// Worked example: sublevel 7 and level 2 format the goal string with 3 steps and the
		// rank_tueur name. Without extras, sublevel -1 gives 11.
		TextViewProgressionBubble.setText(this.getString(R.string.progression_step_goal, 10 - sublevel, levelName));
		
		// A single space is the reward text when actionReward is absent or matches neither key;
		// the reward icon then keeps its layout default.
		String stringReward = " ";
		
		Log.v("Before Setting Level View", "Setting done " + actionReward);
		
		if (this.actionReward != null) {
			// compareTo returning 0 means exact, case-sensitive equality.
			if (this.actionReward.compareTo("wardAttack") == 0) {
				stringReward = this.getString(R.string.balise_d_attaque);
				ImageViewProgressionRectBalise.setImageResource(R.drawable.attack_pin);
				Log.v("tets", "WARD attack");
			}
			if (this.actionReward.compareTo("wardDefense") == 0) {
				stringReward = this.getString(R.string.balise_de_d_fense);
				ImageViewProgressionRectBalise.setImageResource(R.drawable.defense_pin);
				Log.v("tets", "WARD defense");
			}
		}
	
		// The reward string always receives 1 as its count, whatever the reward.
		TextViewProgressionRect.setText(this.getString(R.string.progression_step_reward, 1, stringReward));
		Log.v("Setting Level View", "Setting done " + actionReward);
		
		//Looking for profil image to dislay
		if ((this.level >= 1) && (this.level <= 6)) {
			if (Integer.parseInt(Player.getInstance().getPlayerGender()) == 1) {
				if (this.level == 1) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_1);
				}
				else if (this.level == 2) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_2);
				}
				else if (this.level == 3) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_3);
				}
				else if (this.level == 4) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_4);
				}
				else if (this.level == 5) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_5);
				}
				else if (this.level == 6) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_6);
				}
			}
			else {
				if (this.level == 1) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_1);
				}
				else if (this.level == 2) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_2);
				}
				else if (this.level == 3) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_3);
				}
				else if (this.level == 4) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_4);
				}
				else if (this.level == 5) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_5);
				}
				else if (this.level == 6) {
					ImageViewProgressionProfil.setImageResource(R.drawable.profil_avatar_female_6);
				}
			}
		}

		// Closes the popup after eight seconds; the task also cancels its own timer, so the timer
		// thread ends once it has fired.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				PopupSubLevelActivity.this.finish();
				timer.cancel();
		}
		}, 8000L);
	}
	
	@Override
    protected void onStart()
    {
      // Paired with onEndSession in onStop for the time the popup is visible.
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
       // Covers the case where the popup is left before the eight seconds pass, so the pending
       // finish is dropped.
       if (timer != null)
          timer.cancel();
       super.onDestroy();
    }
}
