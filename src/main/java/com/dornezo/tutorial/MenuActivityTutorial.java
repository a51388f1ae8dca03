/*
 * Runs the main menu screen while the guided tutorial is active, showing a speech bubble and
 * moving arrows that steer the player to one button per tutorial step. Each resume rereads the
 * step from the shared TutorialManager, refreshes the four count badges and wires click listeners
 * for that step only, so the screen's behaviour changes as other screens advance the step. Badges
 * exist only after the options menu is built, and the methods that fill them tolerate being called
 * before that. A new-message receiver is registered on resume and removed on pause, and the back
 * key is consumed to finish the activity.
 */
package com.dornezo.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.appsflyer.AppsFlyerLib;
import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.DorneZoApplication;
import com.dornezo.Player;
import com.dornezo.enums.EtatNotification;
import com.dornezo.helpers.AndroidSystemHelper;
import com.dornezo.helpers.LocationHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.menu.MenuActivity;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.ui.views.BadgeView;
import com.dornezo.utils.MessageNotifSQL;
import com.lanretro.dornezo.FCMIntentService;
import com.lanretro.dornezo.R;

public class MenuActivityTutorial extends BaseDorneZoSherlockActivity { 
	public static final String LOGIN_PREFERENCES_FIRST = "first_connection";
	
	public static final String Tag = "MenuActivity";

	
	/**
	 * Static and public, so the count is shared by every instance; the badge methods read it when
	 * passed the -1 sentinel.
	 */
	public static int nbNewMessage;
	private BadgeView badgeMP;
	public static int nbNewRequests;
	private BadgeView badgeNewRequests;
	public static int nbNewReports;
	private BadgeView badgeNewReports;
	private BadgeView badgeNotifs;
	private ImageView buttonItemNotifs;
	private Button  buttonGang,
			buttonBadgeMP,
			buttonBadgeNewRequest,
			buttonReports,
			buttonChooseDestination;
	private MenuItem itemNotifs;
	
	
	private BroadcastReceiver mReceiver;
	
	private ActionBar mActionBar ;
	private Player playerClass = null;
		
	private TutorialManager tutorialManager;
	private View tutorialBubbleView;
	private Button tutorialButton;
	private TextView tvAlcapone;
	private ImageView tutorialNextArrow;
	private ImageView tutorialMapArrow;
	private ImageView tutorialGangArrow;
	private ImageView tutorialCommerceArrow;
	
	
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_newmenu);
        
        mActionBar = getSupportActionBar(); 	
		mActionBar.setTitle(""); 
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation)); 
		buttonChooseDestination = (Button) findViewById(R.id.buttonMap);
		
		buttonGang = (Button) findViewById(R.id.buttonGang);
		buttonReports = (Button) findViewById(R.id.buttonReport);
		buttonBadgeMP = (Button) findViewById(R.id.button_badgemp);
		buttonBadgeNewRequest = (Button) findViewById(R.id.button_badgenewrequests);
		
		playerClass = Player.getInstance();
		
		setNewPlayerPositionLocationDefault();
		
		// The external IP lookup runs only when the player's debug level is exactly 1.
		if(playerClass.getLevelDebug() == 1) {
			AndroidSystemHelper.getExternalIpAddressAsynch();
		}
    }
	  
	
    private void setNewPlayerPositionLocationDefault() {
    	
    	// Only players with fewer than 2 points get their position seeded from the last passively
    	// known location.
    	if(playerClass != null && playerClass.getPoints() < 2) {
    		GeoPointV2 defaultLocationGeo = null;
    		defaultLocationGeo = LocationHelper.getLastKnownLocationPassiveGeoPoint(this);
    		playerClass.setPlayerPosition(defaultLocationGeo);
    		
    		// The geo point stores micro-degrees as integers, so dividing by 1E6 gives decimal
    		// degrees, e.g. 48856613 becomes 48.856613.
    		playerClass.setLatPos(((double)defaultLocationGeo.getLatitudeE6())/1E6);
    		playerClass.setLongPos(((double)defaultLocationGeo.getLongitudeE6())/1E6);	
    	}
	}

	public void onBackPressed() {
    	// Back navigation through the default handler happens only when the player's max men is
    	// above 90; otherwise the press is swallowed.
    	if (Player.getInstance().getMaxMen() > 90) {
    		super.onBackPressed();
    	}

    }
	 
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Runs on every resume, not just on create, so the tutorial step reached on another screen
    	// is picked up when the player returns here.
    	initiliseActivityNormal();
		
    	// A fresh receiver is made on each resume because onPause unregisters and drops the
    	// previous one.
    	mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // new message broadcasts are ignored in the tutorial
            }
        };
        
        IntentFilter intentFilter = new IntentFilter(FCMIntentService.ACTION_NEW_MESSAGE);
        // Must stay paired with the unregister in onPause, or the receiver stays bound to a paused
        // activity.
        registerReceiver(mReceiver, intentFilter);
        
        AnimationBadges();
    }
 
    /**
     * Fades the badge in over 1000 ms, then the second animation waits 1000 ms and fades it out
     * over another 1000 ms, about 2 seconds in total. A null badge is skipped, because badges are
     * created only in onCreateOptionsMenu.
     */
    protected void AnimateBadge(BadgeView badge) {
        if (badge != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(1000);

            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setStartOffset(1000);
            fadeOut.setDuration(1000);

            // Passing false lets each child keep its own interpolator, decelerating on the way in
            // and accelerating on the way out.
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeIn);
            animation.addAnimation(fadeOut);

            badge.setAnimation(animation);
        }
    }
    

    protected void AnimationBadges() {
    	AnimateBadge(badgeMP);
    	AnimateBadge(badgeNewRequests);
    }
     
    @Override
    protected void onPause() {
        super.onPause(); 
        if (mReceiver != null) {
        	unregisterReceiver(mReceiver);
        	// Clearing the field keeps a second pause from unregistering the same receiver again,
        	// which Android rejects with an IllegalArgumentException.
        	mReceiver = null;
        }
    	
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {

    	getMenuInflater().inflate(R.menu.activity_menu, menu);
    	
    	// notification
    	itemNotifs = menu.findItem(R.id.buttonNotifications);
		// The item shows a custom layout so the badge can be attached to the image view inside it.
		itemNotifs.setActionView(R.layout.menu_item_notifs);
    	
		buttonItemNotifs = (ImageView) itemNotifs.getActionView().findViewById(R.id.ButtonItemNotif);
		
		// Each badge is created once and reused, so rebuilding the menu restyles the existing
		// badge instead of stacking a new one on the same view.
		if (badgeNotifs == null) {
			 badgeNotifs = new BadgeView(getApplicationContext(), buttonItemNotifs);
		}
		 
			 badgeNotifs.setBadgePosition(1);
	 		 badgeNotifs.setBadgeBackgroundColor(getResources().getColor(R.color.notif_zonewin));
	        
	        badgeNotifs.setTextSize(8);
	        badgeNotifs.setTextColor(getResources().getColor(R.color.black));
	        
	        InitBadgeNotif();
	        
	    
	        if (badgeMP == null) {
				 badgeMP = new BadgeView(getApplicationContext(), buttonBadgeMP);
			}
	        badgeMP.setBadgePosition(5);
 		 	badgeMP.setBadgeBackgroundColor(getResources().getColor(R.color.notif_pm));
	        badgeMP.setTextSize(18);
	        InitBadgeMP();
	        
	        if (badgeNewRequests == null) {
				 badgeNewRequests = new BadgeView(getApplicationContext(), buttonBadgeNewRequest);
			}
	        badgeNewRequests.setBadgePosition(5);
 		 	badgeNewRequests.setBadgeBackgroundColor(getResources().getColor(R.color.notif_invitegang));
	        badgeNewRequests.setTextSize(18);
	        InitBadgeNewRequests();
	        

	        if (badgeNewReports == null) {
				 badgeNewReports = new BadgeView(getApplicationContext(), buttonReports);
			}
	        badgeNewReports.setBadgePosition(1);
 		 	badgeNewReports.setBadgeBackgroundColor(getResources().getColor(R.color.notif_default));
	        badgeNewReports.setTextSize(8);
	        InitBadgeNewReports();
	        
	        // Badges made here did not exist when onResume ran its animation, so the animation is
	        // started again now that they do.
	        AnimationBadges();
	        
		return super.onCreateOptionsMenu(menu);
    }
	
    /**
     * Passing -1 means "use the stored static count". For example, with nbNewRequests at 3 the
     * badge shows "3". A count of 0 or any other non-positive value hides the badge, and nothing
     * happens before the badge exists.
     */
    private void InitBadgeNewRequests(int countnew) {
    	
    	if(badgeNewRequests != null) {
    		if (countnew == -1) {
    			countnew = nbNewRequests;
    		}
    		if (countnew > 0) 
			{
				badgeNewRequests.setText(String.valueOf(countnew));
				badgeNewRequests.show();
			}
			else
			{
				badgeNewRequests.hide();
			}
		}
	}
    
    private void InitBadgeNewRequests() {
    	InitBadgeNewRequests(-1);
	}
    
    private void InitBadgeNewReports(int countnew) {
    	
    	if(badgeNewReports != null) {
    		if (countnew == -1) {
    			countnew = nbNewReports;
    		}
    		if (countnew > 0) 
			{
				badgeNewReports.setText(String.valueOf(countnew));
				badgeNewReports.show();
			}
			else
			{
				badgeNewReports.hide();
			}
		}
	}
    
    private void InitBadgeNewReports() {
    	InitBadgeNewReports(-1);
	}
    
    private void InitBadgeMP(int countnew) {
    	if(badgeMP != null) {
    		if (countnew == -1) {
    			countnew = nbNewMessage;
    		}
    		
    		if (countnew > 0) 
			{
				badgeMP.setText(String.valueOf(countnew));
				badgeMP.show();
			}
			else
			{
				badgeMP.hide();
			}
		}
	}
    
    private void InitBadgeMP() {
    	InitBadgeMP(-1);
	}
    
    private void InitBadgeNotif(int countnew) {
    	
		if(badgeNotifs != null) {
			if (countnew == -1) {
    			// For the notification badge the sentinel reads the live count of notifications in
    			// the new state from the local store, not a static field.
    			countnew = MessageNotifSQL.getInstance(getApplicationContext()).countNewMessage(EtatNotification.nouveau);
    		}
    		if (countnew > 0) 
			{
				badgeNotifs.setText(String.valueOf(countnew));
				badgeNotifs.show();
			}
			else
			{
				badgeNotifs.hide();
			}
		}
	}
    
    private void InitBadgeNotif() {
    	InitBadgeNotif(-1);
	}
    
    /**
     * Returning false for every item leaves menu clicks to default handling, so this screen reacts
     * to none of its own items.
     */
    @Override
   	public boolean onOptionsItemSelected(MenuItem item){
		return false;
    }
    
    
	
/**
 * Refreshes all badges, then sets up the tutorial overlay for the current step; only the branch
 * that matches the step attaches listeners.
 */
private void initiliseActivityNormal() { 
	 		InitBadgeNotif();
	 		InitBadgeMP();
	 		InitBadgeNewRequests();
	 		InitBadgeNewReports();
	 	
	 		// Looked up again on each resume so the listeners below go onto the views of the
	 		// current layout.
	 		buttonChooseDestination = (Button) findViewById(R.id.buttonMap);
	 		buttonGang = (Button) findViewById(R.id.buttonGang);
			buttonReports = (Button) findViewById(R.id.buttonReport); 
			
	 		// The bubble is inflated only once per activity instance; later resumes reuse it and
	 		// its child views. Every arrow starts hidden, and each step branch shows only the ones
	 		// it needs.
	 		if (tutorialBubbleView == null) {
	 			tutorialManager = TutorialManager.getInstance();
	 			tutorialBubbleView = TutorialManager.createBubbleView(getLayoutInflater(), getWindow());
	 			tvAlcapone =  (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone); 
	 			tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton); 
	 			tutorialNextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
	 			tutorialMapArrow = (ImageView) findViewById(R.id.tutorialMapArrow);
	 			tutorialGangArrow = (ImageView) findViewById(R.id.tutorialGangArrow);
	 			tutorialCommerceArrow = (ImageView) findViewById(R.id.tutorialCommerceArrow);
				
	 			tutorialButton.setVisibility(View.GONE);
				tutorialNextArrow.setVisibility(View.GONE);
				tutorialMapArrow.setVisibility(View.GONE);
				tutorialGangArrow.setVisibility(View.GONE);
				tutorialCommerceArrow.setVisibility(View.GONE);
	 		}
	 		
	 		// This step has two stages: the bubble's button must be pressed first, and only then
	 		// does the map button get a listener.
	 		if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_MAP_BUTTON) {
	 			
	 			TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
	 			
	 			tutorialButton.setVisibility(View.VISIBLE);
				tutorialNextArrow.setVisibility(View.VISIBLE);
				
				TutorialManager.startHorizontalMovement(tutorialNextArrow, true);
				
	 			tutorialButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Listeners stay attached after the step moves on, so each handler checks
						// the step again and does nothing if it no longer matches.
						if (tutorialManager.getCurrentStep() != TutorialStep.CLICK_ON_MAP_BUTTON) {
							return;
						}
						
						TutorialManager.stopArrowMovement(tutorialNextArrow);
						tutorialNextArrow.setVisibility(View.GONE);
						tutorialButton.setVisibility(View.GONE);
						TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
						// The bubble drops to the bottom with new text while the map arrow
						// appears, pointing at the map button.
						tvAlcapone.setText(R.string.tutorial_commencons_localisation);
						tutorialMapArrow.setVisibility(View.VISIBLE);
						
						
						TutorialManager.startHorizontalMovement(tutorialMapArrow, false);
						
						buttonChooseDestination.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
						
									if (tutorialManager.getCurrentStep() != TutorialStep.CLICK_ON_MAP_BUTTON) {
										return;
									}
									
									// The step advances before the map screen opens, so coming
									// back here no longer runs the map branch, and a second tap
									// returns early.
									tutorialManager.goToNextStep();
									
									TutorialManager.stopArrowMovement(tutorialMapArrow);
									tutorialMapArrow.setVisibility(View.GONE);
									
							    		Intent intent;
							    		intent = new Intent(MenuActivityTutorial.this, CityMapActivityV2Tutorial.class);
							    		
							    		startActivity(intent);
							    		
							    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}
						});
					}
				});
	 		} else if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_GANG_BUTTON) {
				// Removes the map listener that an earlier step may have attached, leaving the
				// gang button as the only active target; the bubble is hidden for this step.
				buttonChooseDestination.setOnClickListener(null);
	 			tutorialBubbleView.setVisibility(View.GONE);
	 			tutorialGangArrow.setVisibility(View.VISIBLE);
	 			
	 			TutorialManager.startHorizontalMovement(tutorialGangArrow, true);
	 			
	 			buttonGang.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (tutorialManager.getCurrentStep() != TutorialStep.CLICK_ON_GANG_BUTTON) {
				    		return;
				    	}
						
						TutorialManager.stopArrowMovement(tutorialGangArrow);
						tutorialGangArrow.setVisibility(View.GONE);
						
						// Advancing the step before launch means the gang screen opens with the
						// next step already set.
						tutorialManager.goToNextStep();
						
						Intent intent = new Intent(MenuActivityTutorial.this, GangActivityTutorial.class);
			    		// The gang screen is started with the new-task flag, unlike the map screen
			    		// above.
			    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		startActivity(intent);
			    		
			    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						
					}
				});
	 					
	 		} else if (tutorialManager.getCurrentStep() == TutorialStep.CONFIRM_TUTORIAL_END) {
	 			
	 			tutorialButton.setVisibility(View.VISIBLE);
				tutorialNextArrow.setVisibility(View.VISIBLE);
				// The final step reuses the bubble's button and arrow as a confirmation prompt and
				// makes the bubble visible again, since the gang step hid it.
				tvAlcapone.setText(R.string.tutorial_tu_connais_bases);
				
	 			tutorialBubbleView.setVisibility(View.VISIBLE);
	 			TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
	 			
	 			TutorialManager.startHorizontalMovement(tutorialNextArrow, true);
				
	 			// Inside this lambda, this is the activity itself, not the listener, so it can be
	 			// passed directly as the Intent context.
	 			tutorialButton.setOnClickListener(view -> {
                    if (tutorialManager.getCurrentStep() != TutorialStep.CONFIRM_TUTORIAL_END) {
                        return;
                    }
                    AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "end-tutorial", "0");
                    TutorialManager.stopArrowMovement(tutorialNextArrow);
                    tutorialNextArrow.setVisibility(View.GONE);
                    tutorialBubbleView.setVisibility(View.GONE);

                    // The tutorial is closed through the manager before the regular menu is
                    // launched, so the regular menu starts after the tutorial has ended.
                    tutorialManager.endTutorial();
                    startActivity(new Intent(this, MenuActivity.class));
                });
	 		}
	 		
	}
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    }
  
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
	  
    class JSONRequestComments extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}
	}
    
    /**
     * Flags the application for home-or-back handling, finishes this activity and moves the whole
     * task to the background.
     */
    private void Logout() {
    	DorneZoApplication.homeOrBackBehavior = true;
    	finish();
		moveTaskToBack(true);
    }

    @Override 
  	public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The back key is handled here and returns true, so the framework's own back handling,
    	// including onBackPressed above, does not run for it.
    	switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK:
	    		
	    		// Both branches end in Logout, which sets the same application flag itself.
	    		if(SharesPrefHelper.getIsNotifBackToApp(this)) {
					DorneZoApplication.homeOrBackBehavior = true;
					Logout();
				} else {
					Logout();
				}
				
				
	        	return true;
	    	default: 
	    		return super.onKeyDown(keyCode, event);
    	}
	}
}
