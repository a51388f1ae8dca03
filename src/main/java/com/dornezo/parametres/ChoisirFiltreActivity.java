/*
 * Lets the player pick one of seven filters and stores the choice in "playerPrefs" under "filtre"
 * as a zero-based index string. Each list row's label begins with its 1-based number. The adapter
 * checks the radio of the row whose position equals the stored index. onClickRadioButton reads the
 * label's first digit back, subtracts one, commits, and closes the screen. Row order, label digits
 * and stored indexes therefore have to stay aligned.
 */
package com.dornezo.parametres;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoisirFiltreActivity extends BaseDorneZoSherlockActivity {
	
	private final static String Tag = "ChoisirFiltreActivity";
	private SharedPreferences.Editor playerPrefsEditor; 	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_choisir_filtre); 
		
		ActionBar mActionBar = getSupportActionBar();      
	    mActionBar.setDisplayHomeAsUpEnabled(true);
	    mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
	    mActionBar.setTitle(getBaseContext().getString(R.string.title_choisir_filtre));	    
				
		playerPrefsEditor = getSharedPreferences("playerPrefs", Context.MODE_PRIVATE).edit();
		SharedPreferences playerPrefsGet = getSharedPreferences("playerPrefs", Context.MODE_PRIVATE);
		// Default "0" means that, before any choice is saved, the first row is shown checked.
		final String filter_id = playerPrefsGet.getString("filtre", "0");
		
		// The digit at the start of each label is the only link between a row and its saved index,
		// since onClickRadioButton parses it back.
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>(); 
		HashMap<String, String> hm = new HashMap<String, String>(); 
		hm.put("icon_texte", "1 "+getBaseContext().getString(R.string.gang)); 
		aList.add(hm); 
		hm = new HashMap<String, String>(); 
		hm.put("icon_texte", "2 "+getBaseContext().getString(R.string.ralliement)); 
		aList.add(hm); 
		hm = new HashMap<String, String>(); 
		hm.put("icon_texte", "3 "+getBaseContext().getString(R.string.mission)); 
		aList.add(hm);
		hm = new HashMap<String, String>(); 
		hm.put("icon_texte", "4 "+getBaseContext().getString(R.string.revenu)); 
		aList.add(hm);
		hm = new HashMap<String, String>(); 
		hm.put("icon_texte", "5 "+getBaseContext().getString(R.string.diplomatie)); 
		aList.add(hm);
		hm = new HashMap<String, String>(); 
		hm.put("icon_texte", "6 "+getBaseContext().getString(R.string.joueur));
		aList.add(hm);	
		hm = new HashMap<String, String>(); 
		hm.put("icon_texte", "7 "+getBaseContext().getString(R.string.mon_gang));
		aList.add(hm);	

		String[] from = { "icon_texte" }; 
		int[] to = { R.id.radio_button_icon_nb }; 

		SimpleAdapter simpleAdpt = new SimpleAdapter(this, aList, 
				R.layout.listview_button_texte, 
				from, to) { 

			// Rows can be recycled, so every row is explicitly set checked or unchecked; otherwise
			// a reused view could keep a stale check.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;				

				view = super.getView(position, convertView, parent);

				// Example: stored "2" checks position 2, the row labelled "3 " followed by the
				// mission text.
				if (position == Integer.parseInt(filter_id) ) {										
					RadioButton rb=(RadioButton)view.findViewById(R.id.radio_button_icon_nb);
					rb.setChecked(true);					
				}
				else {					
					RadioButton rb=(RadioButton)view.findViewById(R.id.radio_button_icon_nb);
					rb.setChecked(false);										
				}							

				return view;            
			} 
		};

		ListView android = (ListView)findViewById(R.id.liste_elements);            			

		android.setAdapter(simpleAdpt);             			            			     

	} 
	
	/**
	 * Radio click handler. Example: tapping "4 " followed by the revenue text reads '4' and saves
	 * "3". Only the first character is read, so the scheme holds for at most nine rows.
	 */
	public void onClickRadioButton(View v){		
		RadioButton rb = (RadioButton)v;			
		
		if( rb != null ){			
			
		    // the label starts with the 1-based filter number
		    Integer choice = Integer.parseInt("" + rb.getText().toString().charAt(0))-1;  
		    Log.v(Tag, choice.toString());
		    playerPrefsEditor.putString("filtre", choice.toString());
		    // commit saves synchronously, so the choice is written before the screen closes.
		    playerPrefsEditor.commit();
		    
			this.finish();
		}   	

	}

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	    final int idAbHomeNative = android.R.id.home;  
	    switch (item.getItemId()) {  
	    	case idAbHomeNative : { 
	           	finish();  
	            break;  
	        }  
	    }  
	    // Returns true for every item, so all menu selections count as handled.
	    return true;  
	}	 
	
}
