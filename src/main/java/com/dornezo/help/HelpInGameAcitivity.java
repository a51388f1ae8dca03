/*
 * Shows an in-game help popup whose header comes from the intent and whose first section is filled
 * from one help entry loaded from SquareSQL by id. The image is the bank drawable when
 * building_type is "bank", and otherwise the drawable named after the entry's lowercased content
 * id. tryFlowText then wraps the description around that image by giving its first lines a left
 * margin as wide as the image. The close button only finishes; the continue button opens
 * RubriqueWindowActivity for the rubrique id from the intent and finishes this popup.
 */
package com.dornezo.help;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.typesCD.HelpCd;
import com.dornezo.ui.adapters.RubriqueAdapter.MyLeadingMarginSpan2;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

public class HelpInGameAcitivity  extends BaseDorneZoSherlockActivity{
	
	private TextView TextViewHeader = null, Titre1HelpInGame = null, Titre2HelpInGame = null, 
					Description1HelpInGame = null, Description2HelpInGame = null;
	private ImageView buttonClose = null, ImageView1HelpInGame = null, ImageView2HelpInGame = null;
	private LinearLayout layout_help_ingame_IDb = null;
	
	private String help_header = null, help_ingame_IDa = null, help_ingame_IDb = null, help_ingame_IDc = null;
	private String help_rubrique_ID=null, buildingType="";
	private Button mButtonContinueHelpInGame = null;
	private HelpCd help_a = null, help_b = null, help_c = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must run before any content is set, since Android rejects window features requested
		// after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help_in_game_acitivity);
		// The transparent window background lets the screen behind show around the popup.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Views
		this.buttonClose = (ImageView) findViewById(R.id.closeButtonHelpInGame);
		this.layout_help_ingame_IDb = (LinearLayout) findViewById(R.id.layout_help_ingame_IDb);
		this.TextViewHeader = (TextView) findViewById(R.id.TextViewHeader);
		this.Titre1HelpInGame = (TextView) findViewById(R.id.Titre1HelpInGame);
		this.Titre2HelpInGame = (TextView) findViewById(R.id.Titre2HelpInGame);
		this.Description1HelpInGame = (TextView) findViewById(R.id.Description1HelpInGame);
		this.Description2HelpInGame = (TextView) findViewById(R.id.Description2HelpInGame);
		this.ImageView1HelpInGame = (ImageView) findViewById(R.id.ImageView1HelpInGame);
		this.ImageView2HelpInGame = (ImageView) findViewById(R.id.ImageView2HelpInGame);
		this.mButtonContinueHelpInGame=(Button)findViewById(R.id.mButtonContinueHelpInGame);

		// Extraction des info
		if(getIntent()!=null && getIntent().getExtras()!=null) {
			
			if(getIntent().getExtras().containsKey("help_header"))
				help_header = getIntent().getExtras().getString("help_header");
			
			if(getIntent().getExtras().containsKey("help_ingame_IDa"))
				help_ingame_IDa = getIntent().getExtras().getString("help_ingame_IDa");
			if(getIntent().getExtras().containsKey("help_rubrique_ID"))
				help_rubrique_ID = getIntent().getExtras().getString("help_rubrique_ID");
			if(getIntent().getExtras().containsKey("building_type"))
				buildingType = getIntent().getExtras().getString("building_type");




			Log.e("helpHeaderValue"," nj "+help_header);
			if(help_header!=null)
				this.TextViewHeader.setText(help_header);
			
			// Partie a
			if(help_ingame_IDa!=null)
				help_a = SquareSQL.getInstance().getHelp(getApplicationContext(), this.help_ingame_IDa);
			
			Context context = getApplicationContext();
			
			if(help_a!=null && context!=null){
				// Fixe le titre
				this.Titre1HelpInGame.setText(help_a.get_title_text());
				// Fixe l'image
				if(buildingType.equals("bank")){
					ImageView1HelpInGame.setImageDrawable(getResources().getDrawable(R.drawable.bank));
				}else {
					// getIdentifier returns 0 when no drawable has that name.
					this.ImageView1HelpInGame.setImageResource(getResources().getIdentifier(this.help_a.get_content_ID().toLowerCase(),"drawable", getPackageName()));
				}
				// The screen size in pixels is passed as the bounds for measuring the image.
				this.tryFlowText(this.help_a.get_content_text(), this.ImageView1HelpInGame, Description1HelpInGame, (int) context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
			}
			
		}
		
		this.buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mButtonContinueHelpInGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getBaseContext(),RubriqueWindowActivity.class);
				intent.putExtra("help_rubrique_ID",help_rubrique_ID);
				startActivity(intent);
				// Finishing here keeps the popup off the back stack, so going back from the
				// rubrique screen does not return to it.
				finish();
			}
		});
		
	}
	
	
	
	/**
	 * Créer le text de flow pour wrapping autour de l'image
	 */
	public void tryFlowText(String text, View v, TextView tv, int screen_width, int screen_height){
		
		// The span class is looked up by name; if the platform lacks it the method returns before
		// any text is set, leaving the description view as the layout defines it.
		try {
	        Class.forName("android.text.style.LeadingMarginSpan$LeadingMarginSpan2");
	    }
	    catch (Exception e) {
	        return;
	    }
		
		v.measure(screen_width, screen_height);
		
		try
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// The image moves down by one text size; the older-platform branch does the same
				// with a zero-length animation that keeps its end state.
				v.setTranslationY(tv.getTextSize());
			}
			else
			{
				TranslateAnimation anim = new TranslateAnimation(0, 0, tv.getTextSize(), tv.getTextSize());
				anim.setFillAfter(true);
				anim.setDuration(0);
				v.startAnimation(anim);
			}
		}
		catch(Exception e)
		{
			//Not running an animation, no big deal
		}
		
		int height = v.getMeasuredHeight();
		int width = (int) (v.getMeasuredWidth()+tv.getTextSize()/2);

		tv.measure(width, height);

		// Example: an image measured at 200 high and 150 wide, a top padding of 8 and a text size
		// of 32 give a margin width of 150 + 16 = 166 and round(192 / 32) = 6 indented lines.
		int numLinesToOffset = Math.round((height-tv.getTotalPaddingTop())/tv.getPaint().getTextSize());

		SpannableString newText = new SpannableString(text);
		
		newText.setSpan
		( 
			new MyLeadingMarginSpan2(numLinesToOffset, width), 
			0,
			newText.length(),
			0
		);
		
		tv.setText(newText);
		
		// The cast requires the description's parent to be a RelativeLayout; otherwise a
		// ClassCastException is thrown after the text is already set.
		RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		
		int[] rules = tvParams.getRules();
		rules[RelativeLayout.RIGHT_OF] = 0;
	}
	
}
