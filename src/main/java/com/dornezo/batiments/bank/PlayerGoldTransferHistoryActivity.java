/*
 * Shows the player's gold transfer history in a list. onCreate binds an initially empty
 * PlayerGoldTranferAdapter to the list view and starts PlayerGoldTransferAsyncTask under a
 * progress dialog. A successful load appends the returned records to the adapter, while a failure
 * shows the error in a toast and closes the screen. The task is kept in a field so onDestroy can
 * cancel it and dismiss the dialog when the screen goes away.
 */
package com.dornezo.batiments.bank;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.tasks.PlayerGoldTransferAsyncTask;
import com.dornezo.typesCD.BankGoldTranferCd;
import com.dornezo.typesCD.PlayerGoldTransferCd;
import com.dornezo.ui.adapters.PlayerGoldTranferAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

public class PlayerGoldTransferHistoryActivity extends BaseDorneZoSherlockFragmentActivity implements View.OnClickListener, PlayerGoldTransferAsyncTask.BankTransferListener {

	private ActionBar mActionBar;

	private ListView listView;
	private ImageView closeButton;
	private ProgressDialog mProgressDialog;
	/**
	 * Starts empty; rows come only from onBankSuccess, which appends to whatever the adapter
	 * already holds.
	 */
	PlayerGoldTranferAdapter goldTranferAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_outgoing_gold);
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(getResources().getString(R.string.my_gold_transfer));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listViewOutgoing);
		
		ArrayList<BankGoldTranferCd> list = new ArrayList<BankGoldTranferCd>();
		
		for (int i =0; i<5; i++) {
			BankGoldTranferCd cd = new BankGoldTranferCd();
			cd.setName("Test");
			list.add(cd);
		}
		
		goldTranferAdapter = new PlayerGoldTranferAdapter(this, 0);
		listView.setAdapter(goldTranferAdapter);
		
		getData();
	}

	/**
	 * Kept so onDestroy can cancel a load that is still in progress.
	 */
	private PlayerGoldTransferAsyncTask task;

	private void getData() {
		task = new PlayerGoldTransferAsyncTask(getBaseContext());
		task.setListener(this);
		task.execute();
		startProgressDialog();
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			// cancel(true) also allows the running background work to be interrupted; the dialog
			// is then dismissed before the superclass tears the activity down.
			task.cancel(true);
		}
		stopProgessDialog();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeButton:
				finish();
				break;
		}
	}

	void startProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.chargement_player));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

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
	public void onBankSuccess(ArrayList<PlayerGoldTransferCd> list) {
		stopProgessDialog();
		goldTranferAdapter.addAll(list);
	}

	@Override
	public void onBankFailure(String error) {
		stopProgessDialog();
		ToastCd.makeText(this, error, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		// On failure the screen closes instead of showing an empty list.
		finish();
	}
}
