/*
 * Shows one checkbox row for whether the map button is displayed and saves each change to shared
 * preferences immediately, with no server call. onCreate reads the row's state through
 * SharesPrefHelper, and OnClickHandler writes the new state back through the same helper.
 */
package com.dornezo.parametres;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.ui.adapters.NotifParamAdapter;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SendButtonMapPreferencesActivity extends BaseDorneZoSherlockActivity {

	
	private ActionBar mActionBar;
	private ListView notifParamlistListView;
	private ArrayList<HashMap<String, String>> listItem;
	private NotifParamAdapter adapter;

	private Boolean isEnable=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_send_button_map_preferences);
        mActionBar = getSupportActionBar();
 		mActionBar.setDisplayHomeAsUpEnabled(true);
 		mActionBar.setBackgroundDrawable(getResources().getDrawable(
 				R.drawable.top_navigation));
 		mActionBar.setTitle(getBaseContext().getString(R.string.compte));
 		//FIN Actionbar

        isEnable = SharesPrefHelper.getBoutonZoomMap(SendButtonMapPreferencesActivity.this);
 		
 		notifParamlistListView = (ListView) findViewById(R.id.liste_elements);
 		
		listItem = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("notif_name", getString(R.string.aff_button_map));
        // This row has no notif_code, so OnClickHandler identifies it by position instead.
        map.put("notif_value", isEnable.toString());
		listItem.add(map);

		adapter = new NotifParamAdapter(this, 0);
 		
        notifParamlistListView = (ListView) findViewById(R.id.liste_elements);
        notifParamlistListView.setAdapter(adapter);
		
	    // Chargement des données dans l'adapter
     	adapter.addAll(listItem);

    }
    
    /**
     * Only the first row is acted on. The saved value is the checkbox state after the click, so
     * checking stores true and clearing stores false.
     */
    public void OnClickHandler(View v) {

		CheckBox cb = (CheckBox) v;
		final int position = notifParamlistListView.getPositionForView(v);
		if(position==0){
			if(cb.isChecked()==true){
				SharesPrefHelper.setBoutonZoomMap(getBaseContext(), true);
			}
			else{
				SharesPrefHelper.setBoutonZoomMap(getBaseContext(), false);
				
				
			}
		}

	}
    
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Home closes the screen. True is returned for every item, so none reach the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
    			finish();
            	break;

        }
        return true;
    }
}
