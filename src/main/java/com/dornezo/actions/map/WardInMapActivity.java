/*
 * Shows the player's wards in a list. The list is filled from the Data singleton, and the loading
 * spinner is hidden once setup ends.
 */
package com.dornezo.actions.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Data;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.typesCD.WardCd;
import com.dornezo.ui.adapters.BaliseInMapAdapter;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

public class WardInMapActivity  extends BaseDorneZoSherlockActivity {

	private ListView listViewWards = null;
	ArrayList<WardCd>  wardArray = null;
	private BaliseInMapAdapter adapter;
	private ProgressBar progressBarListWardLoading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ward_in_map);
		progressBarListWardLoading =(ProgressBar)findViewById(R.id.progressBarListLoading);
		initView();
	}


	private void initView(){
		// The null check is on getWardInArray1, while the rows come from getMyWardInArray. The
		// adapter is built on CityMapsV2Activity.mActivity, not on this activity.
		if(Data.getInstance().getWardInArray1() != null){
			wardArray = Data.getInstance().getMyWardInArray();
			adapter = new BaliseInMapAdapter(CityMapsV2Activity.mActivity, 0);
			listViewWards  = (ListView )findViewById(R.id.liste_elements_wards);
			listViewWards.setAdapter(adapter);
			adapter.addAll(wardArray);	
		}
		// The spinner is hidden in both branches, so when no data is held the screen stays empty
		// without a loading indicator.
		progressBarListWardLoading.setVisibility(View.GONE);
	}

}
