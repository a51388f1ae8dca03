/*
 * A screen listing incoming gold transfers to the bank. onCreate sets up the action bar and an
 * empty list adapter, then starts BankIncomingGoldAsyncTask with this activity as its listener and
 * shows a progress dialog. Success appends the rows; failure shows a toast and closes the screen.
 * The mDestroyed flag, set in onDestroy, makes both callbacks return without touching the UI once
 * the screen is gone.
 */
package com.dornezo.batiments.bank;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.tasks.BankIncomingGoldAsyncTask;
import com.dornezo.typesCD.BankIncomingGoldCd;
import com.dornezo.ui.adapters.BankIncomingGoldTransferAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

public class BankIncomingGoldActivity extends BaseDorneZoSherlockFragmentActivity implements View.OnClickListener, BankIncomingGoldAsyncTask.BankTransferListener {

    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    /**
     * Starts empty; rows arrive only through onBankSuccess.
     */
    BankIncomingGoldTransferAdapter bankGoldTransferAdapter;
    private ListView listView;
    /**
     * Set in onDestroy and checked first by both callbacks, since the task is not kept and so is
     * never cancelled here.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_outgoing_gold);
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        mActionBar.setTitle(getResources().getString(R.string.incoming));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listViewOutgoing);
        bankGoldTransferAdapter = new BankIncomingGoldTransferAdapter(BankIncomingGoldActivity.this, 0);
        listView.setAdapter(bankGoldTransferAdapter);
        getData();
    }

    /**
     * The listener is set before execute so the result always has a receiver; the dialog is shown
     * right after the task starts.
     */
    private void getData() {
        BankIncomingGoldAsyncTask bankIncomingGoldAsyncTask = new BankIncomingGoldAsyncTask(this.getBaseContext());
        bankIncomingGoldAsyncTask.setListener(BankIncomingGoldActivity.this);
        bankIncomingGoldAsyncTask.execute();
        startProgressDialog();
    }

    /**
     * Up closes the screen; false is returned for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return false;
    }



    @Override
    protected void onDestroy() {
        mDestroyed = true;
        stopProgessDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            finish();
        }
    }

    /**
     * Cancelable, so the user can dismiss it with back; that hides the dialog but leaves the task
     * running.
     */
    void startProgressDialog() {
        mProgressDialog = new ProgressDialog(BankIncomingGoldActivity.this);
        mProgressDialog.setMessage(getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Dismisses only a dialog that is still showing, and prints any exception from dismiss instead
     * of letting it propagate.
     */
    void stopProgessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBankSuccess(ArrayList<BankIncomingGoldCd> data) {
        if (mDestroyed) {
            return;
        }
        stopProgessDialog();
        bankGoldTransferAdapter.addAll(data);
    }

    @Override
    public void onBankFailure(String message) {
        if (mDestroyed) {
            return;
        }
        stopProgessDialog();
        ToastCd.makeText(BankIncomingGoldActivity.this, message, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        finish();
    }
}
