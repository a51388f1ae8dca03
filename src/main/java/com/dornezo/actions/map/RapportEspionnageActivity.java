/*
 * Shows a spy report for one map square and lets the player launch an attack on it. onCreate reads
 * the square coordinates, the owning gang's identity, the defender count and the bonus multipliers
 * from the starting Intent's extras. It draws the gang emblem from the locally stored gang record
 * and fills the text views. The button calls reDo, which opens AttaqueActivity with the same
 * square and gang data and closes this report. Every field is set once in onCreate; reDo only
 * reads them.
 */
package com.dornezo.actions.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

public class RapportEspionnageActivity extends BaseDorneZoSherlockActivity {
	public static String TAG = RapportEspionnageActivity.class.getSimpleName();
	private Button attaquer_encore = null;
	private TextView mTextViewEspionnage = null;
	private TextView mTvMenOnSquare = null;
	private TextView mTvBonusTeamDef = null;
	private TextView mTvBonusTeamAttack = null;
	private TextView mTvBonusWardDef = null;
	private TextView mTvBonusWardAttack = null;
	private TextView mTvBonusWardTrahison = null;
	private IconeGangImageView mIconeGang = null;
	private ImageView imageTrahison = null;

	private String mAreaName = "";
	private String mTagGang = "";
	private String mGangName = "";
	private int latitude = 0;
	private int longitude = 0;
	private int mIdGang = 1;
	private int mNbMenDef = 0;
	private boolean isHQ = false;

	/**
	 * Only trahisonBonusAttack can keep its default here, because it alone is read behind a
	 * hasExtra check; the four team and ward bonuses are always overwritten in onCreate.
	 */
	private String teamBonusAttack = "1";
	private String teamBonusDefense = "1";
	private String wardBonusAttack = "1";
	private String wardBonusDefense = "1";
	/**
	 * "0" keeps the betrayal row hidden, since that row is only shown when this value parses to
	 * more than 1.
	 */
	private String trahisonBonusAttack = "0";


	private GangCdV2 gang = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rapport_espionnage);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mIconeGang = (IconeGangImageView)findViewById(R.id.MygangDisplayPreview);
		attaquer_encore = (Button )findViewById(R.id.attaquer_encore_button);
		mTextViewEspionnage = (TextView)findViewById(R.id.espionnage_on_gang);
		
		mTvMenOnSquare = (TextView)findViewById(R.id.nb_men_on_square);
		mTvBonusTeamDef= (TextView)findViewById(R.id.textViewBonusDefense);
		mTvBonusWardDef = (TextView)findViewById(R.id.textViewWardDefenseBonus);
		mTvBonusTeamAttack = (TextView)findViewById(R.id.textViewBonusAttack);
		mTvBonusWardAttack = (TextView)findViewById(R.id.textViewWardAttackBonus);

		mTvBonusWardTrahison = (TextView)findViewById(R.id.textViewBonusTrahison);
		imageTrahison = (ImageView )findViewById(R.id.imageViewBonusTrahison);
		// Bundle.getInt returns 0 for a missing key, so the coordinates, gang id and defender
		// count fall back to 0 rather than to the field defaults.
		latitude = getIntent().getExtras().getInt("squareLat");
		longitude = getIntent().getExtras().getInt("squareLong");
		mAreaName =getIntent().getExtras().getString("areaName");
		mGangName =getIntent().getExtras().getString("gangName");
		mTagGang =getIntent().getExtras().getString("tagName");
		mIdGang = getIntent().getExtras().getInt("idGang");
		teamBonusAttack = getIntent().getExtras().getString("bonusAttaque");
		teamBonusDefense = getIntent().getExtras().getString("bonusDefense");
		wardBonusAttack = getIntent().getExtras().getString("bonusWardAttaque");
		wardBonusDefense = getIntent().getExtras().getString("bonusWardDefense");
		mNbMenDef = getIntent().getExtras().getInt("beforeAttaqueEnemieDefense");
		if(getIntent().hasExtra("bonusTrahison"))
			trahisonBonusAttack  =getIntent().getExtras().getString("bonusTrahison");
		// isHQ is optional and stays false when absent; it is only forwarded to AttaqueActivity in
		// reDo.
		if(getIntent().hasExtra("isHQ"))
			isHQ = getIntent().getExtras().getBoolean("isHQ");
			
		// The gang is looked up locally by id. Only the emblem needs it; the texts and the button
		// listener below are set either way.
		gang = SquareSQL.getInstance().getGang(getApplicationContext(), mIdGang);
		Log.e("SpyHuahaiOr", mIdGang +"  1  "+gang);
		if(gang!=null){
			Log.e("SpyHuahaiOr", "  2  "+gang.getEmblemNumber());
			try{
				String color2 = gang.getAreaBorderColor();
				// Color.parseColor needs a leading '#', so a stored value such as "FF0000" becomes
				// "#FF0000" before parsing.
				if(!color2.contains("#")){
					color2 = "#"+color2;
				}
				String fColor =gang.getAreaBackgroundColor();
				if(!fColor.contains("#"))
						fColor = "#"+fColor;
				Log.e("SpyHuahaiOr", fColor+" j "+color2);
				int emblem = gang.getEmblemNumber();
				// Emblem number 0 shows the fixed icon_200 drawable; any other number is drawn by
				// the view from the border and background colours, with white as the last colour.
				if(emblem == 0)
				
					mIconeGang.setImageDrawable(getResources().getDrawable(R.drawable.icon_200));
				else
				mIconeGang.setGangDataFromDataInVirus(emblem,Color.parseColor(color2),Color.parseColor(fColor),Color.WHITE );
				
			}
			catch(Exception e){
				// A failed colour parse lands here, so only the emblem is skipped and the rest of
				// the screen is still filled.
				e.printStackTrace();
			}
		}
		// Builds the title as the localised spy label, the gang name and the tag in brackets, for
		// example "<label> Wolves[WLF]".
		mTextViewEspionnage.setText(getString(R.string.espionner)+" "+mGangName+"["+mTagGang+"]");
		mTvMenOnSquare.setText((""+mNbMenDef));
		mTvBonusTeamDef.setText("x"+teamBonusDefense);
		mTvBonusWardDef.setText("x"+wardBonusDefense);
		mTvBonusTeamAttack.setText("x"+teamBonusAttack);
		mTvBonusWardAttack.setText("x"+wardBonusAttack);
		// The betrayal row is made visible only for a bonus above 1: "1.5" shows "x1.5", while "1"
		// or the default "0" leaves it untouched.
		if(Double.parseDouble(trahisonBonusAttack) > 1){
			mTvBonusWardTrahison.setText("x"+trahisonBonusAttack);
			mTvBonusWardTrahison.setVisibility(View.VISIBLE);
			imageTrahison.setVisibility(View.VISIBLE);
		}
		attaquer_encore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reDo();
			}
		});
	}

	/**
	 * Forwards the square and gang under the key names AttaqueActivity reads ("areaName" is sent
	 * as "name", "idGang" as "idAreaGang"). The bonus values are not passed on, and finish()
	 * removes this report so going back skips it.
	 */
	public void reDo(){
		Intent intent = new Intent(getBaseContext(), AttaqueActivity.class);		
		intent.putExtra("squareLat", latitude);
		intent.putExtra("squareLong", longitude);
		intent.putExtra("name",mAreaName); 
		intent.putExtra("idAreaGang", mIdGang); 
		intent.putExtra("tagAreaGang", mTagGang); 
		intent.putExtra("nameAreaGang", mGangName); 
		intent.putExtra("nbMenDefense", mNbMenDef);
		intent.putExtra("isHQ", isHQ);
		startActivity(intent);
		finish();
	}

}
