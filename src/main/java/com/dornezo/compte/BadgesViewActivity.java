/*
 * Shows one badge in a popup: its title, level, description, optional bonus and progress toward
 * the next step, all read as string extras under the key constants. The numerator and denominator
 * are parsed to ints. A denominator of -1 switches to a maximum-level display with a full bar;
 * otherwise the level is shown next to the title and a level of "0" turns every text grey.
 */
package com.dornezo.compte;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

public class BadgesViewActivity extends BaseDorneZoSherlockActivity{
	
	/**
	 * Extra keys the caller must fill; every value is read with getString, including the numeric
	 * ones.
	 */
	public static final String BONUS_BADGES_EXTRA = "bonus";
	public static final String LEVEL_BADGES_EXTRA = "level";
	public static final String AVANCEMENT_NUMERATEUR_BADGES_EXTRA = "value";
	public static final String AVANCEMENT_DENOMINATEUR_BADGES_EXTRA = "next_step";
	public static final String TITLE_BADGES_EXTRA = "titre";
	public static final String DESCRIPTION_BADGES_EXTRA = "description";
	
	/**
	 * These defaults are all replaced in onCreate, which reads every extra without a null check.
	 */
	private String title = "NoTitle Found";
	private String level ="0";
	private int avancement_num = 0;
	private int avancement_denom = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badges_view);

		//le background est transparent pour que l'activity soit stylisé en popup
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		//Récupération des données en paramètre
		title = getIntent().getExtras().getString(TITLE_BADGES_EXTRA);
		level = getIntent().getExtras().getString(LEVEL_BADGES_EXTRA);
		// Both progress extras must be decimal integer strings, because parseInt throws
		// NumberFormatException on anything else.
		avancement_num = Integer.parseInt(getIntent().getExtras().getString(AVANCEMENT_NUMERATEUR_BADGES_EXTRA));
		avancement_denom = Integer.parseInt(getIntent().getExtras().getString(AVANCEMENT_DENOMINATEUR_BADGES_EXTRA));
		
		
		//text views
		TextView textViewTitre = (TextView) findViewById(R.id.textViewTitreLevel);
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		TextView textViewBonus = (TextView) findViewById(R.id.textViewBonus);
		TextView avancementTxtView = (TextView) findViewById(R.id.AvancementTextView);
		textViewDescription.setText(getIntent().getExtras().getString(DESCRIPTION_BADGES_EXTRA));
		String bonus = getIntent().getExtras().getString(BONUS_BADGES_EXTRA);
		// A non-empty bonus is preceded by an underlined "bonus :" label on its own line. The
		// label is built from HTML and concatenated, so the bonus text itself stays plain.
		if (bonus.length() > 0) {
			textViewBonus.setText(TextUtils.concat(Html.fromHtml("<br><u>"+getBaseContext().getString(R.string.bonus)+" :</u><br>"), bonus));
		} else {
			textViewBonus.setText("");
		}
		
		// With value "3" and next_step "10", the text reads "(3/10)" and the bar gets max 10 and
		// progress 3.
		if (avancement_denom!=-1){
			textViewTitre.setText(title +" ("+level+")");
			ProgressBar avancementProgressBar = (ProgressBar) findViewById(R.id.AvancementProgressBar);
			avancementTxtView.setText("("+avancement_num+"/"+avancement_denom+")");
			avancementProgressBar.setMax(avancement_denom);
			avancementProgressBar.setProgress(avancement_num);
			// The level string must also parse as an integer here; level 0 greys all four texts.
			if (Integer.parseInt(level)==0){ 
				avancementTxtView.setTextColor(Color.GRAY);
				textViewDescription.setTextColor(Color.GRAY);
				textViewTitre.setTextColor(Color.GRAY);
				textViewBonus.setTextColor(Color.GRAY);
			}
			
		}
		else{
			textViewTitre.setText(title);
			avancementTxtView.setText(getString(R.string.niveau_max));
			ProgressBar avancementProgressBar = (ProgressBar) findViewById(R.id.AvancementProgressBar);
			// With no denominator the bar is simply filled to whatever maximum it already has.
			avancementProgressBar.setProgress(avancementProgressBar.getMax());
		}
	}
	
}
