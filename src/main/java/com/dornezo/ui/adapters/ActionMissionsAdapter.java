/*
 * Lists active missions, giving each row its own ActionMissionView and driving all on-screen rows
 * from one Timer that fires every second. Rows add and remove themselves through addToUpdate and
 * removeToUpdate as they attach and detach. Each tick redraws the rows it holds on
 * CompteActivity's UI thread, then takes a fresh copy of the registrations for the next tick.
 * clear stops the timer permanently.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dornezo.compte.CompteActivity;
import com.dornezo.typesCD.ActionMissionCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ActionMissionsAdapter extends ArrayAdapter<ActionMissionCd> {
    private List<ActionMissionCd> actionMissions;
    private LayoutInflater inflater;
    private Context context;
    private ScheduledExecutorService scheduler = null;
    private Timer timer = null;
    private boolean lock = false;
    /**
     * Each tick redraws the rows copied at the end of the previous tick. A row registered now is
     * therefore first redrawn about a second later, and the very first tick redraws nothing. The
     * lock flag skips a tick while the previous one is still running, and it is reset when an
     * exception escapes.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                if (!lock) {
                    lock = true;
                    for (final ActionMissionView tmp : missionToUpdate) {
                        if (CompteActivity.thisActivity != null) {
                            CompteActivity.thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tmp.onUpdate();
                                }
                            });
                        }
                    }
                    lock = false;
                    // A new list is built rather than cleared, so the loop above never sees it
                    // change. The copy is taken under the same lock that addToUpdate and
                    // removeToUpdate use.
                    missionToUpdate = new ArrayList<ActionMissionView>();
                    synchronized (tmpMissionToUpdate) {
                        for (ActionMissionView a : tmpMissionToUpdate) {
                            missionToUpdate.add(a);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ActionMissionsAdapter", "Mission update tick failed", e);
                lock = false;
            }
        }

    };
    private List<ActionMissionView> missionsViews = new ArrayList<ActionMissionView>();
    private List<ActionMissionView> missionToUpdate = new ArrayList<ActionMissionView>();
    private List<ActionMissionView> tmpMissionToUpdate = new ArrayList<ActionMissionView>();

    public ActionMissionsAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        scheduler = Executors.newSingleThreadScheduledExecutor();
        timer = new Timer();
        updateTimer();
    }

    public void addActionMissions(List<ActionMissionCd> pr) {
        // getView indexes this list by position, while the adapter's count comes from the items
        // added below. Both must hold the same missions in the same order.
        this.actionMissions = pr;
        for (int i = 0; i < pr.size(); i++) {
            add(pr.get(i));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Class.forName("com.dornezo.ui.adapters.ActionMissionView");
        } catch (Exception ex) {
            return null;
        }

        ActionMissionCd p = actionMissions.get(position);
        // convertView is never reused. Every call inflates a new row and creates a new
        // ActionMissionView, filled at once; it registers for ticks only while the row is attached.
        View v = inflater.inflate(R.layout.listview_compte_mission, parent, false);
        ActionMissionView amv = new ActionMissionView(this.context, p, v, this);
        missionsViews.add(amv);
        amv.onUpdate();
        return v;
    }

    private void updateTimer() {
        // Starts immediately and repeats every 1000 ms on the Timer's own thread.
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    public void addToUpdate(ActionMissionView v) {
        synchronized (tmpMissionToUpdate) {
            tmpMissionToUpdate.add(v);
        }
    }

    public void removeToUpdate(ActionMissionView v) {
        synchronized (tmpMissionToUpdate) {
            tmpMissionToUpdate.remove(v);
        }
    }

    @Override
    public void clear() {
        // After clear, no further tick runs for this adapter, because the timer is not recreated.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        super.clear();
    }
}
