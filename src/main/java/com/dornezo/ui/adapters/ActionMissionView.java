/*
 * Binds one row of the active-missions list to an ActionMissionCd and keeps it current. While
 * attached to a window, the row registers with its ActionMissionsAdapter, whose tick calls
 * onUpdate to redraw the countdown, progress bar and button. The button collects a finished
 * mission. For a running one it opens a confirmation screen that replies through a Messenger
 * wrapping this row's handler, which then starts the speed-up. The collect and speed-up tasks are
 * handed this row as their MissionInterface; its callbacks hide the shared refresh spinner, reset
 * the city map timer, and update lists or show a toast.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.dornezo.compte.MissionConfirmSpeedUp;
import com.dornezo.compte.MissionInterface;
import com.dornezo.compte.MissionProgressViewActivity;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.tasks.CollectMissionAsyncTask;
import com.dornezo.tasks.SpeedUpMissionAsyncTask;
import com.dornezo.typesCD.ActionMissionCd;
import com.dornezo.typesCD.MissionCd;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

class ActionMissionView implements MissionInterface, View.OnAttachStateChangeListener {
    /**
     * The mission shown. onSpeedUpMission replaces it with the refreshed copy it receives.
     */
    public ActionMissionCd actionMission = null;
    public TextView buttonMission;
    public ImageView imageViewMission;
    public TextView textViewProgress;
    public ProgressBar progressBarProgress;
    public Button buttonAccelerate;
    public View view = null;
    public Handler handler;
    private MissionCd mission = null;
    private ActionMissionsAdapter listener = null;
    private Context context;

    public ActionMissionView(Context context, ActionMissionCd p, View v, ActionMissionsAdapter parent) {
        view = v;
        this.context = context;
        // Attach and detach drive start and stop, so only rows on screen receive ticks.
        view.addOnAttachStateChangeListener(this);
        actionMission = p;
        mission = p.getMission(MainActivity.thisActivity.getApplicationContext());
        listener = parent;

        buttonMission = (TextView) v.findViewById(R.id.listViewBoardButtonMission);
        imageViewMission = (ImageView) v.findViewById(R.id.listViewBoardImageViewMission);
        textViewProgress = (TextView) v.findViewById(R.id.listViewBoardTextViewProgress);
        progressBarProgress = (ProgressBar) v.findViewById(R.id.listViewBoardProgressBarProgress);
        buttonAccelerate = (Button) v.findViewById(R.id.listViewBoardButtonAccelerate);
        // The click handler reads the mission from this tag, so the tag must stay equal to
        // actionMission.
        buttonAccelerate.setTag(p);
        // Receives the confirmation screen's reply. Only a message with obj "SpeedConfirm" and
        // arg1 1 starts the speed-up; any other reply is ignored. The handler is bound to the
        // looper of the thread that builds the row.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg != null && msg.obj == "SpeedConfirm" && msg.arg1 == 1) {
                    speedUpMission();
                }
            }
        };

        buttonAccelerate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActionMissionCd p = (ActionMissionCd) v.getTag();
                // A complete mission is collected at once. Otherwise the speed-up waits for the
                // user to confirm in MissionConfirmSpeedUp, which is launched from
                // CompteActivity.thisActivity.
                if (p.isComplete()) {
                    collectMission(p);
                } else {
                    Intent intent = new Intent(context, MissionConfirmSpeedUp.class);
                    Messenger messenger = new Messenger(handler);
                    intent.putExtra("messenger", messenger);
                    CompteActivity.thisActivity.startActivity(intent);
                }
            }
        });

        // With no mission description found, the label and icon keep whatever the layout gives
        // them.
        if (mission != null) {
            buttonMission.setText(mission.getDescription());
            // Chain missions show one icon per step from 1 to 5, with a generic chain icon for any
            // other step. Other missions show an icon by type, with a fallback for unknown types.
            if (mission.getIsChain() == 1) {
                if (mission.getStep() == 1) {
                    imageViewMission.setImageResource(R.drawable.mission_chain_lvl_1);
                } else if (mission.getStep() == 2) {
                    imageViewMission.setImageResource(R.drawable.mission_chain_lvl_2);
                } else if (mission.getStep() == 3) {
                    imageViewMission.setImageResource(R.drawable.mission_chain_lvl_3);
                } else if (mission.getStep() == 4) {
                    imageViewMission.setImageResource(R.drawable.mission_chain_lvl_4);
                } else if (mission.getStep() == 5) {
                    imageViewMission.setImageResource(R.drawable.mission_chain_lvl_5);
                } else {
                    imageViewMission.setImageResource(R.drawable.mission_chain_lvl);
                }
            } else {
                if (mission.getType() == MissionCd.MissionTypeBusiness)
                    imageViewMission.setImageResource(R.drawable.icon_buisness);
                else if (mission.getType() == MissionCd.MissionTypeViolence)
                    imageViewMission.setImageResource(R.drawable.icon_violence);
                else if (mission.getType() == MissionCd.MissionTypeRespect)
                    imageViewMission.setImageResource(R.drawable.icon_respect);
                else if (mission.getType() == MissionCd.MissionTypeDiplomacy)
                    imageViewMission.setImageResource(R.drawable.icon_diplomatie);
                else
                    imageViewMission.setImageResource(R.drawable.icon_none);
            }
        }
    }

    public int getSpeedBase() {
        // Read from shared preferences on every call; it is 0 when nothing has been stored.
        SharedPreferences preference = MainActivity.thisActivity.getSharedPreferences(MissionProgressViewActivity.SPEED_BASE_PREFERENCES, Context.MODE_PRIVATE);
        int speedBase = preference.getInt(MissionProgressViewActivity.SPEED_BASE, 0);
        return speedBase;
    }

    public int getAccelerateCost() {
        // Ingots cost one per speed-base seconds left, rounded up: 125 seconds left with a base of
        // 60 gives 2.08, so 3. With a base of 0, the float division is infinite while time remains
        // and the int cast yields Integer.MAX_VALUE.
        return (int) Math.ceil((float) actionMission.getSecondsLeftToCompleteMission() / (float) this.getSpeedBase());
    }

    private void setProgressBarVisibility(final boolean visible) {
        // Does nothing when the account screen is not open. Otherwise the change is posted to its
        // UI thread, so callers on any thread can use it.
        if (CompteActivity.thisActivity == null) {
            return;
        }
        CompteActivity.thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    CompteActivity.thisActivity.progressBarRefreshPlayer.setVisibility(View.VISIBLE);
                } else {
                    CompteActivity.thisActivity.progressBarRefreshPlayer.setVisibility(View.INVISIBLE);
                }
                CompteActivity.thisActivity.progressBarRefreshPlayer.bringToFront();
            }
        });
    }

    public void speedUpMission() {
        int cost = getAccelerateCost();
        // If the price exceeds the player's ingots, a dialog shows the price and no task starts.
        // Otherwise the spinner is shown and the speed-up task runs.
        if (cost > Player.getInstance().getIngots())
        {
            Intent intent = new Intent(MainActivity.thisActivity.getBaseContext(),NotEnoughIngotsDialog.class);
            intent.putExtra("price",cost);
            CompteActivity.thisActivity.startActivity(intent);
        }
        else {
            setProgressBarVisibility(true);
            new SpeedUpMissionAsyncTask(MainActivity.thisActivity.getBaseContext(), this, actionMission).execute();
        }
    }

    public void collectMission(ActionMissionCd p) {
        // The spinner shown here is hidden again by whichever callback the task triggers.
        setProgressBarVisibility(true);
        new CollectMissionAsyncTask(MainActivity.thisActivity.getBaseContext(), this, p).execute();
    }

    public void start() {
        // Draws once immediately so the row is current before the first tick arrives.
        onUpdate();
        listener.addToUpdate(this);
    }

    public void stop() {
        // onUpdate also calls this when the mission completes, so a finished row stops receiving
        // ticks while still attached.
        listener.removeToUpdate(this);
    }

    private String getHMSText(long tms) {
        // Zero or negative time gives "0:0". Otherwise minutes and seconds use two digits and
        // hours appear only when non-zero: 3725 gives 1:02:05 and 125 gives 02:05.
        if (tms <= 0) {
            return "0:0";
        }

        int h, m, s;

        h = (int) (tms / 3600);
        tms -= (h * 60 * 60);
        m = (int) (tms / 60);
        tms -= (m * 60);
        s = (int) tms;

        if (h == 0)
            return String.format("%02d", m) + ":" + String.format("%02d", s);
        else
            return String.valueOf(h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
    }

    public void onUpdate() {
        String text = "";
        // Completion puts the row into its collect state: it unregisters from ticks, turns the
        // button red and fills the bar.
        if (actionMission.isComplete()) {
            this.stop();
            buttonAccelerate.setText(MainActivity.thisActivity.getString(R.string.collect));
            buttonAccelerate.setBackgroundResource(R.drawable.red_button);
            buttonAccelerate.setTextColor(MainActivity.thisActivity.getResources().getColor(R.color.white));
            progressBarProgress.setMax(100);
            progressBarProgress.setProgress(100);
            text = MainActivity.thisActivity.getString(R.string.mission_complete);
            textViewProgress.setText(text);
        } else {
            // The cost in the button label is recomputed on each tick, so it falls as time passes.
            text = MainActivity.thisActivity.getString(R.string.accelerate) + " (" + getAccelerateCost() + " " + MainActivity.thisActivity.getString(R.string.lingots) + ")";
            buttonAccelerate.setText(text);
            // Progress counts elapsed seconds. With 3600 total and 900 left, the bar shows 2700 of
            // 3600 and the text reads 15:00 / 1:00:00.
            int totalSecondsToCompleteMission = (int) actionMission.getTotalSecondsToCompleteMission();
            int secondsLeftToCompleteMission = (int) actionMission.getSecondsLeftToCompleteMission();
            progressBarProgress.setMax(totalSecondsToCompleteMission);
            progressBarProgress.setProgress(totalSecondsToCompleteMission - secondsLeftToCompleteMission);
            text = getHMSText(secondsLeftToCompleteMission) + " / " + getHMSText(totalSecondsToCompleteMission);
            textViewProgress.setText(text);
        }
    }

    @Override
    public void onStartMission(ActionMissionCd p) {
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
    }

    @Override
    public void onSpeedUpMission(final ActionMissionCd actionMission) {
        // Both the field and the button tag take the refreshed mission, so the next click and tick
        // see the new end time.
        this.actionMission = actionMission;
        buttonAccelerate.setTag(actionMission);
        this.onUpdate();
        buttonAccelerate.setClickable(true);
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
    }

    @Override
    public void onCollectedRewards(ActionMissionCd p, String[] bonus, int malus, boolean remove, int plug, ProgressionCd progression) {
        // Shown regardless of which screen is open. When the account screen is open, bonus[0] and
        // bonus[1] are both read, so the array needs two entries there.
        MainActivity.thisActivity.showMissionComplete(p, bonus, true, malus, remove);

        if (CompteActivity.thisActivity != null) {
            String code = bonus[0];
            String array = bonus[1];
            // Only when the result says so does the mission leave the account list, after which
            // the list redraws.
            if (remove) {
                CompteActivity.thisActivity.getListMissions().remove(p);
                CompteActivity.thisActivity.refreshLstViewMissions();
            }
        }
        // Any failure refreshing the city map's progression is ignored, so the spinner, timer
        // reset and broadcast below still run.
        try {
            if (CityMapsV2Activity.mActivity != null) {
                CityMapsV2Activity mal = CityMapsV2Activity.mActivity;
                if (mal != null) {
                    mal.refreshProgression(progression);
                }
            }
        } catch (Exception exception) {
        }
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
        // Receivers registered in this process for the "Mission Update" action are told a mission
        // changed.
        setBroadcast();
    }

    private void setBroadcast() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(MainActivity.thisActivity.getApplicationContext());
        Intent intent = new Intent();
        intent.setAction("Mission Update");
        bm.sendBroadcast(intent);
    }
    private void ResetTimerDiffinfo() {
        // Acts only while the city map activity exists.
        if (CityMapsV2Activity.mActivity != null) {
            CityMapsV2Activity.mActivity.resetTimerDiffinfo();
        }
    }

    @Override
    public void onTooSoonToStart(ActionMissionCd p) {
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
        ToastCd.makeText(MainActivity.thisActivity.getBaseContext(), MainActivity.thisActivity.getString(R.string.mission_cannotYet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNotCollectedRewards(ActionMissionCd p) {
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
    }

    @Override
    public void onAlreadyCollectedRewards(ActionMissionCd p) {
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
        ToastCd.makeText(MainActivity.thisActivity.getBaseContext(), MainActivity.thisActivity.getString(R.string.mission_alreadyCollected), Toast.LENGTH_SHORT).show();
        // The account screen reloads its active missions, since this row no longer matches them.
        if (CompteActivity.thisActivity != null) {
            CompteActivity.thisActivity.loadBoardActiveMissions();
        }
    }

    @Override
    public void onRunningMission(ActionMissionCd p) {
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
        ToastCd.makeText(MainActivity.thisActivity.getBaseContext(), MainActivity.thisActivity.getString(R.string.une_erreur_c_est_produite_merci), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onErrorMission(ActionMissionCd p) {
        setProgressBarVisibility(false);
        ResetTimerDiffinfo();
        ToastCd.makeText(MainActivity.thisActivity.getBaseContext(), MainActivity.thisActivity.getString(R.string.une_erreur_s_est_produite), Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onMissionAlreadyRunning(ActionMissionCd p) {
        // Unlike the other callbacks, this one leaves the spinner and the map timer untouched.
        ToastCd.makeText(MainActivity.thisActivity.getBaseContext(), MainActivity.thisActivity.getBaseContext().getString(R.string.mission_already_running), Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_HIGH).show();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        this.start();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        this.stop();
    }
}
