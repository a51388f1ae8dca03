/*
 * Shows one pro tip as a popup: the content_ID extra selects a help entry from SquareSQL, whose
 * title and pro tip text fill the views under a header chosen from the id's category. The image is
 * the drawable named after the lowercased content id. If the id is missing or no entry is found,
 * the views keep their layout defaults and only the close button does anything.
 */
package com.dornezo.help;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.typesCD.HelpCd;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

public class ProtipActivity extends BaseDorneZoSherlockActivity{
	
	private TextView TextViewHeaderProtip = null, TitreProtip = null, DescriptionProtip = null;
	private ImageView ImageViewProtip = null;
	private String content_ID = null;
	private ImageView closeButtonProtip = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_protip);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		if(getIntent().getExtras().containsKey("content_ID"))
			this.content_ID = getIntent().getExtras().getString("content_ID");
		
		this.TextViewHeaderProtip = (TextView) findViewById(R.id.TextViewHeaderProtip);
		this.TitreProtip = (TextView) findViewById(R.id.TitreProtip);
		this.DescriptionProtip = (TextView) findViewById(R.id.DescriptionProtip);
		this.ImageViewProtip = (ImageView) findViewById(R.id.ImageViewProtip);
		
		// Hydratation des datas de la protip 
		HelpCd help = null;
		if(this.content_ID!=null)
			help = SquareSQL.getInstance().getHelp(getApplicationContext(), this.content_ID);
		if(help!=null){

			// Checked in order, and the first substring that matches wins; an id with none of the
			// four leaves the header unchanged.
			if(content_ID.contains("help_map")){
				TextViewHeaderProtip.setText(R.string.carte);
			}else if(content_ID.contains("help_gang")){
				TextViewHeaderProtip.setText(R.string.gang);
			}else if(content_ID.contains("help_player")){
				TextViewHeaderProtip.setText(R.string.joueur);
			}else if(content_ID.contains("help_social")){
				TextViewHeaderProtip.setText(R.string.social);
			}
			TitreProtip.setText(getString(R.string.pro_tips_title)+ " : "+help.get_title_text());
			DescriptionProtip.setText(help.get_protip_text());
			// getIdentifier gives 0 when no drawable is named after the id.
			if(this.ImageViewProtip!=null)
				this.ImageViewProtip.setImageResource(this.getResources().getIdentifier(this.content_ID.toLowerCase(), "drawable", this.getPackageName()));
		}
		
		this.closeButtonProtip = (ImageView) findViewById(R.id.closeButtonProtip);
		this.closeButtonProtip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
}
