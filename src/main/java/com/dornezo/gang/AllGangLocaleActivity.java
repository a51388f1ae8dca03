/*
 * Fragment that lists the local gang ranking. onActivityCreated finds the list and progress bar in
 * the host activity's views, creates the adapter and calls onRefresh, which starts a
 * GangLocalRankingAsyncTask with this fragment as its listener. The listener callbacks hide the
 * progress bar; on success they append the ranking to the adapter and relabel the
 * GangActivity.tabClassementLocal tab with the locale name at a clamped text size. onResume binds
 * the list to the adapter and to this fragment as click handler, and a tap opens
 * OneGangSherlockActivity for that gang.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornezo.model.GangRankingInfo;
import com.dornezo.social.BadgeNotifMenuConstructor;
import com.dornezo.tasks.GangLocalRankingAsyncTask;
import com.dornezo.ui.adapters.GangRankingAdapter;
import com.lanretro.dornezo.R;

import java.util.List;

/**
 * This fragment shows the local gang ranking.
 *
 */
public class AllGangLocaleActivity extends Fragment implements
        AdapterView.OnItemClickListener, GangLocalRankingAsyncTask.RankingLocalListener {

    public static final String TAG = "AllGangLocaleActivity";
    /**
     * When true, onResume writes a verbose log line under TAG.
     */
    public static final boolean DEBUG = true;
    private GangRankingAdapter adapter;
    private ListView allGangsListView;
    private GangLocalRankingAsyncTask gangRankingAsyncTask;
    private ProgressBar progressBarLoading = null;


    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_locale, container, false);
    }

    public void onResume() {
        super.onResume();
        if (DEBUG) Log.v(TAG, "Je passe dans le One Start de all gang loc");
        // Views are found through getActivity(), so these ids must be in the host activity's view
        // tree once this fragment's view is attached.
        allGangsListView = (ListView) getActivity().findViewById(R.id.liste_gangs_classement_loc);
        allGangsListView.setOnItemClickListener(this);
        // onResume runs after onActivityCreated, so this binds the adapter created there.
        allGangsListView.setAdapter(adapter);
        progressBarLoading = (ProgressBar) getActivity().findViewById(R.id.progressBarLoading_loc);

    }


    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        allGangsListView = (ListView) getActivity().findViewById(R.id.liste_gangs_classement_loc);
        progressBarLoading = (ProgressBar) getActivity().findViewById (R.id.progressBarLoading_loc);
        allGangsListView.setAdapter(adapter);
        adapter = new GangRankingAdapter(getActivity(), 0);
        // onRefresh needs progressBarLoading, so it can only run after that view has been looked
        // up.
        onRefresh();
    }


    public void onRefresh() {
        // cancel old AsyncTask in case it has not finished yet
        if (gangRankingAsyncTask != null) {
            // cancel(true) asks the old task to stop, and its thread may be interrupted, before
            // the field is replaced.
            gangRankingAsyncTask.cancel(true);
        }

        // initialize new AsyncTask
        gangRankingAsyncTask = new GangLocalRankingAsyncTask(getActivity().getApplicationContext());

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
        // The gang id goes out as a string by concatenation with an empty string, e.g. id 42
        // becomes "42".
        intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" + item.getGang().getIdAreaGang());
        startActivity(intent);

    }


    @Override
    public void onNoGangRankingFound() {
        // Only the progress bar changes here; the list keeps any rows it already has.
        progressBarLoading.setVisibility(View.INVISIBLE);

    }


    @Override
    public void onGangRankingFound(List<GangRankingInfo> ranking, String localeName) {
        // Results can arrive after the fragment has been detached; getActivity() is then null and
        // getResources() below would fail, so the result is dropped.
        if(getActivity() == null)
            return;
        progressBarLoading.setVisibility(View.INVISIBLE);
        // addAll appends, and onRefresh does not clear the adapter, so each refresh adds its rows
        // after the existing ones.
        adapter.addAll(ranking);

        // On change le nom affiche dans l'onglet
        //
        if(GangActivity.tabClassementLocal != null) {
            if(GangActivity.tabClassementLocal.getCustomView() != null) {
                if(GangActivity.tabClassementLocal.getCustomView().findViewById(R.id.tab_text) != null) {

                    // A null or empty locale name falls back to the generic R.string.locale label.
                    if (localeName == null || localeName.isEmpty())
                        localeName = getResources().getString(R.string.locale);

                    ((TextView)GangActivity.tabClassementLocal.getCustomView().findViewById(R.id.tab_text)).setText(localeName);

                    // Uses the tab's current width in pixels, which is 0 if the tab has not been
                    // laid out yet.
                    int textSize = BadgeNotifMenuConstructor.determineMaxTextSize(localeName, GangActivity.tabClassementLocal.getCustomView().getWidth());

                    // Keeps the size between 7 and 12: a computed 20 becomes 12, a computed 5
                    // becomes 7, and 9 stays 9.
                    if(textSize > 12) {
                        textSize = 12;
                    }
                    if(textSize < 7) {
                        textSize = 7;
                    }

                    ((TextView)GangActivity.tabClassementLocal.getCustomView().findViewById(R.id.tab_text)).setTextSize(textSize);
                }

            }
        }
    }
}
