/*
 * Shows the attack or defence panel for one map square, opened from the city map with the square's
 * coordinates, name, owning gang and defence in the intent extras. onCreate reads those extras,
 * wires the building flipper and sets the HQ troop cap. onResume then refreshes the shared
 * selected square, sizes the seek bar and calls defenseMode when the player's gang owns the
 * square, else attackMode. Those methods bind the buttons to background tasks that post to the
 * game server. The tasks then update the shared CityMapsV2Activity.mSelectedSquare, the local
 * SquareSQL store and the Player singleton. Most tasks finish the activity when done.
 */
package com.dornezo.actions.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.DorneZoApplication;
import com.dornezo.ConstantsManager;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.batiments.GangBatimentActivity;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.dornezo.batiments.InvestGangBatiment;
import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.events.EventsManager;
import com.dornezo.help.HelpInGameAcitivity;
import com.dornezo.irishguy.IrishManager;
import com.dornezo.map.LastAchievementOnMap;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.tasks.JSonConstants;
import com.dornezo.tasks.JSonURL;
import com.dornezo.typesCD.GangBatimentCd;
import com.dornezo.typesCD.IrishGuyCd;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.DateUtil;
import com.dornezo.utils.IConfirmationDialogOk;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe regroupant l'etat de la page attaque sur la carte
 * 
 * 2 etats possible : 
 * 1) On attaque une zone
 * 2) On defend une zone
 *
 */
public class AttaqueActivity extends BaseDorneZoSherlockFragmentActivity implements InvestGangBatiment.InvestissorObserver, IConfirmationDialogOk {
	/**
	 * Log tag for the verbose dumps of server replies made by the attack and add-defence tasks.
	 */
	private static final String Tag = AttaqueActivity.class.getSimpleName();
	private static Activity parentActivity;
	/**
	 * Cap on men for a square that is not an HQ; onResume uses it as nbMenMax and defenseMode
	 * greys the mode button once the defence reaches it.
	 */
	public static Integer MAX_DEF =200;
	/**
	 * Cap on men for an HQ square; onCreate replaces the default 2000 with the building's
	 * troopCapacity before onResume reads it.
	 */
	public Integer MAX_DEF_QG =2000;
	
	/**
	 * When true, JSONRequestSetQG logs the raw reply.
	 */
	private Boolean      Debug     = true;
	private SeekBar nbMenSeekBar = null;
	private Button rallierButton = null;
	private Button acheterButton = null;
	private Button modeButton = null;
	private TextView textviewMen = null;
	private TextView textviewAreaName = null;
	private TextView textviewAreaGang = null;
	private TextView mTvErr=null;
	/**
	 * Latitude and longitude are integer micro-degrees: they are compared with getLatitudeE6 and
	 * divided by 1E6 to build a GeoPointV2.
	 */
	private int latitude=0;
	private int longitude=0;
	private String areaName = "";
	private int nbMenMax = 0;
	/**
	 * Count chosen on the seek bar. It is sent as nbMen or number, and a value of 1 means a spy
	 * run in attack mode.
	 */
	private int nbMen = 0;
	/**
	 * Men already defending the square, from the nbMenDefense extra. It is added to the seek bar
	 * progress for display and compared with the caps.
	 */
	private int defense = 0;
	/**
	 * Player's men when the screen resumed; the attack report subtracts the post-attack count from
	 * it to give nbMenDead.
	 */
	private int nbMenOldValue = 0;
	
	/**
	 * From the isHQ extra. After a captured square the attack task clears the HQ flag in SquareSQL
	 * and on the selected square when this is set.
	 */
	private boolean isHQ = false;
	private boolean isTicked = false;
	/**
	 * Defence reported by the attack reply, or -1 when the reply omits it. It is written to the
	 * selected square and to SquareSQL on success.
	 */
	private int nbMenDefense =0;
	/**
	 * Bonus values are kept as strings and passed through unchanged to the report screens; a reply
	 * without a bonus leaves the value held before.
	 */
	private String bonusDefense = "1";
	private String bonusAttaque = "1";
	private String bonusWardAttaque = "0";
	private String bonusWardDefense = "0";
	/**
	 * Forwarded to the reports only when greater than zero.
	 */
	private double bonusTrahison = 0;
	/**
	 * Refreshed from CityMapsV2Activity.mSelectedSquare on every onResume, so it is null whenever
	 * the map has no selection.
	 */
	SquareV2Cd square = null;
	/**
	 * Compared with the player's gang id in onResume to choose defence or attack mode.
	 */
	private int idGangArea=1;
	private String tagGangArea = "";
	private String nameGangArea = "";
	/**
	 * Sent as the dep parameter of the attack request only when non-empty; it stays empty when the
	 * extra is absent.
	 */
	private String dep = "";
	/**
	 * Set true by attackMode when there is no square or its rally state is rallieFalse; while
	 * false the rally button is hidden.
	 */
	private boolean is_piable = false;
	/**
	 * Set in onResume when the selected square is an HQ; defenseMode then uses MAX_DEF_QG instead
	 * of MAX_DEF.
	 */
	private boolean squareIsQg = false;
    
	private ImageView CloseButtonAttDef = null;
    private ImageView HelpButtonAttDef = null;
    private ImageView HelpButtonAttDefOverlay = null;
	
	//help related vars
	private SharedPreferences helpPrefs = null;
	/**
	 * Both preference handles point at the helpPrefs file, which stores one boolean per help
	 * rubric; true means the rubric has been opened and the overlay is not animated.
	 */
	private SharedPreferences.Editor helpPrefsEditor = null;
	
	/**
	 * Help values are set by defenseMode or attackMode and passed to the help screen only when
	 * non-null.
	 */
	private String help_header = null;
	private String help_ingame_IDa = null;
	private String help_ingame_IDb = null;
	private String help_rubrique_ID = null;
	


    private LinearLayout linearLayout2 = null;
	private LinearLayout linearLayout3 = null;
    /**
     * Investment fragment, hidden at start. When it is shown, this activity is its observer and
     * receives onInvestDone with the amount chosen.
     */
    private InvestGangBatiment view_investGangBatiment = null;
    private RelativeLayout gangBuildingContainer = null;
    
    public SquareV2Cd squareObject = null;
    
    /**
     * Three pages, mapped by updateFlipperView: 0 mansion, 1 casino, 2 bank.
     */
    private ViewFlipper gangBuildingViewflipper = null;
    private ImageView buttonLeftViewflipper = null;
    private ImageView buttonRightViewflipper = null;
    private ImageView page_selection1 = null;
    private ImageView page_selection2 = null;
    private ImageView page_selection3 = null;
    private Button buttonChooseBuilding = null;
    
    /**
     * Minimum amount to create the current building type; bank uses minInvestToCreateBank and the
     * other types minInvestToCreate. It is recomputed on each page change and given to the
     * fragment as its starting value.
     */
    private int min_building_investment = 0;
    /**
     * Follows the flipper page. It is sent with the create request and the help intent, and it
     * picks the constants used for the minimum investment.
     */
    private String buildingType = "";
    /**
     * Set by the attack task when the server reports the protection error type; onPostExecute
     * shows the matching toast and resets it.
     */
    boolean isUnderProtection = false;
	
	/**
	 * reception des infos
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attaque);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		modeButton = (Button)findViewById(R.id.attaqueValidButton);
		textviewMen = (TextView)findViewById(R.id.textViewSeekBar);

		//recuperation du squareId
		latitude = getIntent().getExtras().getInt("squareLat");
		longitude = getIntent().getExtras().getInt("squareLong");
		areaName = getIntent().getExtras().getString("name");
		// Bundle.getInt returns 0 for a missing key, so an absent idAreaGang or nbMenDefense
		// yields 0.
		idGangArea = getIntent().getExtras().getInt("idAreaGang");
		defense = getIntent().getExtras().getInt("nbMenDefense");
		tagGangArea = getIntent().getExtras().getString("tagAreaGang");
		nameGangArea = getIntent().getExtras().getString("nameAreaGang");
		
		// Read only when present, so dep keeps its empty default and the attack omits the
		// parameter.
		if(getIntent().getExtras().getString("dep") != null) {
			dep = getIntent().getExtras().getString("dep");
		}
		
		if(getIntent().hasExtra("square")){
			squareObject = (SquareV2Cd)getIntent().getSerializableExtra("square");
		}
		
		if(getIntent().hasExtra("isHQ"))
		{
			isHQ=getIntent().getExtras().getBoolean("isHQ");
		}
		
		if(getIntent().hasExtra("isTicked"))
		{
			isTicked=getIntent().getExtras().getBoolean("isTicked");
		}
		
		//Text nom et gang de la zone
		textviewAreaName = (TextView)findViewById(R.id.textviewAreaName);
		// Html.fromHtml is used so the label part can be underlined.
		textviewAreaName.setText(Html.fromHtml("<u>"+getString(R.string.nom)+"</u> "+areaName));

		textviewAreaGang = (TextView)findViewById(R.id.textviewAreaGang);
		// The gang name and tag have < and > replaced by numeric entities before Html.fromHtml, so
		// a name such as <B> shows literally instead of being parsed as a tag.
		textviewAreaGang.setText(Html.fromHtml("<u>"+getString(R.string.gang)+"</u>  : " + nameGangArea.replaceAll("<", "&#60;").replaceAll(">", "&#62;") + " ["+tagGangArea.replaceAll("<", "&#60;").replaceAll(">", "&#62;")+"]"));
		
		nbMenSeekBar = (SeekBar)findViewById(R.id.nbMenSeekBar);

        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        view_investGangBatiment = (InvestGangBatiment) getSupportFragmentManager().findFragmentById(R.id.investGangBatiment);
        gangBuildingContainer = (RelativeLayout) findViewById(R.id.gangBuildingContainer);
        // The investment fragment stays hidden until a building type is chosen.
        view_investGangBatiment.getView().setVisibility(View.GONE);
		mTvErr = (TextView)findViewById(R.id.textViewERR);
		rallierButton = (Button)findViewById(R.id.buttonRallier);
		acheterButton = (Button)findViewById(R.id.buttonAcheter);
		modeButton = (Button)findViewById(R.id.attaqueValidButton);
		
		gangBuildingViewflipper = (ViewFlipper)findViewById(R.id.gangBuildingViewflipper);
		page_selection1 = (ImageView)findViewById(R.id.page_selection1);
		page_selection2 = (ImageView)findViewById(R.id.page_selection2);
		page_selection3 = (ImageView)findViewById(R.id.page_selection3);
		buttonLeftViewflipper = (ImageView)findViewById(R.id.buttonLeftViewflipper);
		buttonRightViewflipper = (ImageView)findViewById(R.id.buttonRightViewflipper);
		
		buttonChooseBuilding = (Button) findViewById(R.id.buttonChooseBuilding);
			
		// Runs before the label is set so buildingType matches the first page shown, mansion, and
		// the arrows and dots are drawn for it.
		updateFlipperView();
		buttonChooseBuilding.setText(buildingType);
		// Left arrow moves back only from page 1 or 2. Each move then refreshes buildingType,
		// rebinds the choose button through buildingInit and relabels it, in that order, because
		// buildingInit reads buildingType.
		buttonLeftViewflipper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(gangBuildingViewflipper.getDisplayedChild()==1){
					gangBuildingViewflipper.setInAnimation(getApplicationContext(), R.anim.slide_in_from_left);
					gangBuildingViewflipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_to_right);
					gangBuildingViewflipper.showPrevious();
					
					updateFlipperView();
					buildingInit();
					buttonChooseBuilding.setText(buildingType);
				}				
				else if(gangBuildingViewflipper.getDisplayedChild()==2){
					gangBuildingViewflipper.setInAnimation(getApplicationContext(), R.anim.slide_in_from_left);
					gangBuildingViewflipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_to_right);
					gangBuildingViewflipper.showPrevious();
					
					updateFlipperView();
					buildingInit();
					buttonChooseBuilding.setText(buildingType);
				}						
			}
		});
		
		// Right arrow moves forward only from page 0 or 1, page 2 being the last, and then repeats
		// the same refresh sequence as the left arrow.
		buttonRightViewflipper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(gangBuildingViewflipper.getDisplayedChild()==0){
					gangBuildingViewflipper.setInAnimation(getApplicationContext(), R.anim.slide_in_from_right);
					gangBuildingViewflipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_to_left);
					gangBuildingViewflipper.showNext();

					updateFlipperView();
					buildingInit();
					buttonChooseBuilding.setText(buildingType);
				}				
				else if(gangBuildingViewflipper.getDisplayedChild()==1){
					gangBuildingViewflipper.setInAnimation(getApplicationContext(), R.anim.slide_in_from_right);
					gangBuildingViewflipper.setOutAnimation(getApplicationContext(), R.anim.slide_out_to_left);
					gangBuildingViewflipper.showNext();
					
					updateFlipperView();
					buildingInit();
					buttonChooseBuilding.setText(buildingType);
				}						
			}
		});
		
		// Binds the choose button for the starting page.
		buildingInit();
		
		
        /*
		 * Close button
		 */
		CloseButtonAttDef = (ImageView) findViewById(R.id.CloseButtonAttDef);
        // The close and help buttons are looked up optionally; a layout without them just skips
        // their listeners.
        if (CloseButtonAttDef != null) { 
			CloseButtonAttDef.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
                    finish();
				}
	        });
        }
        HelpButtonAttDef = (ImageView)findViewById(R.id.HelpButtonAttDef);
        HelpButtonAttDefOverlay = (ImageView)findViewById(R.id.HelpButtonAttDefOverlay);
        // The reader and the editor are taken from the same private preferences file.
        helpPrefs = getSharedPreferences("helpPrefs",MODE_PRIVATE);
	    helpPrefsEditor = getSharedPreferences("helpPrefs",MODE_PRIVATE).edit();
       
		if(HelpButtonAttDef != null)
		{
			// Tapping help hides the overlay and records the current rubric as seen, so
			// createOverlayButtonHelp will not animate it again. It then opens the help screen
			// with the ids set by the current mode and the building type.
			HelpButtonAttDef.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( HelpButtonAttDefOverlay != null){
						HelpButtonAttDefOverlay.setVisibility(View.GONE);
					}
					
					if(helpPrefsEditor != null){
						helpPrefsEditor.putBoolean(help_rubrique_ID, true);
						helpPrefsEditor.commit();
					}
				
					Intent intent = new Intent(getBaseContext(), HelpInGameAcitivity.class);
					if(help_header!=null) intent.putExtra("help_header", help_header);
					if(help_ingame_IDa!=null) intent.putExtra("help_ingame_IDa", help_ingame_IDa);
					if(help_ingame_IDb!=null) intent.putExtra("help_ingame_IDb", help_ingame_IDb);
					if(help_rubrique_ID!=null) intent.putExtra("help_rubrique_ID", help_rubrique_ID);
					intent.putExtra("building_type", buildingType);
					startActivity(intent);
				}
			});
		}

		// Opens the commerce screen on tab index 1.
		acheterButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lanceCommerce();
			}
		});
		// The HQ cap is the troopCapacity of the building shown on the selected square, when that
		// building belongs to the player's gang. The key is a prefix plus the building's level:
		// a bank at level 3 reads bankLevelUp3. Any other case keeps 2000.
		if(CityMapsV2Activity.mSelectedSquare!= null && CityMapsV2Activity.mSelectedSquare.getBuildingToShow() != null)
		{
			if(CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getId_gang() == Player.getInstance().getGangId())
			{
				// The prefix follows the building's own type.
				if (CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getType().equals("mansion"))
				{
					// Integer.parseInt needs the constant to be a decimal integer string; the
					// result also becomes nbMenMax in onResume for HQ squares.
					MAX_DEF_QG = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingLevelUp" + CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getCurrentlevel(), "troopCapacity")); 
				}
				else if(CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getType().equals("bank"))
				{
					MAX_DEF_QG = Integer.parseInt(ConstantsManager.getInstance().getValue("bankLevelUp" + CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getCurrentlevel(), "troopCapacity")); 
				}
				else
				{
					// Any type other than mansion or bank reads the casino level-up keys.
					MAX_DEF_QG = Integer.parseInt(ConstantsManager.getInstance().getValue("casinoLevelUp" + CityMapsV2Activity.mSelectedSquare.getBuildingToShow().getCurrentlevel(), "troopCapacity")); 
				}
			}
			else
			{
				MAX_DEF_QG =2000;
			}
		}
		else
		{
			MAX_DEF_QG =2000;
		}
	}
	/**
	 * Maps the flipper's displayed page to buildingType, hides the left arrow on the first page
	 * and the right one on the last, and fills the dot for the current page. A page index outside
	 * 0 to 2 changes nothing.
	 */
	private void updateFlipperView()
	{
		if(gangBuildingViewflipper.getDisplayedChild()==0){
			buildingType = "mansion";
			buttonLeftViewflipper.setVisibility(View.GONE);
			buttonRightViewflipper.setVisibility(View.VISIBLE);
			
			page_selection1.setImageResource(R.drawable.page_selection_dot_full);
			page_selection2.setImageResource(R.drawable.page_selection_dot_empty);
			page_selection3.setImageResource(R.drawable.page_selection_dot_empty);				
		}				
		else if(gangBuildingViewflipper.getDisplayedChild()==1){
			buildingType = "casino";
			buttonLeftViewflipper.setVisibility(View.VISIBLE);
			buttonRightViewflipper.setVisibility(View.VISIBLE);
			
			page_selection1.setImageResource(R.drawable.page_selection_dot_empty);
			page_selection2.setImageResource(R.drawable.page_selection_dot_full);
			page_selection3.setImageResource(R.drawable.page_selection_dot_empty);
		}
		else if(gangBuildingViewflipper.getDisplayedChild()==2){
			buildingType = "bank";
			buttonLeftViewflipper.setVisibility(View.VISIBLE);
			buttonRightViewflipper.setVisibility(View.GONE);
			
			page_selection1.setImageResource(R.drawable.page_selection_dot_empty);
			page_selection2.setImageResource(R.drawable.page_selection_dot_empty);
			page_selection3.setImageResource(R.drawable.page_selection_dot_full);				
		}	
	}
	/**
	 * Chooses one of three listeners for the choose button from the current building type, the
	 * player's can-build flags, the gang level and money. For example, on the mansion page with
	 * canBuildMansion true, gang level 3, initialLvlToBuild 2, money 10000 and minInvestToCreate
	 * 5000, the first branch enables the button to open the investment fragment.
	 */
	private void buildingInit()
	{
		// Gang level needed for any building type, read from the same constants as the minimum
		// investment.
		int initial_gang_level = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "initialLvlToBuild"));
		
		if(buildingType.equals("bank"))
		{
			min_building_investment = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "minInvestToCreateBank"));
		} else
		{
			min_building_investment = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "minInvestToCreate"));
		}
		
		
		Log.e("CanBuildBankLog", " k "+ Player.getInstance().getCanbuildbank());
		
		// Mansion and casino share this branch; a bank page never matches it and goes to the next
		// test.
		if (((buildingType.equals("mansion") && Player.getInstance().getCanBuildMansion()) || (Player.getInstance().getCanBuildCasino() && buildingType.equals("casino"))) && initial_gang_level <= Player.getInstance().getGangLevel() && min_building_investment <= Player.getInstance().getMoney() )
		{
			buttonChooseBuilding.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gangBuildingContainer.setVisibility(View.GONE);
		            view_investGangBatiment.getView().setVisibility(View.VISIBLE);
		            if(view_investGangBatiment != null)
		            {
		            	view_investGangBatiment.setObserver(AttaqueActivity.this);
		            	view_investGangBatiment.setInitialInvest(true);
		            	view_investGangBatiment.setData(min_building_investment);
		            }
				}
			});
			
			buttonChooseBuilding.setEnabled(true);
			buttonChooseBuilding.setBackgroundResource(R.drawable.button_delux);
		}
		else if (buildingType.equals("bank") && Player.getInstance().getCanbuildbank() && initial_gang_level <= Player.getInstance().getGangLevel() && min_building_investment <= Player.getInstance().getMoney())
		{
			// Bank creation first shows a confirmation dialog; onConfirm then checks ingots before
			// showing the investment fragment.
			buttonChooseBuilding.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buildingType.equals("bank"))
					{
						// The activity is passed as the IConfirmationDialogOk, so the dialog's
						// answer comes back through onConfirm or onCancel.
						ShowDialogClass.showCreateBankDialog(AttaqueActivity.this, AttaqueActivity.this,getString(R.string.create_bank), getString(R.string.creating_bank_msg));
					}
					else
					{
						gangBuildingContainer.setVisibility(View.GONE);
			            view_investGangBatiment.getView().setVisibility(View.VISIBLE);
			            if(view_investGangBatiment != null)
			            {
			            	view_investGangBatiment.setObserver(AttaqueActivity.this);
			            	view_investGangBatiment.setInitialInvest(true);
			            	view_investGangBatiment.setData(min_building_investment);
			            }
					}
				}
			});
			
			buttonChooseBuilding.setEnabled(true);
			buttonChooseBuilding.setBackgroundResource(R.drawable.button_delux);
		}
		else 
		{
			// Fallback when a requirement fails: the button is greyed but stays clickable so a tap
			// can explain why.
			buttonChooseBuilding.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reasons are checked in order: gang level first, then money, then a building
					// already on the square by type. When none applies, no toast is shown.
					if(initial_gang_level > Player.getInstance().getGangLevel())
					{
						ToastCd.makeText(getBaseContext(), getApplicationContext().getString(R.string.gang_building_enabled_at_level, initial_gang_level), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
					}
					else if(min_building_investment > Player.getInstance().getMoney())
					{
						ToastCd.makeText(getBaseContext(), "Not enough money", Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
					}
					else if(square.getBuildingToShow() != null && square.getBuildingToShow().getType().equals("mansion"))
					{
						ToastCd.makeText(getBaseContext(), getApplicationContext().getString(R.string.gang_building_already_exist), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
					}
					else if(square.getBuildingToShow() != null && square.getBuildingToShow().getType().equals("bank"))
					{
						ToastCd.makeText(getBaseContext(), getApplicationContext().getString(R.string.gang_bank_already_exist), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
					}
					else if(square.getBuildingToShow() != null)
					{
						ToastCd.makeText(getBaseContext(), getApplicationContext().getString(R.string.gang_building_casino_already_build), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
					}
					// After the first tap the button is disabled; only a later buildingInit branch
					// that calls setEnabled(true) makes it usable again.
					buttonChooseBuilding.setEnabled(false);
				}
			});
			
			buttonChooseBuilding.setBackgroundResource(R.drawable.grey_button);
		}
	}
	/**
	 * Starts the commerce screen with tabToView set to 1.
	 */
	public void lanceCommerce(){
		Intent intent = new Intent(this, CommerceTabActivity.class);
		intent.putExtra("tabToView", 1);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation before setting the HQ; only the positive button starts
	 * JSONRequestSetQG.
	 */
	public void PoseQG() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.attention_strong);
		dialog.setMessage(getString(R.string.qg_help));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.continuer),new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONRequestSetQG runJsonReqSetQG = new JSONRequestSetQG();
				runJsonReqSetQG.execute();
			}
		});
		
		// The negative button does nothing beyond the dialog's own dismissal.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.annuler),new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		dialog.show();
	
		
	}
	
	/**
	 * The amount is passed as a string in data[0] and the current buildingType in data[1], the
	 * order JSONRequestSetGangBuilding reads them.
	 */
	public void PoseGangBuilding(int investment){
		JSONRequestSetGangBuilding runJsonSetGangBuilding = new JSONRequestSetGangBuilding();
		runJsonSetGangBuilding.execute(investment+"", buildingType);
	}
	
	/**
	 * Sends a rally request for this square.
	 */
	public void ralliment(){
		JSONRequestRallie runJsonReqRallie = new JSONRequestRallie();
		runJsonReqRallie.execute();
	}
	
	/**
	 * Accueil le choix pose des hommes pour un squrare
	 */
	private void defenseMode() {
		// Defence mode gives the rally button one of four roles from the square and the player's
		// rank: set the HQ, build a gang building, open the existing building, or hidden. It then
		// sets the mode button against the cap and binds the seek bar and the add-defence request.
		TextView statut = (TextView)findViewById(R.id.textviewAreaStatut);
		if(statut!=null)statut.setText(getString(R.string.men_on_zone) + " : " + defense);
		
		//update views and listeners for help system
		help_header = getString(R.string.defense);
		help_ingame_IDa = new String("help_map_defense");
		help_ingame_IDb = new String("help_map_placeMen");
		help_rubrique_ID = new String("help_map_defense");
		
		// The rally button is reset to enabled and blue first because several branches below grey
		// or disable it.
		rallierButton.setEnabled(true);
		rallierButton.setBackgroundResource(R.drawable.blue_button);
		
		// QG ou batiment de gang
		if(square != null && !square.getIsQG()&& (Player.getInstance().getIsLeader() || Player.getInstance().getIsAdjoint()))
		{
			// Role one: the square is not an HQ and the player is a leader or a deputy, so the
			// button offers to set the HQ.
			rallierButton.setVisibility(View.VISIBLE);
			rallierButton.setText(getString(R.string.bouton_pose_qg));
			// With the HQ right available, a bank on the square disables the button for
			// non-bankers, and for bankers only while the bank is at level 0. The listener is
			// attached either way, and a disabled button ignores taps.
			if(Player.getInstance().getCanBuildQG()){
				if(square.getBuildingToShow() != null && square.getBuildingToShow().getType().equals("bank"))
				{
					if(!Player.getInstance().getIsBanker()){
						rallierButton.setEnabled(false);
						rallierButton.setBackgroundResource(R.drawable.grey_button);
					}
					else if(Player.getInstance().getIsBanker()){
						if(square.getBuildingToShow().getCurrentlevel() == 0){
							rallierButton.setEnabled(false);
							rallierButton.setBackgroundResource(R.drawable.grey_button);
						}
					}				
				}
				rallierButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						PoseQG();
					}
				});
			}
			else
			{
				// Without the HQ right the button is greyed but stays clickable to show the gang
				// level message.
				rallierButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.e("GangLevelOrint", "" + Player.getInstance().getLevel());
						ToastCd.makeText(getBaseContext(), R.string.gang_level_message, Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
					}
				});
				
				rallierButton.setBackgroundResource(R.drawable.grey_button);
			}

		}
		else if(square != null && square.getIsQG()&&!square.isGangBuilding()&& (Player.getInstance().getIsLeader() || Player.getInstance().getIsAdjoint()))
		{
			// Role two: the square is an HQ without a gang building, so the button offers to build
			// one.
			rallierButton.setVisibility(View.VISIBLE);
			rallierButton.setText(getApplicationContext().getString(R.string.build_something, getApplicationContext().getString(R.string.gang_building_label)));
			// The same level and investment constants as buildingInit, computed for the
			// buildingType held at this moment.
			int initial_gang_level = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "initialLvlToBuild"));
			
			if(buildingType.equals("bank"))
			{
				min_building_investment = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "minInvestToCreateBank"));
			} else
			{
				min_building_investment = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "minInvestToCreate"));
			}
			
			// Greyed when no can-build flag is set, the gang level is below initialLvlToBuild, or
			// the money is below the minimum. For example, gang level 1 against a required 2 greys
			// it, and a tap shows the level toast.
			if ((!Player.getInstance().getCanBuildMansion() && !Player.getInstance().getCanBuildCasino() && !Player.getInstance().getCanbuildbank()) || initial_gang_level >  Player.getInstance().getGangLevel() || min_building_investment > Player.getInstance().getMoney())
			{
				rallierButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The first failing reason decides the toast. When only the can-build
						// flags fail and the square shows no mansion or bank, the final branch
						// shows the casino-already-built message.
						if(initial_gang_level > Player.getInstance().getGangLevel())
						{
							ToastCd.makeText(AttaqueActivity.this, getApplicationContext().getString(R.string.gang_building_enabled_at_level, initial_gang_level), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
						}
						else if(min_building_investment > Player.getInstance().getMoney())
						{
							ToastCd.makeText(getBaseContext(), "Not enough money", Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();						}
						else if(square.getBuildingToShow() != null && square.getBuildingToShow().getType().equals("mansion"))
						{
							ToastCd.makeText(getBaseContext(), getApplicationContext().getString(R.string.gang_building_already_exist), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
						}
						else if(square.getBuildingToShow() != null && square.getBuildingToShow().getType().equals("bank"))
						{
							ToastCd.makeText(getBaseContext(), getApplicationContext().getString(R.string.gang_bank_already_exist), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();						
						}
						else
						{
							ToastCd.makeText(getBaseContext(), getApplicationContext().getString(R.string.gang_building_casino_already_build), Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
						}
					}
				});
				rallierButton.setBackgroundResource(R.drawable.grey_button);
			}
			else
			{
			
				// When building is allowed, a tap hides the seek bar rows and status and shows the
				// flipper, where the type is chosen and the investment flow starts.
				rallierButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						linearLayout2.setVisibility(View.GONE);
						linearLayout3.setVisibility(View.GONE);
						
						if(statut != null)
						{
							statut.setVisibility(View.GONE);
						}
						gangBuildingContainer.setVisibility(View.VISIBLE);
					}
				});
				rallierButton.setBackgroundResource(R.drawable.button_delux);
			}
		}
		else if(square != null && square.getIsQG()&&square.isGangBuilding()&&(!DateUtil.isBankHidden(square.getBuildingToShow().getStartHideBankDate(), square.getBuildingToShow().getEndHideBankDate()) || (Utility.isBankerorDeputy(square.getId_gang()) && square.getBuildingToShow().getType().equals("bank"))))
		{
			// Role three: an HQ with a gang building, shown when DateUtil does not report the bank
			// hidden, or when the player is banker or deputy of the square's gang and the building
			// is a bank.
			rallierButton.setVisibility(View.VISIBLE);
			
			if(square.getBuildingToShow().getType().equals("mansion"))
			{
				rallierButton.setText(getApplicationContext().getString(R.string.gang_building_mansion_label));
			}
			else if(square.getBuildingToShow().getType().equals("bank"))
			{
				// For a bank the button appears only when checkIfBankShouldShowOrNot allows it.
				boolean flagToShowBank = checkIfBankShouldShowOrNot(square);
				if(flagToShowBank){
					rallierButton.setText(getApplicationContext().getString(R.string.gang_building_bank_label));
				}else{
					rallierButton.setVisibility(View.GONE);
				}
				
			}else 
			{
				rallierButton.setText(getApplicationContext().getString(R.string.gang_building_casino_label));				
			}
			
			// Opens the bank screen for a bank and the generic building screen for other types,
			// passing the building id as a string and its type. It then finishes, removing this
			// screen from the back stack.
			rallierButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if(square.getBuildingToShow()!= null){
						if(square.getBuildingToShow().getType().equals("bank"))
						{
							Intent intent = new Intent(getApplicationContext(), GangBatimentBankActivity.class);
				        	intent.putExtra("idBuilding", ""+square.getBuildingToShow().getId_building());
				        	intent.putExtra("buildingType", square.getBuildingToShow().getType());
				            startActivity(intent);
				            finish();
				            
						}
						else
						{
							Intent intent = new Intent(getApplicationContext(), GangBatimentActivity.class);
				        	intent.putExtra("idBuilding", ""+square.getBuildingToShow().getId_building());
				        	intent.putExtra("buildingType", square.getBuildingToShow().getType());
				            startActivity(intent);
				            finish();
						}
					}
				}
			});
			rallierButton.setBackgroundResource(R.drawable.button_delux);
		}
		else
		{
			// Role four: any other case hides the rally button.
			rallierButton.setVisibility(View.GONE);
		}
		
		// The mode button is greyed with the not-enough-men text when the player has no men.
		// Otherwise it is compared with the cap for the square's kind; for example, defence 200
		// against MAX_DEF 200 on a normal square shows def max.
		if(Player.getInstance().getNbMen()==0){
			modeButton.setText(R.string.not_enought_men);
			modeButton.setBackgroundResource(R.drawable.grey_button);
		}else if(!squareIsQg){
			if(defense >= MAX_DEF)
			{
				modeButton.setBackgroundResource(R.drawable.grey_button);
				modeButton.setText(R.string.def_max);
			}else
			{
				modeButton.setText(R.string.defense_strong);
				modeButton.setBackgroundResource(R.drawable.blue_button);
			}
		}else{
			if(defense >= MAX_DEF_QG)
			{
				modeButton.setBackgroundResource(R.drawable.grey_button);
				modeButton.setText(R.string.def_max);
			}else
			{
				modeButton.setText(R.string.defense_strong);
				modeButton.setBackgroundResource(R.drawable.blue_button);
			}
		}
		
		// Shows the total after placement, progress plus existing defence, over the cap. For
		// example, progress 0, defence 50 and cap 200 reads 50 (/200 ...).
		textviewMen.setText(getString(R.string.nb_d_hommes_def)+" "+(nbMenSeekBar.getProgress()+defense)+" (/" + nbMenMax + " "+getString(R.string.string_max_min)+".)");
		// The seek bar listener keeps nbMen equal to the progress and redraws the total each time
		// it moves.
		nbMenSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) { }

			public void onStartTrackingTouch(SeekBar seekBar) { }

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textviewMen.setText(getString(R.string.nb_d_hommes_def) + " "+(defense+progress)+" (/" + nbMenMax + " "+getString(R.string.string_max_min)+".)");
				nbMen = progress;

				// A progress of 0 is pushed back to 1 while the player has men, so at least one
				// man is placed. setProgress re-enters this callback with 1, which updates the
				// label and nbMen.
				if(nbMen == 0 && Player.getInstance().getNbMen() > 0){
					nbMenSeekBar.setProgress(1);
				}else if(nbMen == defense){
					// When the chosen count equals the current defence, the bar is set to the same
					// value and the mode button is left as it was.
					nbMenSeekBar.setProgress(nbMen);
				}else{
					modeButton.setText(R.string.defense_strong);
					modeButton.setBackgroundResource(R.drawable.blue_button);
				}

			} 
		});
		
		modeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only an exact match with the cap is refused here. The seek bar max set in
				// onResume keeps the added count within the cap. A count of 0 does nothing.
				if((defense == MAX_DEF && !squareIsQg) || (defense == MAX_DEF_QG && squareIsQg)){
					mTvErr.setText(R.string.def_max);
					mTvErr.setVisibility(View.VISIBLE);
				}else if(nbMen >0){
					JSONRequestAddDefense runJsonReqAddDefense = new JSONRequestAddDefense();
					runJsonReqAddDefense.execute();
				}else if(nbMen<0){
					mTvErr.setText(R.string.warning_defendre_0_hommes);
					mTvErr.setVisibility(View.VISIBLE);
				}
			}
		});
		
	/*
	 * Help
	 */
		this.createOverlayButtonHelp();
	}
	
	/**
	 * Decides whether the bank button is shown; any building that is not a bank returns false. For
	 * an own-gang bank that is placed, active and above level 0, it shows unless hidden, and when
	 * hidden only to a leader or banker. A level-0 bank shows to the leader only, a higher
	 * inactive one to all, and an unplaced bank to the leader only. Another gang's bank shows when
	 * not hidden.
	 */
	public boolean checkIfBankShouldShowOrNot(SquareV2Cd squareCd)
	{
		Player mplayer = Player.getInstance();
		GangBatimentCd mGangBatimentCd = squareCd.getBuildingToShow();
		boolean bankhidden = false;
		boolean bankplaced = false;
		boolean isbankeractive = false;
		boolean isbankleader = false;
		boolean isbankdeputy = false;
		boolean flagForShow = false;
		// All flags start false, so a non-bank building falls straight through to return false.
		if(mGangBatimentCd.getType().equals("bank"))
		{
			bankhidden = DateUtil.isBankHidden(squareCd.getBuildingToShow().getStartHideBankDate(), squareCd.getBuildingToShow().getEndHideBankDate());
			bankplaced = mGangBatimentCd.isBankPlaced();
			isbankeractive = mGangBatimentCd.isActive();
			isbankleader = mplayer.getIsLeader();
			// isbankdeputy actually holds getIsBanker, and together with isbankleader it is only
			// used in the log lines.
			isbankdeputy = mplayer.getIsBanker();
			if(mGangBatimentCd.getId_gang() == mplayer.getGangId())
			{
				if(bankplaced)
				{
					if(isbankeractive && mGangBatimentCd.getCurrentlevel()> 0)
					{
						if(!bankhidden)
						{
							flagForShow= true;
							// Each log carries a number that names the branch that allowed the
							// bank, 1 to 6.
							Log.e("checkIfBankShould", " 2 " + bankhidden + " k " + bankplaced + " k  " + isbankeractive + " k " + isbankleader + " k "+ isbankdeputy);
						}
						else
						{
							if(mplayer.getIsLeader() || mplayer.getIsBanker())
							{
								flagForShow= true;
								Log.e("checkIfBankShould", " 1 " + bankhidden + " k " + bankplaced + " k  " + isbankeractive + " k " + isbankleader + " k "+ isbankdeputy);
							}
							
						}
					}
					else
					{
						if(mGangBatimentCd.getCurrentlevel() == 0)							
						{
							if(mplayer.getIsLeader())
							{
								flagForShow= true;
								
								Log.e("checkIfBankShould", " 3 " + bankhidden + " k " + bankplaced + " k  " + isbankeractive + " k " + isbankleader + " k "+ isbankdeputy);	
							}							
						}
						else
						{
							flagForShow= true;
							
							Log.e("checkIfBankShould", " 4 " + bankhidden + " k " + bankplaced + " k  " + isbankeractive + " k " + isbankleader + " k "+ isbankdeputy);
						}
						
					}
				}
				else {
					if(mplayer.getIsLeader())
					{
						flagForShow= true;
						
						Log.e("checkIfBankShould", " 5 " + bankhidden + " k " + bankplaced + " k  " + isbankeractive + " k " + isbankleader + " k "+ isbankdeputy);
					}
				}
			}
			else
			{
				if(!bankhidden)
				{
					flagForShow= true;
					
					Log.e("checkIfBankShould", " 6 " + bankhidden + " k " + bankplaced + " k  " + isbankeractive + " k " + isbankleader + " k "+ isbankdeputy);
				}
				
			}
			
		}
		return flagForShow;
	}
	
	/**
	 * Accueil le choix de l'attaque d'une zone
	 */
	private void attackMode() {
		//update views and listeners for help system
		help_header = getString(R.string.attaque);
		// Attack mode shows diplomacy status and the rally button, and binds the seek bar so 1 man
		// means spying and more means attacking. The help ids switch to the spy and attack
		// rubrics.
		help_ingame_IDa = new String("help_map_spy");
		help_ingame_IDb = new String("help_map_attack");
		help_rubrique_ID = new String("help_map_attack");

		// With no men the mode button is greyed; otherwise it starts as the purple spy button,
		// matching the initial count of 1.
		if(Player.getInstance().getNbMen()==0){
			modeButton.setText(R.string.not_enought_men);
			modeButton.setBackgroundResource(R.drawable.grey_button);
		}else{
			modeButton.setText(getString(R.string.espionner));
			modeButton.setBackgroundResource(R.drawable.purple_btn);

		}

		TextView statut = (TextView)findViewById(R.id.textviewAreaStatut);
		// A null allies list hides the status; when it is set, the enemies list is read as well
		// for the red enemy status.
		if(CityMapsV2Activity.mAlliesPlayerGangsIds != null)
		{
			if(CityMapsV2Activity.mAlliesPlayerGangsIds.contains(idGangArea)){
				statut.setText(Html.fromHtml("<u>"+getString(R.string.diplomatie)+"</u>  : <b>" + getString(R.string.allie)+"<b>"));
				statut.setTextColor(getResources().getColor(R.color.green));
			}else if(CityMapsV2Activity.mEnemiesPlayerGangsIds.contains(idGangArea)){
				statut.setText(Html.fromHtml("<u>"+getString(R.string.diplomatie)+"</u>  : <b>" + getString(R.string.ennemi)+"<b>"));
				statut.setTextColor(getResources().getColor(R.color.red));
			}else{
				statut.setText("");
				statut.setVisibility(View.GONE);
			}
		}else
		{
			statut.setText("");
			statut.setVisibility(View.GONE);
		}
		if(square == null) System.out.println("square null");
		if(square != null) System.out.println("ralli "+square.getEnumPiable());
		// The shared is_piable field is set only here and only to true. The attack task declares a
		// local of the same name, which does not touch this field.
		if(square == null || square!=null && square.getEnumPiable() == SquareV2Cd.ralliementEnum.rallieFalse){
			is_piable = true;
		}
	    // Starts the count at 1, the spy case, when the player has men.
	    if(Player.getInstance().getNbMen() >0) {
	    	nbMenSeekBar.setProgress(1);
	    	nbMen = 1;
	    }
	    // The rally button is reset to enabled, blue and labelled before the checks below may hide
	    // or grey it.
	    rallierButton.setEnabled(true);
	    rallierButton.setBackgroundResource(R.drawable.blue_button);
	    rallierButton.setText(R.string.rallier);
	    if(!is_piable)
	    {
	    	rallierButton.setVisibility(View.GONE);
	    }

		// A player at or above maxMen cannot rally. For example, maxMen 100 and 100 men gives 100
		// > 99, so the button greys and a tap writes the too-many-men text in red into the status
		// view.
		if(Player.getInstance().getNbMen()>Player.getInstance().getMaxMen()-1){
			rallierButton.setBackgroundResource(R.drawable.grey_button);
			rallierButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					statut.setText(getString(R.string.trop_hommes_ralliment));
					statut.setTextColor(getResources().getColor(R.color.red));
				}
			});
		}else{
			rallierButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {		
					ralliment();
				}
			});
		}


		// The label starts with the count preset above, 1 when the player has men and 0 otherwise.
		textviewMen.setText(getString(R.string.nb_d_hommes)+nbMen);
		nbMenSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Progress 1 shows the spy button and any higher value the red attack button. Progress
			// 0 with men available snaps back to 1 and re-enters the callback.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textviewMen.setText(getString(R.string.nb_d_hommes) + progress);
				nbMen = progress;

				if(nbMen == 1){
					modeButton.setText(getString(R.string.espionner));
					modeButton.setBackgroundResource(R.drawable.purple_btn);

				}
				else if(nbMen == 0 && Player.getInstance().getNbMen()>0){
					nbMenSeekBar.setProgress(1);
				}
				else{
					modeButton.setText(R.string.attaquer_strong);
					modeButton.setBackgroundResource(R.drawable.red_button);
				}

			} 
		});
		modeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The mode button is hidden once a request is sent; it reappears only in onResume,
				// including after the allied-attack dialog is cancelled.
				if(nbMen!=0){
					modeButton.setVisibility(View.GONE);

					if(CityMapsV2Activity.mAlliesPlayerGangsIds != null)
					{
						// Attacking an allied gang needs confirmation; a missing allies list or a
						// non-allied gang starts the attack at once.
						if(CityMapsV2Activity.mAlliesPlayerGangsIds.contains(idGangArea)){
							AlertDialog dialog = new AlertDialog.Builder(AttaqueActivity.this).create();
							dialog.setTitle(getString(R.string.attention_strong));
							dialog.setMessage(getString(R.string.warning_attaquer_allie));
							dialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.attaquer),new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									JSONRequestAttack vJSONRequestAttack = new JSONRequestAttack();
									vJSONRequestAttack.execute();
								}
							});
							
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.annuler),new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							
							dialog.show();
						}else{
							JSONRequestAttack vJSONRequestAttack = new JSONRequestAttack();
							vJSONRequestAttack.execute();
						}
					}
					else
					{
						JSONRequestAttack vJSONRequestAttack = new JSONRequestAttack();
						vJSONRequestAttack.execute();
					}
				}else{
					// A count of 0 shows the zero-men warning instead of sending anything.
					mTvErr.setText(R.string.warning_attaquer_0_hommes);
					mTvErr.setVisibility(View.VISIBLE);
				}
			}
		});
		
		/*
		 * Help
		 */
		this.createOverlayButtonHelp();
	}

	/**
	 * Each resume restores the mode button, snapshots the player's men and refreshes square from
	 * the map selection. It then sets the cap and seek bar range and rebuilds the mode.
	 */
	@Override
	protected void onResume() {
		if(modeButton != null)
		{
			modeButton.setVisibility(View.VISIBLE);
		}
		// Snapshot used later for the dead-men count; for example, 120 here and 95 after the
		// attack reply gives 25.
		nbMenOldValue = Player.getInstance().getNbMen();
		Log.v("TAG", "ONRESUME");
		if(CityMapsV2Activity.mSelectedSquare != null)
		{
			square = CityMapsV2Activity.mSelectedSquare;
		}
		else
		{
			square = null;
		}
		// An HQ square uses MAX_DEF_QG, which onCreate has already set; other squares use MAX_DEF.
		if(square != null && square.getIsQG())
		{
			nbMenMax = MAX_DEF_QG;
			squareIsQg = true;
		}
		else
		{	
			nbMenMax = MAX_DEF;
		}
		// The seek bar range starts at the player's men, which is the range in attack mode.
		nbMenSeekBar.setMax(Player.getInstance().getNbMen());
		// In defence mode the range shrinks so the total cannot pass the cap. For example, cap
		// 200, defence 150 and 80 men gives 230 > 200, so the max becomes 50.
		if(Player.getInstance() != null && Player.getInstance().getGangId() == idGangArea)
		{
			if(Player.getInstance().getNbMen()+defense > nbMenMax)
			{
				nbMenSeekBar.setMax(nbMenMax-defense);
			}
			defenseMode();
		}
		else
		{
			attackMode();
		}
		
		
		
		// super.onResume is called after the mode has been built.
		super.onResume();
	}
	
	 /*
	 * Help
	 */
	public void createOverlayButtonHelp()
	{
        // Any exception while setting up the overlay is swallowed, leaving the overlay as it was.
        try{
		if( this.HelpButtonAttDefOverlay != null)
		{
			// The overlay animates only while the rubric is not yet marked seen; otherwise it is
			// hidden.
			if(help_rubrique_ID!=null && helpPrefs!=null && helpPrefsEditor!=null && !helpPrefs.getBoolean(help_rubrique_ID, false)){
				this.HelpButtonAttDefOverlay.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
				// The white-tinted overlay slides horizontally from -1 to 6 times its own width in
				// 3 seconds at constant speed and repeats forever, with no vertical movement.
				final TranslateAnimation animationHelpButtonOverlay = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,Animation.RELATIVE_TO_SELF, 6f, Animation.ABSOLUTE,0f, Animation.ABSOLUTE, 0f);
				animationHelpButtonOverlay.setInterpolator(new LinearInterpolator());
				animationHelpButtonOverlay.setRepeatCount(Animation.INFINITE);
				animationHelpButtonOverlay.setDuration(3000);
				HelpButtonAttDefOverlay.startAnimation(animationHelpButtonOverlay);
			}else{
				HelpButtonAttDefOverlay.setVisibility(View.GONE);
			}
		}
        }catch(Exception e){
        }
	}
	
	/**
	 * Attaque de la zone (espionnage si un seul homme est envoye)
	 */
	class JSONRequestAttack extends AsyncTask<String, String, String> {

		/**
		 * Progress dialog shown while the request runs and dismissed in onPostExecute.
		 */
		ProgressDialog pDialog;

		/**
		 * Id of the square's gang after the attack; it stays 0 when the reply has no gang.
		 * onPostExecute treats a match with the player's gang as a victory.
		 */
		int newIdGang = 0;
		/**
		 * Men on the square after the attack, or -1 when the reply omits them; passed to the
		 * reports as nbmenlast.
		 */
		int nbMenLast = 0;
		/**
		 * Stays -1 unless the reply has a player object and nbMafiaPoints.
		 */
		int mafiapoints = -1;
		SquareV2Cd squareCd = null;
		private ProgressionCd progression = null;

		/**
		 * succeed starts false and is set true only once the reply is parsed in full, so a null
		 * reply or a parse exception does not go down the result path.
		 */
		private Boolean succeed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A failure to create or show the dialog is logged and the request still runs.
			try{
				pDialog = new ProgressDialog(AttaqueActivity.this);
				pDialog.setMessage(getString(R.string.chargement_player));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		protected String doInBackground(String... data)
		{
			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// Endpoint built from the JSonURL prefix, the two micro-degree coordinates and the
				// attack suffix.
				String url = JSonURL.squares+ latitude + "/" + longitude
						+ JSonURL.attack;
				// Without an application context no request is made, succeed stays false and
				// onPostExecute shows the failure toast.
				if (AttaqueActivity.this.getApplicationContext() != null) {
					JSONParser jsonParser = new JSONParser(
							AttaqueActivity.this.getApplicationContext());

					if(dep.length() > 0){
					params.add(new BasicNameValuePair("dep", dep + ""));
					}

					// nbMen is read when the task runs, so it is the seek bar value at the moment
					// of the tap.
					params.add(new BasicNameValuePair("nbMen", nbMen + ""));
					params.add(new BasicNameValuePair("name", areaName + ""));

					JSONObject json = jsonParser.makeHttpRequest("POST",
							params, url);

					// A null reply skips all parsing and leaves succeed false.
					if (json != null) {
						Log.v(Tag, json.toString(1));

						// connexion non reussie
						if(json.has("error") && json.getJSONObject("error").has("type")){
							// Each typed error ends the task with succeed false; onPostExecute
							// then shows either the protection toast or the generic failure toast.
							if(json.getJSONObject("error").getString("type").compareTo("cannot_attack_own_gang")==0) {
											succeed = false;

											// The server says the square already belongs to the
											// player's gang, so the local record is set to that
											// gang and the selected gang is reloaded from it.
											SquareSQL attempt = SquareSQL.getInstance();
											if (attempt != null) {
												attempt.updateSquareGangId(AttaqueActivity.this
														.getApplicationContext(), latitude,
														longitude, Player.getInstance()
																.getGangId());
											}
											if(CityMapsV2Activity.mSelectedSquare != null && attempt != null)
											{
												CityMapsV2Activity.mSelectedGang = attempt.getGang(getBaseContext(), Player.getInstance().getGangId());
											}

										}
										else if(json.getJSONObject("error").getString("type").compareTo("not_enough_men")==0) {
											// The player's men are resynced from the count in the
											// reply.
											Player.getInstance().setNbMen(json.getJSONObject("response").getInt("nbMen"));
											succeed = false;
										}
										else if(json.getJSONObject("error").getString("type").compareTo("under_alcapone_protection")==0) {
											isUnderProtection = true;
											succeed = false;
										}
										else {

											// An unrecognised error is shown as a debug message
											// and posted to bugs/add, with the URL as title and
											// the raw reply as message.
											JSONParser jparser = new JSONParser(
													AttaqueActivity.this
															.getApplicationContext());
											jparser.ShowMessageDebug(
													new Exception("Exception log bugs/add"),
													"title : " + url + "\n\nmessage : "+ json.toString() );

											List<NameValuePair> paramReport = new ArrayList<NameValuePair>();
											paramReport.add(new BasicNameValuePair("title", url + ""));
											paramReport.add(new BasicNameValuePair("message" , json.toString() + ""));

											jparser.makeReportRequest("POST", paramReport, "bugs/add");

											succeed = false;
										}

										// Returning here skips the success parsing below.
										return null;
									}

									// A reply without response or square throws into the catch,
									// leaving succeed false.
									JSONObject response = json.getJSONObject("response");

									LastAchievementOnMap.getInstance().setLastBadgeWin(response);


									// Recuperation des informations du square
									JSONObject squareInfos = response.getJSONObject("square");
									String actionReward = null;
									// actionReward
									if(response.has("actionReward"))
									{
										actionReward = response.getString("actionReward");
									}
									// A reward block is passed to EventsManager to show the gained
									// ingots, cash and men.
									if(response.has("reward")){
										JSONObject reward = response.getJSONObject("reward");
										int nbLingots = reward.getInt("nbLingots");
										int cash = reward.getInt("cash");
										int nbMen = reward.getInt("nbMen");
										EventsManager.getInstance().showStepResult(nbLingots, cash, nbMen);
									}

									// Progression values default to -1 when missing and are built
									// only when the reply has a player object; onPostExecute
									// passes them to the map activity.
									if(response.has("player")){
										JSONObject player = response.getJSONObject("player");
										// Recuperation des nouvelles informations du player
										int pointsToNextStep = -1;
										int pointsNextStep = -1;
										int powerpoints = -1;
										int sublevel = -1;
										int level = -1;
										if (player.has("pointstonextstep"))
											pointsToNextStep = player.getInt("pointstonextstep");

										if (player.has("sublevel"))
											sublevel = player.getInt("sublevel");
										if (player.has("level"))
											level = player.getInt("level");																				
										if (player.has("pointsnextstep"))
											pointsNextStep = player.getInt("pointsnextstep");
										if (player.has("powerpoints"))
											powerpoints = player.getInt("powerpoints");
										// The mafia points come from the response object, not from
										// the player object.
										if(response.has("nbMafiaPoints")){
											 mafiapoints = response.getInt("nbMafiaPoints");
										}
										progression = new ProgressionCd(pointsToNextStep, sublevel, level, pointsNextStep, powerpoints, actionReward, mafiapoints);

									}
									// An Irish offer in the reply replaces the one held by
									// IrishManager.
									if(response.has("Irish")){

										JSONObject irish = response.getJSONObject("Irish");
										int timer = irish.getInt("timer");
										int premiumId = irish.getInt("premiumId");
										int price = irish.getInt("price");
										IrishGuyCd irishGuyCd = new IrishGuyCd(timer, premiumId, price);
										IrishManager.getInstance().setIrish(irishGuyCd);
									}
									// The new owner is read from square.gang.id when present.
									if(squareInfos.has("gang")) {
										JSONObject gangObj = squareInfos.getJSONObject("gang");
										if (gangObj != null) {
											newIdGang = gangObj.getInt("id");
		                                    Log.e("SpyHuahaiOr"," andr vale me  "+ newIdGang);
										}
									}
									// The square's men after the attack, or -1 when missing.
									if(squareInfos.has(JSonConstants.nbmen)) {
										nbMenLast = squareInfos.getInt(JSonConstants.nbmen);
									}
									else {
										nbMenLast = -1;
									}

									// Defence count, or -1 when the reply lacks it.
									if(response.has("nbMenDefense")){
										nbMenDefense = response.getInt("nbMenDefense");
									}
									else {
										nbMenDefense = -1;
									}

									// Bonus fields are overwritten only when the reply carries
									// them.
									if(response.has("teamDefenseBonus")) {
										bonusDefense = response.getString("teamDefenseBonus");
									}

									if(response.has("teamAttackBonus")) {
										bonusAttaque = response.getString("teamAttackBonus");
									}

									if(response.has("wardDefenseBonus")) {
										bonusWardDefense  = response.getString("wardDefenseBonus");
									}

									if(response.has("wardAttackBonus")) {
										bonusWardAttaque = response.getString("wardAttackBonus");
									}

									if(response.has("trahisonBonus")) {
										// The betrayal bonus is parsed as a double and later sent
										// as a string.
										bonusTrahison = response.getDouble("trahisonBonus");
									}

									// These locals feed the SquareV2Cd built below, whose
									// GeoPointV2 divides the micro-degree coordinates by 1E6; for
									// example, 48856600 becomes 48.8566. The name defaults to
									// areaName and the gang id to 1.
									Boolean ishq = false;
									Boolean ishqVisible = true;
									int id_gang = 1;
									String name = areaName;
									if(squareInfos.has("ishq")) {
										ishq = squareInfos.getBoolean("ishq");
									}
									// Recuperation des informations visibles
									if(squareInfos.has("ishqvisible")) {
										ishqVisible = squareInfos
												.getBoolean("ishqvisible");
									}

									//Recuperation du gang s'il est pas null
									if(squareInfos.has("gang")) {
										JSONObject gangObj = squareInfos.getJSONObject("gang");
										if (gangObj != null) {
											id_gang = gangObj.getInt("id");
										    Log.e("SpyHuahaiOr"," bahar vali gangid "+ newIdGang);
										}
									}

									// This local shadows the activity field. It stays rallieFalse
									// unless the reply sets isralliable to false, in which case it
									// becomes rallieTrue.
									SquareV2Cd.ralliementEnum is_piable =  SquareV2Cd.ralliementEnum.rallieFalse;
									if(squareInfos.has("isralliable") && !squareInfos.getBoolean("isralliable")) {
										is_piable = SquareV2Cd.ralliementEnum.rallieTrue;
									}

									int powerPoints = 0;
									if(squareInfos.has("powerpoints")){
										powerPoints = squareInfos.getInt("powerpoints");
									}

									int nbMen_area = 0;
									if(squareInfos.has(JSonConstants.nbmen))
										nbMen_area = squareInfos.getInt(JSonConstants.nbmen);


									if(squareInfos.has("name")){
										name = squareInfos.getString("name");
									}
									
									if(response != null && response.has("buildingLevelSpied"))
									{
										response.getInt("buildingLevelSpied");
										if(CityMapsV2Activity.mSelectedSquare != null && CityMapsV2Activity.mSelectedSquare.getTopLeft().getLatitudeE6() == latitude)
										{
											CityMapsV2Activity.mSelectedSquare.getTopLeft().getLongitudeE6();
										}
									}
									
									// On cree l'objet du square
									squareCd = new SquareV2Cd(new GeoPointV2(latitude/(double)1E6,longitude/(double)1E6),
											powerPoints, ishq, ishqVisible, is_piable,nbMen_area, id_gang, name,false);

									JSONObject playerNew = response.getJSONObject("player");
									// The player's men always come from the reply. A missing
									// player object throws into the catch below, which leaves the
									// count unchanged and succeed false.
									Player.getInstance().setNbMen(playerNew.getInt(JSonConstants.nbmen));
									succeed = true;

								}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the request, dismisses the dialog and chooses among failure
		 * toast, victory report, spy report and defeat report.
		 */
		protected void onPostExecute(String file_url) {

			// Dismissal errors are ignored so the result handling still runs.
			if (pDialog != null && pDialog.isShowing())
			{
				try
				{
					pDialog.dismiss();
				} catch (Exception e) {
				}
			}
			// The protection toast is shown once and its flag reset, so the next attempt starts
			// clean.
			if(!succeed){
				if(isUnderProtection) {
					ToastCd.makeText(getBaseContext(), R.string.under_alcapone_protection, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
					isUnderProtection = false;
				}
				else {
					ToastCd.makeText(getBaseContext(), R.string.echec, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
				}
			}
			else{
				try{
					// On success the selected square's defence is updated and redrawn, the
					// progression refreshed and the defence stored in SquareSQL before the report
					// is chosen.
					SquareSQL squareSql = SquareSQL.getInstance();
					if(CityMapsV2Activity.mSelectedSquare != null)
					{
						CityMapsV2Activity.mSelectedSquare.setDefense(nbMenDefense);
						CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
					}

					if(CityMapsV2Activity.mActivity != null)
					{
						CityMapsV2Activity.mActivity.refreshProgression(progression);
					}
					
					if(squareSql != null)
					{
						// update square for SQL db: defense
						squareSql.updateSquareDefense(getBaseContext(), latitude, longitude, nbMenDefense);
					}

					// Le joueur possesseur du squareId, c'est maintenant le nouveau
					if(newIdGang == Player.getInstance().getGangId()){
						// Victory: the square now belongs to the player's gang, so the local store
						// and the map's gang data are updated.
						Log.v("TAG","VICTOIRE");
						if(squareSql != null){
							squareSql
								.updateSquareGangId(getApplicationContext(),
										latitude, longitude, Player.getInstance()
												.getGangId());

							// A captured HQ is written back to SquareSQL with its HQ flag set to
							// 0, and also cleared on the selected square.
							if(isHQ)squareSql.updateSquareIsQG(getApplicationContext(), latitude, longitude, 0);

							if(CityMapsV2Activity.mSelectedSquare != null)
							{
								// updategang receives the player's gang as reloaded from
								// SquareSQL, together with the gang id.
								CityMapsV2Activity.updategang(squareSql.getGang(getApplicationContext(),Player.getInstance()
												.getGangId()), Player.getInstance().getGangId());
								if(isHQ){
									CityMapsV2Activity.mSelectedSquare.setIsQG(false);	
									CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
								}
							}
						}

						// The map is redrawn before the report opens.
						CityMapsV2Activity.mActivity.invalidateMap();						
						Intent intent = new Intent(AttaqueActivity.this,
								RapportAttaqueActivity.class);
						// The victory report receives the attacker's count, the enemy defence, the
						// bonuses, the HQ and ticked flags, the mafia points and the dead-men
						// count.
						intent.putExtra("result", true);

						intent.putExtra("areaName", areaName);
						intent.putExtra("gangName", nameGangArea);
						intent.putExtra("tagName", tagGangArea);
						intent.putExtra("squareLat", latitude);
						intent.putExtra("squareLong", longitude);
						intent.putExtra("idGang",idGangArea);
						intent.putExtra("nbmenlast",  nbMenLast);	
						intent.putExtra("beforeAttaqueNbMen", nbMen);	
						intent.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
						intent.putExtra("bonusAttaque", bonusAttaque);
						intent.putExtra("bonusDefense", bonusDefense);
						intent.putExtra("bonusWardAttaque", bonusWardAttaque);
						intent.putExtra("bonusWardDefense", bonusWardDefense);
						intent.putExtra("nbMenDead", nbMenOldValue - Player.getInstance().getNbMen());
						intent.putExtra("isHQ", isHQ);
						intent.putExtra("isTicked", isTicked);
						intent.putExtra("mafiapoints", mafiapoints);		
						
						// The betrayal bonus is added only when positive, as a string.
						if(bonusTrahison > 0) {
							intent.putExtra("bonusTrahison", bonusTrahison + "");
						}

						startActivity(intent);
					}
					else if(nbMen==1) {
						// Not a victory and exactly one man sent: spy report, with the gang id
						// taken from the reply.
						Intent intent = new Intent(AttaqueActivity.this, RapportEspionnageActivity.class);
						Log.e("SpyHuahaiOr"," bahar vali gangid "+ newIdGang);
						intent.putExtra("areaName", areaName);
						intent.putExtra("gangName", nameGangArea);
						intent.putExtra("tagName", tagGangArea);
						intent.putExtra("squareLat", latitude);
						intent.putExtra("squareLong", longitude);
						intent.putExtra("idGang",newIdGang);
						intent.putExtra("nbmenlast",  nbMenLast);
						intent.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);
						intent.putExtra("bonusAttaque", bonusAttaque);
						intent.putExtra("bonusWardDefense", bonusWardDefense);
						intent.putExtra("bonusWardAttaque", bonusWardAttaque);
						intent.putExtra("bonusDefense", bonusDefense);
						intent.putExtra("isHQ", isHQ);

						if(bonusTrahison > 0) {
							intent.putExtra("bonusTrahison", bonusTrahison + "");
						}
						
						// After spying, the selected square keeps the revealed defence and is
						// flagged to show its men.
						if(CityMapsV2Activity.mSelectedSquare != null)
						{
							CityMapsV2Activity.mSelectedSquare.setDefense(nbMenDefense);
							CityMapsV2Activity.mSelectedSquare.isNeedToShowMens = true;
						}
						
						startActivity(intent);
					}
					else{
						// Any other outcome is a defeat, reported with the same values and a false
						// result.
						Log.v("TAG","DEFAITE");
						Intent intent = new Intent(AttaqueActivity.this,
								RapportAttaqueActivity.class);
						intent.putExtra("result", false);
						intent.putExtra("areaName", areaName);
						intent.putExtra("gangName", nameGangArea);
						intent.putExtra("tagName", tagGangArea);
						intent.putExtra("squareLat", latitude);
						intent.putExtra("squareLong", longitude);
						intent.putExtra("idGang",newIdGang);
						intent.putExtra("nbmenlast",  nbMenLast);	
						intent.putExtra("beforeAttaqueNbMen", nbMen);	
						intent.putExtra("beforeAttaqueEnemieDefense", nbMenDefense);	
						intent.putExtra("bonusAttaque", bonusAttaque);
						intent.putExtra("bonusWardDefense", bonusWardDefense);
						intent.putExtra("bonusWardAttaque", bonusWardAttaque);
						intent.putExtra("bonusDefense", bonusDefense);
						intent.putExtra("nbMenDead", nbMenOldValue - Player.getInstance().getNbMen());
						intent.putExtra("isHQ", isHQ);
						intent.putExtra("isTicked", isTicked);
						intent.putExtra("mafiapoints", mafiapoints);

						if(bonusTrahison > 0) {
							intent.putExtra("bonusTrahison", bonusTrahison + "");
						}

						startActivity(intent);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// The activity finishes in every outcome, success or failure.
			AttaqueActivity.this.finish();

		}
	}

	/*
	 * Rejoindre une zone 
	 */
	class JSONRequestRallie extends android.os.AsyncTask<String, String, String>
	{
		/**
		 * Holds distanceRatio from the reply when present.
		 */
		String valeurDebug;

		/**
		 * result and conclu are joined into the final toast, conclu first.
		 */
		String result="";
		String conclu="";
		/**
		 * Men gained by the rally: positive means a gain, 0 too many men, -1 nobody on the square,
		 * and -2 is set locally for the too-soon error.
		 */
		int nbMenWin = 0;

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(AttaqueActivity.this);
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Posts the square name to the rally endpoint and turns the reply into a toast text and a
		 * new men count.
		 */
		protected String doInBackground(String... params) {
			try
			{
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("name", areaName + ""));

				String url = JSonURL.squares+latitude+"/"+longitude+JSonURL.rally;
				JSONObject json = null;
				if(AttaqueActivity.this.getApplicationContext()!=null)
				{
					JSONParser jsonParser = new JSONParser(AttaqueActivity.this.getApplicationContext());
					json = jsonParser.makeHttpRequest("POST", paramsList, url);

					if (json != null)
					{
						// A missing response becomes an empty object, so the has checks below all
						// fail instead of throwing.
						JSONObject response = json.has("response") ? json.getJSONObject("response") : new JSONObject();
						
						
						// The badge handler is given the response even when it is empty.
						LastAchievementOnMap.getInstance().setLastBadgeWin(response);
						
						// Envoi valeur debug
						if (response.has("distanceRatio"))
							valeurDebug = response.getString("distanceRatio");

						if(response.has("reward")){
							JSONObject reward = response.getJSONObject("reward");
							int nbLingots = reward.getInt("nbLingots");
							int cash = reward.getInt("cash");
							int nbMen = reward.getInt("nbMen");
							EventsManager.getInstance().showStepResult(nbLingots, cash, nbMen);
						}


						//Recuperation du nombre d'hommes gagnes/perdus.
						if(response.has("nbMenWin")){
							// The server's nbMenWin picks which message is built and whether the
							// player's count changes.
							nbMenWin = response.getInt("nbMenWin");

							if(nbMenWin>0){
								// The gain is capped at maxMen. For example, 90 men, a gain of 20
								// and max 100 sets 100, while the text still reads +20.
								if(Player.getInstance().getNbMen()+nbMenWin>Player.getInstance().getMaxMen()){
									Player.getInstance().setNbMen(Player.getInstance().getMaxMen());
									result=" +"+nbMenWin;
									conclu = getString(R.string.succ_s_) +" !";
								}
								else{
									Player.getInstance().setNbMen(
											Player.getInstance().getNbMen()
													+ nbMenWin);
									result=" +"+nbMenWin;
									conclu = getString(R.string.succ_s_) +" !";
								}
							}
							else if(nbMenWin == 0){
								// With 0 men gained conclu stays empty, so the toast shows only
								// the reason.
								result = getString(R.string.trop_hommes_ralliment);//pas d'ajout
							}
							else if(nbMenWin == -1){
								// With -1 the square is later marked as having no men to rally.
								result = getString(R.string.il_n_y_a_personne_sur_cette_zone_);//pas d'ajout
							}
						}
						else{
							// With no nbMenWin, only an error type containing too_soon sets -2 and
							// the failure texts; other errors leave both texts empty.
							if(json.has("error")){
								if(json.getJSONObject("error").has("type")){
									if(json.getJSONObject("error").getString("type").contains("too_soon")) {
										nbMenWin = -2;//echec
										result = getString(R.string.trop_hommes_ralliment);//pas d'ajout
										conclu = getString(R.string.echec) +" !";
									}
								}
							}
							else {
								result = "";						
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}


		/**
		 * Dismisses the dialog, stores the square's new rally state on the map and in SquareSQL,
		 * then shows the toast and finishes.
		 */
		protected void onPostExecute(String file_url)
		{
			//cacher le dialogue de chargement
			if (pDialog != null && pDialog.isShowing())
			{
				try{ pDialog.dismiss(); }catch(Exception e){}
			}

			if((conclu.compareTo(""))==-2) {
				ToastCd.makeText(getBaseContext(), R.string.une_erreur_s_est_produite, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
			}
			else {
				// Any rally outcome marks the square rallieTrue except -1, which marks it
				// rallieNoMen; for example, the too-soon case -2 also stores rallieTrue.
				SquareV2Cd.ralliementEnum is_piable_loc = SquareV2Cd.ralliementEnum.rallieTrue;
				if(nbMenWin==-1)
				{
					is_piable_loc = SquareV2Cd.ralliementEnum.rallieNoMen;
				}
				// The selected square is updated and redrawn only when one is selected.
				if(CityMapsV2Activity.mSelectedSquare != null)
				{
					CityMapsV2Activity.mSelectedSquare.setIsPiable(is_piable_loc);
					CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
				}

				// Errors writing the rally state to SquareSQL are ignored.
				try{
					SquareSQL mSquareSQL = SquareSQL.getInstance();
					if(mSquareSQL != null)
					{
						mSquareSQL.updateSquareRalliement(getApplicationContext(), latitude, longitude, is_piable_loc);
					}
				}catch(Exception e) {

				}


				// For example, a gain of 5 shows the success text, ! and +5.
				ToastCd.makeText(getBaseContext(), conclu+" "+result, Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();

				// The screen closes after the toast.
				AttaqueActivity.this.finish();
			}
		}
	}

	/**
	 * Sends the chosen number of men to defend the square. It resyncs the player's men and the
	 * square's defence from the reply, then updates the selected square and progression and
	 * finishes.
	 */
	class JSONRequestAddDefense extends
			AsyncTask<String, String, Boolean> {

		private ProgressDialog pDialog;

		/**
		 * Starts from the activity's defence when the task is created and is replaced by the
		 * reply's square count on success.
		 */
		private int nbMenInDefense = defense;
		/**
		 * Built from the reply's player object and handed to the map activity after success.
		 */
		private ProgressionCd progression = null;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(AttaqueActivity.this);
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Envoi des hommes en defense sur la zone
		 * */
		protected Boolean doInBackground(String... data) {
			JSONParser vJsonParser;
			List<NameValuePair> params;
			String url = JSonURL.squares
					+ latitude+"/" + longitude
					+ JSonURL.putMen;
			Boolean succeed = false;
			params = new ArrayList<NameValuePair>();
			vJsonParser = new JSONParser(AttaqueActivity.this.getApplicationContext());

			// The seek bar count is sent as number.
			params.add(new BasicNameValuePair("number", nbMen+""));

			// The request runs outside the try; a null reply skips parsing and returns false.
			JSONObject json = vJsonParser.makeHttpRequest("POST", params, url);
			if (json != null) {
				try {
					Log.v(Tag, json.toString());

					// Any typed error returns false; not_enough_men first resyncs the player's
					// men, and other types are reported to bugs/add.
					if(json.has("error") && json.getJSONObject("error").has("type")){
						if(json.getJSONObject("error").getString("type").compareTo("not_enough_men")==0) {
							Player.getInstance().setNbMen(json.getJSONObject("response").getInt("nbMen"));
						}
						else {
							JSONParser jparser = new JSONParser(AttaqueActivity.this.getApplicationContext()); 
							jparser.ShowMessageDebug(
									new Exception("Exception log bugs/add"),
									"title : " + url + "\n\nmessage : " + json.toString() );

							List<NameValuePair> paramReport = new ArrayList<NameValuePair>();
							paramReport.add(new BasicNameValuePair("title", url
									+ ""));
							paramReport.add(new BasicNameValuePair("message" , json
									.toString()
									+ ""));

							jparser.makeReportRequest("POST", paramReport,
									"bugs/add");
						}

						return succeed;
					}

					// From here a missing response or player object throws JSONException, which is
					// caught and leaves succeed false.
					JSONObject response = json.getJSONObject("response");
					
					LastAchievementOnMap.getInstance().setLastBadgeWin(response);

					// Because a missing player object has already thrown above, the has check
					// below is true whenever it is reached.
					JSONObject player = response.getJSONObject("player");
					String actionReward = null;
					// actionReward
					if(response.has("actionReward"))
					{
						actionReward = response.getString("actionReward");
					}
					if(response.has("reward")){
						JSONObject reward = response.getJSONObject("reward");
						int nbLingots = reward.getInt("nbLingots");
						int cash = reward.getInt("cash");
						int nbMen = reward.getInt("nbMen");
						EventsManager.getInstance().showStepResult(nbLingots, cash, nbMen);
					}


					if(response.has("player")){
						JSONObject playerObject = response.getJSONObject("player");
						// Recuperation des nouvelles informations du player
						int pointsToNextStep = -1;
						int pointsNextStep = -1;
						int powerpoints = -1;
						int sublevel = -1;
						int level = -1;
						if (playerObject.has("pointstonextstep"))
							pointsToNextStep = playerObject.getInt("pointstonextstep");

						if (playerObject.has("sublevel"))
							sublevel = playerObject.getInt("sublevel");
						if (playerObject.has("level"))
							level = playerObject.getInt("level");																				
						if (playerObject.has("pointsnextstep"))
							pointsNextStep = playerObject.getInt("pointsnextstep");
						if (playerObject.has("powerpoints"))
							powerpoints = playerObject.getInt("powerpoints");

						// Unlike the attack task, the progression here is built without mafia
						// points.
						progression = new ProgressionCd(pointsToNextStep, sublevel, level, pointsNextStep, powerpoints, actionReward);

					}
					if(response.has("Irish")){

						JSONObject irish = response.getJSONObject("Irish");
						int timer = irish.getInt("timer");
						int premiumId = irish.getInt("premiumId");
						int price = irish.getInt("price");
						IrishGuyCd irishGuyCd = new IrishGuyCd(timer, premiumId, price);
						IrishManager.getInstance().setIrish(irishGuyCd);
					}
					// The player's men come from the reply when present; otherwise the sent count
					// is subtracted locally, for example 80 - 30 = 50.
					if(player.has(JSonConstants.nbmen)) {
						Player.getInstance().setNbMen(player.getInt(JSonConstants.nbmen));
					}
					else {
						// The local subtraction uses nbMen as it is when the task runs.
						Player.getInstance().setNbMen(
								Player.getInstance().getNbMen()
										- nbMen);
					}

					// The new defence is read from square.nbmen; a square object without that key
					// throws and the task fails.
					if(response.has("square")) {
						nbMenInDefense = response.getJSONObject("square").getInt(JSonConstants.nbmen);
					}
					// succeed is set last, so any earlier parse error leaves it false.
					succeed = true;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return succeed;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(Boolean succeed) {

			if (pDialog != null && pDialog.isShowing())
			{
				try{
					pDialog.dismiss();
				}catch(Exception e){
				}
			}

			// Success stores the new defence on the selected square and refreshes the progression,
			// logging any exception.
			if(succeed)
			{
				try{
					if(CityMapsV2Activity.mSelectedSquare != null)
					{
						CityMapsV2Activity.mSelectedSquare.setDefense(nbMenInDefense);
					}
					
					if(CityMapsV2Activity.mSelectedSquare != null)
					{
						CityMapsV2Activity.mActivity.refreshProgression(progression);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Failure shows the add-defence error toast.
				ToastCd.makeText(getBaseContext(),R.string.echec_de_l_ajout_de_d_fenses, Toast.LENGTH_LONG,ToastCd.OFFSET_Y_LOW).show();
			}

			// The activity finishes after either outcome.
			AttaqueActivity.this.finish();
		}

	}
	
	/**
	 * Creates a gang building on this square with the chosen investment and type. Success depends
	 * on JSONParser.errorMessage being empty after the request. On success the building joins the
	 * selected square and the player's can-build flag for that type is cleared.
	 */
	class JSONRequestSetGangBuilding extends
	AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		/**
		 * Set true as soon as the parser reports no error, before the reply body is read.
		 */
		private Boolean succeed = false;
		
		/**
		 * Stays null unless the reply contains a building, and onPostExecute needs it non-null to
		 * treat the call as a success.
		 */
		private GangBatimentCd building = null;
		
		/**
		 * Text for the failure toast; it stays empty when no error branch fills it.
		 */
		private String error_message ="";
		
		/**
		 * This field shadows the activity's buildingType and is taken from data[1] when the task
		 * runs.
		 */
		private String buildingType ="";
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(AttaqueActivity.this);
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Creation du batiment de gang sur la zone
		 * */
		protected String doInBackground(String... data) {
			try {
				// data[0] is the investment and data[1] the type, as passed by PoseGangBuilding.
				buildingType = data[1];
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("lat", latitude + ""));
				params.add(new BasicNameValuePair("long", longitude + ""));
				params.add(new BasicNameValuePair("initialInvest", data[0]));
				params.add(new BasicNameValuePair("type", buildingType));

				// The endpoint is a fixed path rather than one built from JSonURL.
				String url = "gangs/self/building/create";
				JSONParser vJSONParser = new JSONParser(AttaqueActivity.this.getApplicationContext());
				JSONObject json = vJSONParser.makeHttpRequest("POST", params, url);
				if (json != null)
				{
						Log.v("CREATE BUILDING", json.toString());
						// errorMessage is a static on JSONParser, so this test reads whatever the
						// last request left there.
						if(JSONParser.errorMessage.equals(""))
						{
							succeed = true;
							JSONObject response = json.getJSONObject("response");
							// A success reply without a building leaves building null;
							// onPostExecute then shows the empty error text and finishes.
							if(response != null && response.has("building"))
							{
								JSONObject jsonBuildingObject =  response.getJSONObject("building");
								int id = jsonBuildingObject.getInt("id");
								String type = buildingType;
								int gangId = jsonBuildingObject.getJSONObject("gang").getInt("id");
								// isactivecount defaults to 0 and level to 0, but isactive and
								// destroy must be present or the parse throws.
								String isActiveCount = "0";
								if (jsonBuildingObject.has("isactivecount"))
								{
									isActiveCount = jsonBuildingObject.getString("isactivecount");
								}
								
								int level = 0;
								if(jsonBuildingObject.has("level"))
								{
									level = jsonBuildingObject.getInt("level");
								}
								
								boolean isActive = jsonBuildingObject.getBoolean("isactive");
								boolean destroy = jsonBuildingObject.getBoolean("destroy");
								building = new GangBatimentCd(id, type, gangId, level, isActive, destroy,isActiveCount);
							}
								
						}
						else
						{
							// Error types map to messages. A type containing
							// building_already_exists_on_square also matches the broader test, so
							// its type-specific text is then replaced by the another-gang message.
							// Any other type gets the generic error.
							if(json.optJSONObject("error").optString("type").contains("building_already_exists"))
							{
								
								if(buildingType.equals("mansion"))
								{
									error_message = getApplicationContext().getString(R.string.gang_building_already_exist);
								}
								else if(buildingType.equals("bank"))
								{
									error_message = getApplicationContext().getString(R.string.gang_bank_already_exist);
								}else
								{
									error_message = getApplicationContext().getString(R.string.gang_building_casino_already_build);
								}
							}
							if(json.optJSONObject("error").optString("type").contains("building_already_exists_on_square"))
							{
								
								error_message = getApplicationContext().getString(R.string.another_gang_building_already_exists);
							}
							else if(!json.optJSONObject("error").optString("type").contains("building_already_exists"))
							{
								error_message = getApplicationContext().getString(R.string.une_erreur_s_est_produite);
							}
							// Any error reply leaves succeed false.
							succeed = false;
						}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {

			if (pDialog != null && pDialog.isShowing())
			{
				try{
					pDialog.dismiss();
				}catch(Exception e){
				}
			}

			// Both the flag and the parsed building are needed to apply the result.
			if(succeed && building != null)
			{
				try{
					if(CityMapsV2Activity.mSelectedSquare != null)
					{
						// With a buildings list the new building is appended and the square
						// redrawn; without one, removeGangBuildingForSelf and
						// setGangBuilding(false) are applied and the square redrawn.
						if(CityMapsV2Activity.mSelectedSquare.getBuildings() != null)
						{
							CityMapsV2Activity.mSelectedSquare.getBuildings().add(building);
							CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
						}else{
							CityMapsV2Activity.mSelectedSquare.removeGangBuildingForSelf();
							CityMapsV2Activity.mSelectedSquare.setGangBuilding(false);
							CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
						}
					}
				}
				catch(Exception e){
				}
				
				CityMapsV2Activity.mActivity.invalidateMap();
				// Clearing the flag for the built type makes buildingInit grey that type
				// afterwards.
				if(buildingType.equals("mansion"))
				{
					Player.getInstance().setCanBuildMansion(false);
				}
				else if(buildingType.equals("bank"))
				{
					Player.getInstance().setCanbuildbank(false);
				}else if(buildingType.equals("casino")){
					Player.getInstance().setCanBuildCasino(false);
				}
				// The activity's square is marked as holding a gang building.
				square.setGangBuilding(true);
			}
			else
			{
				ToastCd.makeText(getBaseContext(), error_message, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
			}
			// The activity finishes after success or the error toast.
			AttaqueActivity.this.finish();
		}

	}

	/**
	 * Pose du QG d'un gang sur un squareId
	 *
	 */
	public class JSONRequestSetQG extends AsyncTask<String, String, String>
	{

		/**
		 * Progress dialog shown from onPreExecute to onPostExecute.
		 */
		private ProgressDialog pDialog;
		/**
		 * Set true only when JSONParser reports no error after the request.
		 */
		private Boolean succeed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			pDialog = new ProgressDialog(AttaqueActivity.this);
			pDialog.setMessage(getString(R.string.chargement_player));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Posts an empty parameter list to the set-HQ endpoint for this square.
		 */
		protected String doInBackground(String... params) {

			JSONObject json = null;
			try
			{
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				// The URL is the square prefix, both coordinates and the setHQ suffix.
				String url = JSonURL.squares+latitude+"/"+longitude+JSonURL.setHQ;

				json = null;
				JSONParser jsonParser = new JSONParser(AttaqueActivity.this.getApplicationContext());
				json = jsonParser.makeHttpRequest("POST", paramsList, url);

				if (json != null)
				{
					if(Debug){Log.v("AttaqueActivity",json.toString());}

					// Success is read from the static JSONParser.errorMessage left by the request.
					if(JSONParser.errorMessage.equals("")){
						succeed = true;				

						JSONObject response = json.getJSONObject("response");
						
						LastAchievementOnMap.getInstance().setLastBadgeWin(response);
					}
					else{
						// On error the response is still read for an Irish offer; a reply without
						// response throws into the empty catch, leaving succeed false.
						JSONObject response =  json.getJSONObject("response");
						if(response.has("Irish")){
							JSONObject irish = response.getJSONObject("Irish");
							int timer = irish.getInt("timer");
							int premiumId = irish.getInt("premiumId");
							int price = irish.getInt("price");
							IrishGuyCd irishGuyCd = new IrishGuyCd(timer, premiumId, price);
							IrishManager.getInstance().setIrish(irishGuyCd);
						}
						succeed = false;
					}
				}
			}
			catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {

			if (pDialog != null && pDialog.isShowing())
			{
				try{
					pDialog.dismiss();
				}catch(Exception e){
				}
			}

				
			// Success marks the selected square as HQ and stores flag 1 in SquareSQL, ignoring
			// storage errors.
			if(succeed){
				try{
					SquareSQL squareSql = SquareSQL.getInstance();
					if(CityMapsV2Activity.mSelectedSquare != null)
					{
						// The selected square is updated and redrawn only when one is selected.
						CityMapsV2Activity.mSelectedSquare.setIsQG(true);
						CityMapsV2Activity.updateSqaure(CityMapsV2Activity.mSelectedSquare);
					}
					if(squareSql != null)
					{
						squareSql.updateSquareIsQG(getApplicationContext(), latitude, longitude, 1);
					}
				}
				catch(Exception e){
					
				}
				CityMapsV2Activity.mActivity.invalidateMap();
                // The HQ right is spent, so defenseMode later shows the gang level message for
                // this role.
                Player.getInstance().setCanBuildQG(false);
			}
			else{
				String resultMessage = "";
				// Only the not_enough_gold_to_set_hq type gets a specific message; any other error
				// shows the dialog with an empty detail.
				if(JSONParser.errorMessage.contains("not_enough_gold_to_set_hq")){
					resultMessage = getString(R.string.there_must_be_50000_gold_in_bank);
				}else{
					resultMessage = "";
				}

				// The error dialog is built from the base context.
				ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.error_durring_send_message) , getString(R.string.error)+" : "+resultMessage);
			}
			// The activity finishes after success or the error dialog.
			AttaqueActivity.this.finish();
		}
	}
	
	
	/**
	 * Called by the bank creation dialog on confirmation, after which either the investment
	 * fragment or the not-enough-ingots screen is shown.
	 */
	@Override
	public void onConfirm(){
		// The check is strict, so 5000 ingots are not enough and 5001 are.
		if(Player.getInstance().getIngots()> 5000)
		{
			gangBuildingContainer.setVisibility(View.GONE);
            view_investGangBatiment.getView().setVisibility(View.VISIBLE);
            if(view_investGangBatiment != null)
            {
            	view_investGangBatiment.setObserver(AttaqueActivity.this);
            	view_investGangBatiment.setInitialInvest(true);
            	view_investGangBatiment.setData(min_building_investment);
            }
		}else
		{
			// The not-enough-ingots screen is started from the map activity with price 50.
			final Intent newIntent = new Intent(DorneZoApplication.getAppContext(),NotEnoughIngotsDialog.class);
	    	newIntent.putExtra("price", 50);
		    CityMapsV2Activity.mActivity.startActivity(newIntent);

		}
	}
	
	/**
	 * Cancelling the bank dialog changes nothing.
	 */
	@Override
	public void onCancel(){}
	@Override
	public void onSubscribeSpecialDelivery() {}


	/**
	 * The fragment's chosen amount starts creation for the current buildingType.
	 */
	@Override
	public void onInvestDone(int invest) {
		PoseGangBuilding(invest);
	}
	/**
	 * Building level-ups need no action on this screen.
	 */
	@Override
	public void onBuildingLevelUp() {
		
	}
}
