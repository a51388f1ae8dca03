/*
 * Shows the IronSource offerwall to the current player. onCreate shows a progress bar, hides the
 * launch button and starts a background advertiser-id lookup. When that lookup finishes, the SDK
 * is set up with this activity as its listener and the player's id as its user id. The
 * availability callback swaps the progress bar for the enabled button, and a click on the button
 * shows the offerwall. Lifecycle events are forwarded to the SDK, and the other callbacks only
 * log.
 */
package com.dornezo.offerwalls;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.sdk.SSAFactory;
import com.lanretro.dornezo.R;

public class OfferwallsActivity extends Activity implements OfferwallListener {

    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * Static, so it outlives this activity instance; onOfferwallAvailable sets it to true.
     */
    private static boolean alreadyInit = false;

    private ProgressBar progressBarRefresh = null;
    private Button btn_launchOfferwalls = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwalls);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressBarRefresh = (ProgressBar)findViewById(R.id.progressBarRefresh);
        progressBarRefresh.setVisibility(View.VISIBLE);

        btn_launchOfferwalls = (Button)findViewById(R.id.btn_launchOfferwalls);
        btn_launchOfferwalls.setEnabled(false);
        btn_launchOfferwalls.setVisibility(View.GONE);
        btn_launchOfferwalls.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The offerwall shows only when the SDK reports one ready; otherwise the click
                // does nothing.
                if(IronSource.isOfferwallAvailable())
                {
                    IronSource.showOfferwall();
                }
            }
        });

        startIronSourceInitTask();
    }

    private void startIronSourceInitTask(){
        // onPostExecute runs on the UI thread after the lookup, so SDK setup always follows it.
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(OfferwallsActivity.this);
            }

            @Override
            protected void onPostExecute(String idfa) {
                // init IronSource
                initIronSource(APP_KEY, String.valueOf(Player.getInstance().getIdUser()));
            }
        }.execute();
    }
    private void initIronSource(String appKey, String userId){

        // The listener, client-side callbacks and user id are all set before init is called.
        SSAFactory.getAdvertiserInstance().reportAppStarted(this);

        IronSource.setOfferwallListener(this);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setUserId(userId);
        // init the SDK
        IronSource.init(this, appKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle change is passed on to the SDK.
        IronSource.onResume(this);

    }
    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public void onOfferwallAvailable(boolean arg0) {

        Log.e("Offerwall Resut", "Success");

        // View changes are posted through MainActivity's UI thread, whichever thread calls back.
        // With no MainActivity instance, the bar and button stay as they are, though alreadyInit
        // is still set.
        if (MainActivity.thisActivity != null) {
            MainActivity.thisActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    progressBarRefresh.setVisibility(View.GONE);
                    btn_launchOfferwalls.setEnabled(true);
                    btn_launchOfferwalls.setVisibility(View.VISIBLE);
                }
            });
        }

        alreadyInit = true;

    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits,
                                         boolean final1) {
        Log.e("Offerwall Resut", "rewarded");

        // Only logs; the credit counts are not kept.
        return false;

    }


    @Override
    public void onOfferwallClosed() {
        Log.e("Offerwall Resut", "closed");
    }

    @Override
    public void onOfferwallOpened() {
        Log.e("Offerwall Resut", "show");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError arg0) {

        Log.e("Offerwall Resut", "show fail");

    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError arg0) {

        Log.e("Offerwall Resut", "not rewarded");

    }
}
