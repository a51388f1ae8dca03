/*
 * Fragment that lists the ranking of every gang on the server. onActivityCreated finds the list
 * and progress bar in the host activity, creates the adapter and calls onRefresh, which cancels
 * any previous GangRankingAsyncTask and starts a new one that reports back to this fragment. The
 * found callback hides the progress bar and appends the gangs to the adapter; the not-found
 * callback only hides the bar. onResume binds the list and click handler, and a tap opens
 * OneGangSherlockActivity with the tapped gang's id.
 */
package com.dornezo.gang;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dornezo.model.GangRankingInfo;
import com.dornezo.tasks.GangRankingAsyncTask;
import com.dornezo.ui.adapters.GangRankingAdapter;
import com.lanretro.dornezo.R;

import java.util.List;

/**
 * This fragment shows the ranking of all gangs of the server.
 * 
 */
public class AllGangsActivity extends Fragment implements
		AdapterView.OnItemClickListener, GangRankingAsyncTask.RankingListener {

	/**
	 * Log tag built from the class name, used by the verbose log line in onResume.
	 */
	static final String TAG = AllGangsActivity.class.getSimpleName();
	private static final boolean DEBUG = true;
	private GangRankingAdapter adapter;
	private ListView allGangsListView;
	private GangRankingAsyncTask gangRankingAsyncTask;
	private ProgressBar progressBarLoading = null;



    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_all_gangs, container, false);
    }

    public void onResume() {

        super.onResume();
        if (DEBUG) Log.v(TAG, "Je passe dans le One Start de all gang");
        // The ids are resolved in the host activity's views, not in the view this fragment
        // inflated.
        allGangsListView = (ListView) getActivity().findViewById(R.id.liste_gangs_classement);
        allGangsListView.setOnItemClickListener(this);
        allGangsListView.setAdapter(adapter);
        progressBarLoading = (ProgressBar) getActivity().findViewById(R.id.progressBarLoading);
        
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        allGangsListView = (ListView) getActivity().findViewById(R.id.liste_gangs_classement);
        progressBarLoading = (ProgressBar) getActivity().findViewById (R.id.progressBarLoading);
        allGangsListView.setAdapter(adapter);
        // A new adapter is made on each onActivityCreated, so a recreated fragment starts with an
        // empty list.
        adapter = new GangRankingAdapter(getActivity(), 0);
        onRefresh();
    }

    public void onRefresh() {
    	// cancel old AsyncTask in case it has not finished yet
        if (gangRankingAsyncTask != null) {
    		// The previous task is cancelled before its reference is replaced.
    		gangRankingAsyncTask.cancel(true);
    	}
    	
    	// initialize new AsyncTask
    	gangRankingAsyncTask = new GangRankingAsyncTask(getActivity().getApplicationContext());

    	// The task is started without arguments; it takes only the application context given to
    	// its constructor.
    	gangRankingAsyncTask.execute();

    	gangRankingAsyncTask.setListener(this);
    	
    	// show progress bar
    	this.progressBarLoading.setVisibility(View.VISIBLE);
    }

		

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View selectedView,
			final int selectedPosition, final long id) {
		GangRankingInfo item = adapter.getItem(selectedPosition);
        Intent intent = new Intent(getActivity(), OneGangSherlockActivity.class);
        // The id is turned into a string by concatenation, e.g. 7 becomes "7", to match the string
        // extra.
        intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" +item.getGang().getIdAreaGang());
        startActivity(intent);		
		
	}



	@Override
	public void onNoGangRankingFound() {
		// Only the progress bar changes when no ranking comes back; existing rows stay.
		progressBarLoading.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public void onGangRankingFound(List<GangRankingInfo> gangList) {
		progressBarLoading.setVisibility(View.INVISIBLE);
		// Rows are appended without clearing, so they follow anything already in the adapter.
		adapter.addAll(gangList);
	}
	
}
