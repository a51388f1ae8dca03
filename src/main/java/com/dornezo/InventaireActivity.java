/*
 * Lists the player's wards that are not yet dropped, taken from the shared Data cache, or shows an
 * empty-inventory title and message when there are none.
 */
package com.dornezo;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.typesCD.WardCd;
import com.dornezo.ui.adapters.InventaireBaliseAdapter;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

public class InventaireActivity extends BaseDorneZoSherlockActivity {

	private ActionBar mActionBar;
	private ListView inventaireBaliselistListView;
	private Data data = null;
	private InventaireBaliseAdapter adapter;
	

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventaire);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(this.getBaseContext().getString(R.string.bouton_inventaire));
		mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.top_navigation));

		data = Data.getInstance();
		
		final TextView mTextView = (TextView) findViewById(R.id.textViewNoWard);
		

		// The list is a snapshot taken once in onCreate, so wards added or dropped while the
		// screen is open do not appear until it is recreated.
		final ArrayList <WardCd> listWardArray = data.getMyWardInArray();
		
		
		if (listWardArray.size() == 0) {
			mActionBar.setTitle(this.getBaseContext().getString(R.string.title_inventaire_vide));
			mTextView.setText(getString(R.string.vous_n_avez_pas_de_balise_));
			mTextView.setVisibility(View.VISIBLE);
		}
		else {
			// The adapter and ListView are set up only when there is something to show, and
			// Utility.setListViewHeightBasedOnChildren runs after addAll so it sees the rows.
			adapter = new InventaireBaliseAdapter(this, 0);
			inventaireBaliselistListView = (ListView) findViewById(R.id.liste_elements);
			inventaireBaliselistListView.setAdapter(adapter);
			adapter.addAll(listWardArray);
			Utility.setListViewHeightBasedOnChildren(inventaireBaliselistListView);
			mTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// With a single case and the return after the switch, every item, not only Up, is
			// reported handled.
			finish();
		}
		return true;
	}
}
