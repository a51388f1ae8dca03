/*
 * Shows a gang's allies and enemies in two lists inside one scroll view. onCreate reads the gang
 * id from the "idGang" extra and sets up the action bar, adapters and row taps. Each onResume
 * clears both lists and starts a DiplomatieGangShowAsyncTask for that id; its callback fills the
 * lists from the "allies" and "enemies" entries, resizes them and scrolls to the top. Leaders get
 * menu actions that open RelationRequestActivity for their own gang or RelationChangerActivity for
 * another gang, passing the id on as "idGang".
 */
package com.dornezo.gang;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.tasks.DiplomatieGangShowAsyncTask;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.adapters.GangAdapter;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.HashMap;
import java.util.List;

public class DiplomatiqueViewActivity extends BaseDorneZoSherlockActivity implements AdapterView.OnItemClickListener, DiplomatieGangShowAsyncTask.DiplomatiqueListener {

	
    private DiplomatieGangShowAsyncTask gangDiplomatiqueAsyncTask;
	private GangAdapter adapterAllies;
	private GangAdapter adapterEnemies;
	private ProgressBar progressBarLoading;
    private ActionBar mActionBar;
    private ListView listViewGangAllies = null;
    private ListView listViewGangEnemies = null;
    /**
     * Stays 0 until onCreate reads the extra; Bundle.getInt also yields 0 when "idGang" is absent.
     */
    private int gang_id = 0;
    /**
     * Menu kept from onCreateOptionsMenu so its items can be found again.
     */
    private Menu mMenu;
	
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diplomatique_view);
        // Must be read here, before onResume starts the fetch with it and before the menu compares
        // it to the player's gang.
        gang_id = getIntent().getExtras().getInt("idGang");
        
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.top_navigation));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getBaseContext().getString(R.string.diplomatie));
        
        adapterAllies = new GangAdapter(this, 0);
        adapterEnemies = new GangAdapter(this, 0);
        listViewGangAllies = (ListView) findViewById(R.id.liste_elements);
        // A list keeps only its last click listener, so the anonymous listener set below replaces
        // this one.
        listViewGangAllies.setOnItemClickListener(this);
        listViewGangAllies.setAdapter(adapterAllies);
        
        // * ON ITEM CLICK LISTENER
        listViewGangAllies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
	            // The row position indexes the allies adapter directly, and the item is cast to
	            // GangCdV2.
	            GangCdV2 item = (GangCdV2) adapterAllies.getItem(position);
	            Intent intent = new Intent(getBaseContext(), OneGangSherlockActivity.class);
	            intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" +item.getIdAreaGang()); 
	            startActivity(intent);
			}
		});
        
        listViewGangEnemies = (ListView) findViewById(R.id.liste_elements_enemies);
        // As with the allies list, the anonymous listener below replaces this one.
        listViewGangEnemies.setOnItemClickListener(this);
        listViewGangEnemies.setAdapter(adapterEnemies);
        
        // * ON ITEM CLICK LISTENER
        listViewGangEnemies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
	            // Enemy rows open the same gang screen, looked up in the enemies adapter.
	            GangCdV2 item = (GangCdV2) adapterEnemies.getItem(position);
	            Intent intent = new Intent(getBaseContext(), OneGangSherlockActivity.class);
	            intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" +item.getIdAreaGang()); 
	            startActivity(intent);
			}
		});
        
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
    }
    
   
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	/** Displays gang actions (depending the gang role) */
		 MenuInflater inflater = getMenuInflater();
		 inflater.inflate(R.menu.gang_diplomatie_menu, menu);
		 mMenu = menu;
		 
		 // Gestion des droits dans le gang
		 if (Player.getInstance().getIsLeader()) {
			 menu.findItem(R.id.buttonMenuDiplomatieAction).setVisible(true);
			 // A leader viewing their own gang, e.g. 7 == 7, gets the requests item; viewing any
			 // other gang, e.g. 3, gets the change-status item instead.
			 if(gang_id == Player.getInstance().getGangId()) {
				 mMenu.findItem(R.id.buttonDiplomatiehowRelationRequest).setTitle(R.string.bouton_show_gang_request);
				 mMenu.findItem(R.id.buttonDiplomatiehowRelationRequest).setVisible(true);
			 } else {
				SquareSQL.getInstance();
				mMenu.findItem(R.id.buttonDiplomatieChangeStatus).setTitle(getString(R.string.changement_des_relations));
				 mMenu.findItem(R.id.buttonDiplomatieChangeStatus).setVisible(true);
			 }
		 }
		    return super.onCreateOptionsMenu(menu);
	}
	
	protected void onResume() {
		super.onResume();
		// Clearing first stops rows from piling up when the activity resumes, because the found
		// callback appends.
		adapterAllies.clear();
		adapterEnemies.clear();
		
		// cancel old AsyncTask in case it has not finished yet
        if (gangDiplomatiqueAsyncTask != null) {
    		gangDiplomatiqueAsyncTask.cancel(true);
    	}
		// initialize new AsyncTask to get the gang's allies and enemies
    	gangDiplomatiqueAsyncTask = new DiplomatieGangShowAsyncTask(getApplicationContext());
        // The gang id is passed to the task as a string.
        gangDiplomatiqueAsyncTask.execute(""+gang_id);
        gangDiplomatiqueAsyncTask.setListener(this);
        
    	// show progress bar
        this.progressBarLoading.setVisibility(View.VISIBLE);
	}
	
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        switch (item.getItemId()) {
        
        case android.R.id.home:
        	// Finish current activity
        	finish();
            // The home button is the up arrow enabled in onCreate; finishing returns to the
            // previous screen.
            break;
            
        case R.id.buttonDiplomatieChangeStatus:
        	Intent intent = new Intent(getBaseContext(), RelationChangerActivity.class);
        	// The target screen receives the id as an int under "idGang", the same key this
        	// activity reads.
        	intent.putExtra("idGang", gang_id);
        	startActivity(intent);
        	break;

        case R.id.buttonDiplomatiehowRelationRequest:
        	Intent intentRelationReq = new Intent(getBaseContext(), RelationRequestActivity.class);
        	intentRelationReq.putExtra("idGang", gang_id);
        	startActivity(intentRelationReq);
        	break;
        	
        default:
            break;
		}
		// Returns true for every item, unknown ones included, so no selection is handed to the
		// superclass.
		return true;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		
	}


	@Override
	public void onGangDiplomatieFound(HashMap<String, List<GangCdV2>> gangsLists) {
		// Stop progress bar
		progressBarLoading.setVisibility(View.INVISIBLE);
		
		// The task's map is read through the fixed keys "allies" and "enemies".
		List<GangCdV2> allies = gangsLists.get("allies");
		adapterAllies.addAll(allies);
		List<GangCdV2> enemies = gangsLists.get("enemies");
		adapterEnemies.addAll(enemies);
		
		// Runs after both addAll calls, so each list's height is set from its filled adapter.
		Utility.setListViewHeightBasedOnChildren(listViewGangAllies, 40);
		Utility.setListViewHeightBasedOnChildren(listViewGangEnemies, 40);
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollViewDiplomatie);
		// After the lists are resized, the enclosing scroll view is moved back to its top.
		scrollView.smoothScrollTo(0, 0);
	}


	@Override
	public void onNoGangDiplomatieFound() {
		// When nothing is found the lists stay empty, because onResume cleared them before the
		// fetch.
		progressBarLoading.setVisibility(View.INVISIBLE);		
	}

}
