/*
 * A screen listing outgoing gold transfers from the bank. onCreate sets up the action bar and an
 * empty list adapter, then starts BankOutgoingGoldAsyncTask with this activity as its listener and
 * shows a progress dialog. Success appends the rows, and failure shows a toast and closes. The
 * task reference is kept so onDestroy can cancel it; the callbacks carry no destroyed check of
 * their own.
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
import com.dornezo.tasks.BankOutgoingGoldAsyncTask;
import com.dornezo.typesCD.BankOutgoingGoldCd;
import com.dornezo.ui.adapters.BankOutgoingGoldTranferAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

public class BankOutgoingGoldActivity extends BaseDorneZoSherlockFragmentActivity implements View.OnClickListener, BankOutgoingGoldAsyncTask.BankTransferListener {

    private BankOutgoingGoldTranferAdapter bankOutgoingGoldTranferAdapter;
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;
    private ListView listView;
    /**
     * Held only so onDestroy can cancel the request; it stays null until getData runs.
     */
    private BankOutgoingGoldAsyncTask mBankOutgoingGoldAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_outgoing_gold);
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        mActionBar.setTitle(getResources().getString(R.string.outgoing));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listViewOutgoing);
        bankOutgoingGoldTranferAdapter = new BankOutgoingGoldTranferAdapter(this, 0);
        listView.setAdapter(bankOutgoingGoldTranferAdapter);
        getData();
    }

    /**
     * Wires the listener before execute, stores the task for cancellation, then shows the dialog.
     */
    private void getData() {
        BankOutgoingGoldAsyncTask bankOutgoingGoldAsyncTask = new BankOutgoingGoldAsyncTask(this.getBaseContext());
        bankOutgoingGoldAsyncTask.setListener(BankOutgoingGoldActivity.this);
        bankOutgoingGoldAsyncTask.execute();
        mBankOutgoingGoldAsyncTask = bankOutgoingGoldAsyncTask;
        startProgressDialog();
    }

    /**
     * The task is cancelled with interruption allowed before the dialog is dismissed, so a request
     * still in flight is told to stop while the screen goes away.
     */
    @Override
    protected void onDestroy() {
        if (mBankOutgoingGoldAsyncTask != null) {
            mBankOutgoingGoldAsyncTask.cancel(true);
        }
        stopProgessDialog();
        super.onDestroy();
    }

    /**
     * Up closes the screen; false is returned for every item.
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
    public void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            finish();
        }
    }

    /**
     * Cancelable by back; dismissing it this way does not cancel the task.
     */
    void startProgressDialog() {
        mProgressDialog = new ProgressDialog(BankOutgoingGoldActivity.this);
        mProgressDialog.setMessage(getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Acts only on a dialog that exists and is showing; exceptions from dismiss are printed.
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
    public void onBankSuccess(ArrayList<BankOutgoingGoldCd> data) {
        stopProgessDialog();
        bankOutgoingGoldTranferAdapter.addAll(data);
    }

    @Override
    public void onBankFailure(String message) {
        stopProgessDialog();
        ToastCd.makeText(BankOutgoingGoldActivity.this, message, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        finish();
    }
}
