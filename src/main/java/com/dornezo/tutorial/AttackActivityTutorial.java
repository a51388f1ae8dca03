/*
 * Runs a tutorial screen where the player attacks, spies on, reinforces or rallies one map area,
 * with every server call replaced by local changes. onCreate reads the area from the intent extras
 * and fills the name and gang labels. onResume sets up the tutorial bubble, adjusts the screen to
 * the current TutorialStep and loads the square from the tutorial store. It then installs the
 * defense or attack seek bar and button listeners, depending on whether the area belongs to the
 * player's gang. The listeners launch AsyncTask subclasses that update the Player singleton and
 * the tutorial square store, advance the tutorial and open the next screen or close this one.
 */
package com.dornezo.tutorial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.tutorialmapv2.SquareSQLV2Tutorial;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

/**
 * The activity who allow players to attack an area ( or select this area )
 */
public class AttackActivityTutorial extends
		BaseDorneZoSherlockActivity{

	private static final String Tag = "AttaqueActivity";
	private Player player = null;
	private SeekBar nbMenSeekBar = null;
	private TextView textviewMen = null;
	private TextView textviewAreaName = null;
	private TextView textviewAreaGang = null;
	private Button modeButton;
	/**
	 * Integer coordinates from the intent extras; they are divided by 1E6 when a GeoPointV2 is
	 * built and are passed on unchanged to the report screen.
	 */
	private int latitude = 0;
	private int longitude = 0;
	private String areaName = "";
	/**
	 * Cap on the total men an area may hold: 400 when the stored square is a QG, otherwise 200. It
	 * is set in onResume before either mode runs.
	 */
	private int nbMenMax = 0;
	/**
	 * Current seek bar value. The progress listeners write it, and the click handlers and the
	 * request tasks read it as the number of men committed.
	 */
	private int nbMen = 0;
	/**
	 * Men already defending the area, taken from the "nbMenDefense" extra. The field nbMenDefense
	 * below is separate: the attack task sets it to the simulated losses.
	 */
	private int defense = 0;
	/**
	 * Player's man count taken when onResume runs. The defeat report uses it to compute men lost
	 * as this value minus the count after the request.
	 */
	private int nbMenOldValue = 0;
	private int nbMenDefense = 0;
	/**
	 * Bonus values that no shown code changes; the attack task forwards them as extras to the next
	 * screen.
	 */
	private String bonusDefense = "1";
	private String bonusAttaque = "1";
	private String bonusWardAttaque = "1";
	private String bonusWardDefense = "1";
	/**
	 * Sent as the "bonusTrahison" extra only when it is above zero.
	 */
	private double bonusTrahison = 0;
	
	/**
	 * Square loaded from the tutorial store in onResume; it is null when the store has no square
	 * at these coordinates.
	 */
	SquareV2Cd square = null;
	
	/**
	 * Compared with the player's gang id in onResume: if they are equal, defense mode is used,
	 * otherwise attack mode.
	 */
	private int idGangArea = 1;
	private String tagGangArea = "";
	private String nameGangArea = "";

	
	//Tutorial DialogView stuff
	private View tutorialBubbleView;
	/**
	 * Speech text inside the tutorial bubble. The listeners rewrite it as the player moves the
	 * seek bar or clicks at the wrong step.
	 */
	private TextView tvAlcapone;
	private Button tutorialButton;
	private ImageView tutorialNextArrow;
	private ImageView tutorialGoAttackArrow;
	private ImageView tutorialGoRallyArrow;
	private ImageView tutorialGoBuyArrow;
	/**
	 * TutorialManager singleton, assigned on the first onResume. Every listener and task branches
	 * on its current step, so none of them may run before onResume.
	 */
	private TutorialManager tutorialManager;
	
	//Boutons rallier / acheter des conexis / QG
	private Button rallierButton;
	private Button acheterButton;
	/**
	 * Set to true by defenseMode when a QG can be placed here, and reset nowhere in this class.
	 */
	private boolean qgBuildable = false;
	
	 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports only touches outside the window as handled; every other touch returns false.
		return event.getAction() == MotionEvent.ACTION_OUTSIDE;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attaque_tutoriel);
        // Makes the window background transparent, so only the layout itself draws an opaque area.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //on instancie les widgets
        modeButton = (Button) findViewById(R.id.attaqueValidButton);
        textviewMen = (TextView) findViewById(R.id.textViewSeekBar);
        
        //on récupère les différentes variables passées
        latitude = this.getIntent().getExtras().getInt("squareLat");
		longitude = this.getIntent().getExtras().getInt("squareLong");
		areaName  = this.getIntent().getExtras().getString("name");
		idGangArea  = this.getIntent().getExtras().getInt("idAreaGang");
		defense = this.getIntent().getExtras().getInt("nbMenDefense");
		tagGangArea  = this.getIntent().getExtras().getString("tagAreaGang");
		nameGangArea  = this.getIntent().getExtras().getString("nameAreaGang");
		
		//on affiche les informations
		textviewAreaName = (TextView) findViewById(R.id.textviewAreaName);
		textviewAreaName.setText(Html.fromHtml("<u>"+this.getString(R.string.nom)+"</u> "+areaName));
		textviewAreaGang = (TextView) findViewById(R.id.textviewAreaGang);
		// The gang name and tag are escaped so Html.fromHtml shows them as text, not as markup.
		// For example "A<b>" becomes "A&#60;b&#62;" and is displayed as "A<b>".
		textviewAreaGang.setText( Html.fromHtml("<u>"+this.getString(R.string.gang)+"</u>"+" "+" : "+nameGangArea.replaceAll("<", "&#60;").replaceAll(">", "&#62;")+" ["+tagGangArea.replaceAll("<", "&#60;").replaceAll(">", "&#62;")+"]" ));
		
		
		modeButton = (Button) findViewById(R.id.attaqueValidButton);
		
    }
    
	/*
	 * Mode défense, affiche notre barre et les informations, paramètre le bouton
	 */
    private void defenseMode(){
    	Log.v(Tag, "lat : "+latitude+" - long: "+longitude);
    	
        
        ((TextView)findViewById(R.id.textviewAreaStatut)).setText("");
        // A QG button is offered only when the square exists, is not already a QG, and the player
        // is a leader who is allowed to build one.
        if(square!=null && !square.getIsQG() && player.getIsLeader() && player.getCanBuildQG())
        	qgBuildable = true;
        if(qgBuildable){
        	rallierButton.setVisibility(View.VISIBLE);
        	rallierButton.setText(getString(R.string.bouton_pose_qg));
        }
        else{
        	
        	rallierButton.setVisibility(View.GONE);

        }
        // Button state: grey "not enough men" when the player has no men, grey "max" when the
        // existing defense already reaches the cap, otherwise blue.
        if(Player.getInstance().getNbMen() == 0){
        	modeButton.setText(R.string.not_enought_men);
        	modeButton.setBackgroundResource(R.drawable.grey_button);
        }else if(defense >= nbMenMax){
			   				modeButton.setBackgroundResource(R.drawable.grey_button);
			   				modeButton.setText(R.string.def_max);
	   	}else{
    			modeButton.setText(R.string.defense_strong);
   				modeButton.setBackgroundResource(R.drawable.blue_button);
   		}
    	  
    	rallierButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    	// The label shows the defense after reinforcement. For example, defense 30 with progress
    	// 10 and a cap of 200 gives "40 (/200 ...)".
    	textviewMen.setText(this.getString(R.string.nb_d_hommes_def)+" "+(defense + nbMenSeekBar.getProgress())+" (/"+nbMenMax+" "+ this.getString(R.string.string_max_min) +".)");
		nbMenSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					textviewMen.setText(AttackActivityTutorial.this.getString(R.string.nb_d_hommes_def)+" "+(defense + progress)+" (/"+nbMenMax+" "+ AttackActivityTutorial.this.getString(R.string.string_max_min) +".)");
					nbMen = progress;
					
					// Keeps the bar off two values. Zero is pushed to 1 when the player has men,
					// and a value equal to the current defense is pushed one higher: with defense
					// 5, dragging to 5 sets progress 6. Each setProgress call re-enters this
					// listener with the new value.
					if(nbMen==0 && Player.getInstance().getNbMen() > 0){
						nbMenSeekBar.setProgress(1);
					}else if(nbMen == defense){
						nbMenSeekBar.setProgress(nbMen+1);
					}else{
						modeButton.setText(R.string.defense_strong);
						modeButton.setBackgroundResource(R.drawable.blue_button);
					}
				}
			});
			modeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Sends a request only at the "attack real zone" step and only when at least
					// 20 men are selected; any other click does nothing.
					if (tutorialManager.getCurrentStep() == TutorialStep.ATTACK_REAL_ZONE_WITH_20_MEN && nbMen >= 20) {
						JSONRequestAttack executeRequest = new JSONRequestAttack();
						executeRequest.execute();
					}
				}
			});
   
    	
    }
    
    /*
	 * Mode attaque, affiche notre barre et les informations, paramètre le bouton
	 */
    private void attackMode(){
    	 rallierButton.setText(R.string.rallier);
    	 // With no men the button turns grey. Otherwise it starts in spy mode, since one man is
    	 // preselected below.
    	 if(Player.getInstance().getNbMen() == 0){
    		modeButton.setText(R.string.not_enought_men);
	    	modeButton.setBackgroundResource(R.drawable.grey_button);
    	 }else{
	    	modeButton.setText(this.getString(R.string.espionner)+" !");
	    	modeButton.setBackgroundResource(R.drawable.purple_btn);
    	 }
    	
    	((TextView)findViewById(R.id.textviewAreaStatut)).setText("");
    	// Preselects one man, the spy value, whenever the player has men. Otherwise nbMen stays at
    	// whatever value it held.
    	if(player.getNbMen() > 0){
	    	nbMenSeekBar.setProgress(1);
	    	nbMen = 1;
    	}
    	textviewMen.setText(this.getString(R.string.nb_d_hommes)+nbMen);
		nbMenSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textviewMen.setText(AttackActivityTutorial.this.getString(R.string.nb_d_hommes)+progress);
				nbMen = progress;
				
				// During the 25-men step, the cursor hint animates until the bar reaches 25. Any
				// value of 25 or more then locks the bar at exactly 25 and shows the attack arrow.
				// For example, dragging to 30 sets progress 25 and nbMen 25.
				if (tutorialManager.getCurrentStep() == TutorialStep.SELECT_25_MEN_ON_ALCATRAZ_ZONE) {
					ImageView imageMoveCursor = (ImageView) findViewById(R.id.image_move_cursor);
					if (nbMen < 25) {
						tutorialGoAttackArrow.setVisibility(View.GONE);
						tvAlcapone.setText(R.string.tutorial_deplace_curseur);
						TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
						if (imageMoveCursor.getVisibility() != View.VISIBLE) {
							imageMoveCursor.setVisibility(View.VISIBLE);
							TutorialManager.startHorizontalMovement(imageMoveCursor, false);
						}
					} else {
						tvAlcapone.setText(R.string.tutorial_a_l_attaque);
						TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
						TutorialManager.stopArrowMovement(imageMoveCursor);
						imageMoveCursor.setVisibility(View.GONE);						
						tutorialGoAttackArrow.setVisibility(View.VISIBLE);
						TutorialManager.startVerticalMovement(tutorialGoAttackArrow, false);
						nbMenSeekBar.setEnabled(false);
						nbMenSeekBar.setProgress(25);
						nbMen = 25;
					}

				} else if (tutorialManager.getCurrentStep() == TutorialStep.ATTACK_REAL_ZONE_WITH_20_MEN ) {
					if (nbMen < 20 ) {
						tvAlcapone.setText(R.string.tutorial_deplace_curseur_20_hommes);
					} else {
						tvAlcapone.setText(R.string.tutorial_a_l_attaque);
					}
				}
				// One man means spying (purple button) and more means attacking (red button). Zero
				// is sent back to 1 when the player has men, so spying stays the lowest choice.
				if(nbMen==1){
		    			modeButton.setText(AttackActivityTutorial.this.getString(R.string.espionner)+" !");
		    			modeButton.setBackgroundResource(R.drawable.purple_btn);
		    			
		    	}else{
		    		if(nbMen==0 && Player.getInstance().getNbMen() > 0){
		    				modeButton.setBackgroundResource(R.drawable.red_button);
		    				nbMenSeekBar.setProgress(1);
		    		}else{
			    			modeButton.setText(R.string.attaquer_strong);
			    			modeButton.setBackgroundResource(R.drawable.red_button);
			    		}
		    	}
		    	
			}
		});
		modeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spy step accepts exactly one man. Any other count only shows a warning in
				// the bubble.
				if (tutorialManager.getCurrentStep() == TutorialStep.SPY_THE_ALCATRAZ_ZONE) {
			    	if(nbMen==1){		    			
	    				JSONRequestAttack executeRequest = new JSONRequestAttack();
	    				executeRequest.execute();
	    			}else{
	    				tvAlcapone.setText(R.string.tutorial_tu_ne_dois);
	    			}
				}
				
				// The later attack steps need 25 or 20 men. With fewer men, the click does
				// nothing.
				if (tutorialManager.getCurrentStep() == TutorialStep.SELECT_25_MEN_ON_ALCATRAZ_ZONE && nbMen >= 25) {
					JSONRequestAttack executeRequest = new JSONRequestAttack();
					executeRequest.execute();
					
				} else if ( tutorialManager.getCurrentStep() == TutorialStep.ATTACK_REAL_ZONE_WITH_20_MEN  && nbMen >= 20) {
					JSONRequestAttack executeRequest = new JSONRequestAttack();
					executeRequest.execute();
				}
			}
		});
    }
    
    
    
    /*
     * Appelé après le onCreate, prépare le tutoriel selon l'étape en cours
     * puis adapte la barre et le bouton selon le mode (attaque ou défense)
     */
    @Override
    protected void onResume(){
    	
    	// onResume runs again each time the activity returns to the front. The null check builds
    	// the bubble and looks up the arrows only once per activity instance.
    	if (tutorialBubbleView ==null) {
	        //INITIALISATION DU TUTORIAL
	        tutorialManager = TutorialManager.getInstance();       	    
	        // The bubble comes from TutorialManager, so its text view, button and next arrow are
	        // looked up inside it rather than in the activity layout.
	        tutorialBubbleView = TutorialManager.createBubbleViewLittleWindow(getLayoutInflater(), getWindow(), getBaseContext());
			tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);		
			tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
			tutorialNextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
			tutorialGoAttackArrow = (ImageView) this.findViewById(R.id.tutorialGoAttackArrow);
			tutorialGoRallyArrow = (ImageView) this.findViewById(R.id.tutorialGoRallyArrow);
			tutorialGoBuyArrow = (ImageView) this.findViewById(R.id.tutorialGoBuyArrow);
	        
	        //Tutorial BubbleView initially set to GONE so the main view is still visible
	        tutorialBubbleView.setVisibility(View.GONE);
	        //Button also hidden
	        tutorialButton.setVisibility(View.GONE);	        	
	        	
	        tutorialNextArrow.setVisibility(View.GONE);

			tutorialGoAttackArrow.setVisibility(View.GONE);
			tutorialGoRallyArrow.setVisibility(View.GONE);
			tutorialGoBuyArrow.setVisibility(View.GONE);
    	}
    	
    	
    	// These views are looked up again on every resume, then reset: buttons hidden and the seek
    	// bar enabled. The step branches below can then show or disable them.
    	nbMenSeekBar = (SeekBar) findViewById(R.id.nbMenSeekBar);
    	rallierButton = (Button) findViewById(R.id.buttonRallier);
    	acheterButton = (Button) findViewById(R.id.buttonAcheter);
    	
    	
    	//Hide buttons, might be shown later
    	rallierButton.setVisibility(View.GONE);
    	acheterButton.setVisibility(View.GONE);
    	
    	
    	//Enable seekbar, might be disabled later by the tutorial
    	nbMenSeekBar.setEnabled(true);
    	
    	
    	
    	// Spy step: the bar is locked and the arrow on the map screen is stopped and hidden. The
    	// bubble points at the attack button.
    	if (tutorialManager.getCurrentStep() == TutorialStep.SPY_THE_ALCATRAZ_ZONE) {
			nbMenSeekBar.setEnabled(false);
			// The arrow is a static field of the map activity, so this screen stops the animation
			// that the map screen started.
			TutorialManager.stopArrowMovement(CityMapActivityV2Tutorial.mTutorialAttackArrow);
			CityMapActivityV2Tutorial.mTutorialAttackArrow.setVisibility(View.GONE);
			tvAlcapone.setText(R.string.tutorial_attaque_la_prison);
	    	TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
			tutorialBubbleView.setVisibility(View.VISIBLE);
			tutorialGoAttackArrow.setVisibility(View.VISIBLE);
			TutorialManager.startVerticalMovement(tutorialGoAttackArrow, false);
    	} else if (tutorialManager.getCurrentStep() == TutorialStep.SELECT_25_MEN_ON_ALCATRAZ_ZONE) {
    		 
    		 
    		 TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
    		 TutorialManager.stopArrowMovement(CityMapActivityV2Tutorial.mTutorialAttackArrow);
    		 CityMapActivityV2Tutorial.mTutorialAttackArrow.setVisibility(View.GONE);

    		 tvAlcapone.setText(R.string.tutorial_il_y_a_25_gardiens);
    		 tutorialBubbleView.setVisibility(View.VISIBLE);

    		 // start the slide animation
    		 ImageView imageMoveCursor = (ImageView) findViewById(R.id.image_move_cursor);
    		 imageMoveCursor.setVisibility(View.VISIBLE);
    		 TutorialManager.startHorizontalMovement(imageMoveCursor, false);
    	} else if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_ATTACK_ALCATRAZ_ZONE_TO_RALLY) {
			TutorialManager.stopArrowMovement(CityMapActivityV2Tutorial.mTutorialAttackArrow);
			CityMapActivityV2Tutorial.mTutorialAttackArrow.setVisibility(View.GONE);
    	} else if (tutorialManager.getCurrentStep() == TutorialStep.TRY_TO_RALLY_ALCATRAZ_ZONE) {
    		//Seek bar disabled
    		nbMenSeekBar.setEnabled(false);
			TutorialManager.stopArrowMovement(CityMapActivityV2Tutorial.mTutorialAttackArrow);
			CityMapActivityV2Tutorial.mTutorialAttackArrow.setVisibility(View.GONE);
			rallierButton.setVisibility(View.VISIBLE);
			tutorialGoRallyArrow.setVisibility(View.VISIBLE);
			TutorialManager.startVerticalMovement(tutorialGoRallyArrow, true);
			  	
			rallierButton.setOnClickListener(new OnClickListener() {
		         
	            @Override
	            public void onClick(View v) {
	                Log.e("HeadQuarterbutton","Clicked");
	                
	                // The rally button works only at this step and only while the player is below
	                // the maximum man count. The step advances before the task starts, so a second
	                // click no longer matches.
	                if (tutorialManager.getCurrentStep() == TutorialStep.TRY_TO_RALLY_ALCATRAZ_ZONE 
	                		&& player.getNbMen() < Player.getInstance().getMaxMen()) {
	                	//Execute request to rally
	                	tutorialManager.goToNextStep();
	                	JSONRequestRallie executeRequest = new JSONRequestRallie();
	    				executeRequest.execute();
	                }
	            }
	        });
    	} else if (tutorialManager.getCurrentStep() == TutorialStep.ATTACK_REAL_ZONE_WITH_20_MEN) {
    		TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
   		 	tvAlcapone.setText(R.string.tutorial_attaque_avec_au_moins_20);
   		 	tutorialBubbleView.setVisibility(View.VISIBLE);
    	} else if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUY_MEN) {
    	
    		 TutorialManager.stopArrowMovement(CityMapActivityV2Tutorial.mTutorialAttackArrow);
    		 CityMapActivityV2Tutorial.mTutorialAttackArrow.setVisibility(View.GONE);

    		 //Position the tutorial bubble at the top
    		 TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
    		 tvAlcapone.setText(R.string.tutorial_avant_d_attaquer);
    		 acheterButton.setVisibility(View.VISIBLE);
    		 tutorialBubbleView.setVisibility(View.VISIBLE);
    		 tutorialGoBuyArrow.setVisibility(View.VISIBLE);
    		 TutorialManager.startVerticalMovement(tutorialGoBuyArrow, true);
    		 

        	
    		 acheterButton.setOnClickListener(new OnClickListener() {
		         
		            @Override
		            public void onClick(View v) {
		                if (tutorialManager.getCurrentStep() == TutorialStep.CLICK_ON_BUY_MEN) {
		                	    //Hide the buy arrow
			            		TutorialManager.stopArrowMovement(tutorialGoBuyArrow);
			            		tutorialGoBuyArrow.setVisibility(View.GONE);
			            		
			            		tutorialManager.goToNextStep();
			            		Intent myIntent = new Intent(AttackActivityTutorial.this, CommerceManagerTutorial.class);
			    				AttackActivityTutorial.this.startActivity(myIntent);
		                }
		            }
		        });
    		    	
    	}
    	
    	
    	//on affiche les boutons
		modeButton.setVisibility(View.VISIBLE);
	    
		//on récupère le player
	    player = Player.getInstance();
        nbMenOldValue = player.getNbMen();
        
        //on récupère le carré pour déterminer sa taille
        SquareV2Cd  mSquare = SquareSQLV2Tutorial.getInstance().getSquare(getApplicationContext(), latitude, longitude);
        square = mSquare;
        if(mSquare != null && mSquare.getIsQG()){
        	nbMenMax = 400;
        }else{
        	nbMenMax = 200;
        }
        
        //on adapte la barre à notre nombre d'unités
        nbMenSeekBar.setMax(player.getNbMen());
        
        //on applique le bon mode
        if(player.getGangId() == idGangArea){
        	//si on dépasse le maximum, on limite la barre à la différence max-defense
        	if(player.getNbMen()+defense > nbMenMax){
        		nbMenSeekBar.setMax(nbMenMax-defense);
        	}
        	defenseMode();
        }else{
        	attackMode();
        }

        super.onResume();
    }
    
    /*
     * Simule la requête d'attaque ou d'espionnage selon l'étape du tutoriel
     */
    class JSONRequestAttack extends AsyncTask<String, String, String> {
        /**
         * Progress dialog created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        private ProgressDialog pDialog;
        /**
         * Gang id and man count for the simulated result. doInBackground fills them and
         * onPostExecute forwards them as extras.
         */
        int newIdGang = 0;
        int nbMenLast = 0;
        SquareV2Cd squareCd = null;
        //la requête sera effectué en arrière plan, pour éviter de geler l'application
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AttackActivityTutorial.this);
            pDialog.setMessage(AttackActivityTutorial.this.getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

         //la requête
        @Override
        protected String doInBackground(String... args) {
        	// No network call is made; the result depends only on the current tutorial step. A
        	// step that matches no branch leaves the fields at their defaults, and onPostExecute
        	// then shows a defeat report.
        	if (tutorialManager.getCurrentStep() == TutorialStep.SPY_THE_ALCATRAZ_ZONE) {
	        	newIdGang = 1;
	    		nbMenLast = 40;
	    		// Spy step: the area stays with gang 1 and 40 defenders. nbMenDefense is an
	    		// activity field, so this value is also visible after the task ends.
	    		nbMenDefense = 40;
	    		
	    		String name = areaName;
	    		
	     		// Dividing by 1E6 turns the integer coordinates into degrees. For example,
	     		// 48856600 becomes 48.8566.
	     		squareCd =  new SquareV2Cd(new GeoPointV2(latitude/1E6,longitude/1E6),0,false,true,SquareV2Cd.ralliementEnum.rallieFalse,nbMenDefense, newIdGang,name,false);

	    		SquareSQLV2Tutorial.getInstance().updateSquare(getApplicationContext(), squareCd);     	        	

        	} else if (tutorialManager.getCurrentStep() == TutorialStep.SELECT_25_MEN_ON_ALCATRAZ_ZONE) {
        		// 25-men step: the area passes to the player's gang and the player loses 20 men.
        		// For example, 25 selected and 30 owned leaves 10.
        		newIdGang = player.getGangId();
	    		nbMenLast = 0;
	    		nbMenDefense = 20;
	    		
	    		String name = areaName;
	    		     		
	    		squareCd =  new SquareV2Cd(new GeoPointV2(latitude/1E6,longitude/1E6),0,false,true,SquareV2Cd.ralliementEnum.rallieTrue,nbMenLast, newIdGang,name,false);
	    		
        		player.setNbMen(player.getNbMen() - nbMenDefense);
        	} else if (tutorialManager.getCurrentStep() == TutorialStep.ATTACK_REAL_ZONE_WITH_20_MEN) {
	        	// 20-men step: the area passes to the player's gang and is written to the store;
	        	// the player loses 12 men.
	        	newIdGang = player.getGangId();
	    		nbMenLast = 0;
	    		nbMenDefense = 12;
	    		
	    		String name = areaName;
	    		     		
	    		squareCd =  new SquareV2Cd(new GeoPointV2(latitude/1E6,longitude/1E6),0,false,true,SquareV2Cd.ralliementEnum.rallieTrue,nbMenLast, newIdGang,name,false);
        		
	    		SquareSQLV2Tutorial.getInstance().updateSquare(getApplicationContext(), squareCd);
	    		player.setNbMen(player.getNbMen() - nbMenDefense);
        	}
            return null;
        }
        
        //après la requête
        @Override
        protected void onPostExecute(String result) {
        	// The dialog is dismissed only if it is still showing. Any exception from dismiss is
        	// ignored, so the screen change below still runs.
        	if (pDialog != null && pDialog.isShowing()) {
				try{
					pDialog.dismiss();
				}catch(Exception e){
				}
			}
			
			Intent myIntent;
			// The step is read before goToNextStep, so each branch matches the step the request
			// was made for.
			if (tutorialManager.getCurrentStep() == TutorialStep.SPY_THE_ALCATRAZ_ZONE) {
				
				TutorialManager.stopArrowMovement(tutorialGoAttackArrow);
				tutorialGoAttackArrow.setVisibility(View.GONE);
				
				tutorialManager.goToNextStep();
				
				myIntent = new Intent(AttackActivityTutorial.this, EspionnageActivityTutorial.class);
				myIntent.putExtra("gangName",nameGangArea);
				myIntent.putExtra("tagName",tagGangArea);
				myIntent.putExtra("idGang", newIdGang);
				myIntent.putExtra("nbmenlast",nbMenLast);
				// nbMen here is the seek bar value the player chose, not the player's total.
				myIntent.putExtra("beforeAttaqueNbMen", nbMen);
				myIntent.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
				myIntent.putExtra("bonusAttaque", bonusAttaque);
				myIntent.putExtra("bonusWardDefense", bonusWardDefense);
				myIntent.putExtra("bonusWardAttaque", bonusWardAttaque);
				myIntent.putExtra("bonusDefense", bonusDefense);
            	// The betrayal bonus is added as a string extra only when positive.
            	if(bonusTrahison > 0) 
            		myIntent.putExtra("bonusTrahison", ""+bonusTrahison);
			} else if (tutorialManager.getCurrentStep() == TutorialStep.SELECT_25_MEN_ON_ALCATRAZ_ZONE 
					|| tutorialManager.getCurrentStep() == TutorialStep.ATTACK_REAL_ZONE_WITH_20_MEN) {
				
				TutorialManager.stopArrowMovement(tutorialGoAttackArrow);
				tutorialGoAttackArrow.setVisibility(View.GONE);
				
				tutorialManager.goToNextStep();
				myIntent = new Intent(AttackActivityTutorial.this, RapportAttaqueActivityTutorial.class);
				myIntent.putExtra("result", AttackActivityTutorial.this.getString(R.string.congratulation_win));
    			myIntent.putExtra("text", AttackActivityTutorial.this.getString(R.string.congratulation_win)+" "+areaName);
    			// Remaining men are computed as selected minus losses. For example, 25 selected
    			// with 20 losses gives "5 of 25".
    			myIntent.putExtra("nbMen", getString(R.string.il_vous_reste_XXX_sur_les_YYY_avant, (nbMen-nbMenDefense), nbMen));
    			myIntent.putExtra("areaName", areaName);
    			myIntent.putExtra("gangName",Player.getInstance().getGangName());
				myIntent.putExtra("tagName",Player.getInstance().getGangTag());
    			myIntent.putExtra("squareLat", latitude);
            	myIntent.putExtra("squareLong", longitude);
            	myIntent.putExtra("idGang", newIdGang);
            	myIntent.putExtra("nbmenlast",nbMenLast);
            	myIntent.putExtra("beforeAttaqueNbMen", nbMen);
            	myIntent.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
            	myIntent.putExtra("bonusAttaque", bonusAttaque);
            	myIntent.putExtra("bonusDefense", bonusDefense);
            	myIntent.putExtra("bonusWardAttaque", bonusWardAttaque);
				myIntent.putExtra("bonusWardDefense", bonusWardDefense);
            	myIntent.putExtra("nbMenDead",nbMenDefense);
            	if(bonusTrahison > 0) 
            		myIntent.putExtra("bonusTrahison", ""+bonusTrahison);
			} else {
				// Defeat report for any other step. Losses are the resume snapshot minus the
				// current total.
				myIntent = new Intent(AttackActivityTutorial.this, RapportAttaqueActivityTutorial.class);
            	myIntent.putExtra("result", getString(R.string.defeat_big));
            	myIntent.putExtra("text", getString(R.string.defeat_big));
            	myIntent.putExtra("nbMen", getString(R.string.il_vous_reste_XXX_sur_les_YYY_avant, player.getNbMen(),nbMenOldValue));
            	myIntent.putExtra("areaName", areaName);
            	myIntent.putExtra("gangName",nameGangArea);
				myIntent.putExtra("tagName",tagGangArea);
            	myIntent.putExtra("squareLat", latitude);
            	myIntent.putExtra("squareLong", longitude);
            	myIntent.putExtra("idGang", newIdGang);
            	myIntent.putExtra("nbmenlast",nbMenLast);
            	myIntent.putExtra("beforeAttaqueNbMen", nbMen);
            	myIntent.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
            	myIntent.putExtra("bonusAttaque", bonusAttaque);
            	myIntent.putExtra("bonusWardDefense", bonusWardDefense);
                myIntent.putExtra("bonusWardAttaque", bonusWardAttaque);
                myIntent.putExtra("bonusDefense", bonusDefense);
            	myIntent.putExtra("nbMenDead",nbMenOldValue-player.getNbMen());
            	if(bonusTrahison > 0) 
            		myIntent.putExtra("bonusTrahison", ""+bonusTrahison);
			}
			
        	// The activity finishes after starting the next screen, so going back does not return
        	// here.
        	AttackActivityTutorial.this.startActivity(myIntent);
		    finish();
        }
    }
    
    /*
     * Simule la requête de ralliement
     */
    class JSONRequestRallie extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        /**
         * Fixed number of men gained per rally.
         */
        int nbMenWin = 15;

        //la requête sera effectué en arrière plan, pour éviter de geler l'application
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AttackActivityTutorial.this);
            pDialog.setMessage(AttackActivityTutorial.this.getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

         //la requête
        @Override
        protected String doInBackground(String... args) {
        	// Runs on the background thread and changes the shared Player singleton directly.
        	player.setNbMen(player.getNbMen() + nbMenWin);
        	
            return null;
        }
        
        //après la requête
        @Override
        protected void onPostExecute(String result) {
        	if (pDialog != null && pDialog.isShowing()) {
				try{
					pDialog.dismiss();
				}catch(Exception e){
				}
			}

			
			// mSelectedSquare is a static field of the map activity. Updating it here lets the map
			// show the rallied state once this activity finishes.
			CityMapActivityV2Tutorial.mSelectedSquare.setIsPiable(SquareV2Cd.ralliementEnum.rallieTrue);				
			
			finish();
        }
    }
    
    /*
     * Simule la requête de pose de qg
     */
    class JSONRequestSetQG extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private Boolean succeed=false;

        //la requête sera effectué en arrière plan, pour éviter de geler l'application
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AttackActivityTutorial.this);
            pDialog.setMessage(AttackActivityTutorial.this.getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

         //la requête
        @Override
        protected String doInBackground(String... args) {

            succeed = true;

        	
            return null;
        }
        
        //après la requête
        @Override
        protected void onPostExecute(String result) {
        	if (pDialog != null && pDialog.isShowing()) {
				try{
					pDialog.dismiss();
				}catch(Exception e){
				}
			}
			
        	if(succeed){
        		player.setCanBuildQG(false);
        	}else{
        		// The error text comes from JSONParser's static errorMessage field, not from this
        		// task.
        		ToastCd.makeText(getBaseContext(), getString(R.string.error)+" : "+JSONParser.errorMessage,
						Toast.LENGTH_SHORT).show();
        	}
        	
        	finish();
        }
    }
    
    
    /*
     * Simule la requête de retour, retire les hommes engagés
     */
    class JSONRequest extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;

        //la requête sera effectué en arrière plan, pour éviter de geler l'application
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AttackActivityTutorial.this);
            pDialog.setMessage(AttackActivityTutorial.this.getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

         //la requête
        @Override
        protected String doInBackground(String... args) {

        	// Subtracts the current seek bar value as set by the listeners. For example, 30 owned
        	// and 5 selected leaves 25.
        	player.setNbMen(player.getNbMen()-nbMen);
        	
        	
            return null;
        }
        
        //après la requête
        @Override
        protected void onPostExecute(String result) {
        	if (pDialog != null && pDialog.isShowing()) {
				try{
					pDialog.dismiss();
				}catch(Exception e){
				}
			}
			
			finish();
        }
    }
    
    /**
     * The back key does not close this screen. It leaves only through the tasks' finish() calls or
     * by opening another screen.
     */
    @Override
    public void onBackPressed() {
    	//do nothing
	}
}
