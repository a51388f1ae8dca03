/*
 * Runs a two-step confirmation screen that asks for a gang name and then requests a bank merge
 * with that gang. The first click needs a non-empty name. It then shows the bank's current
 * invested ingots next to that name, hides the field, relabels the button and reveals the cancel
 * button. The next click starts MergeBankAsyncTask with the stored name under a progress dialog,
 * and the success or failure callback dismisses the dialog, shows a toast and closes the screen.
 */
package com.dornezo.batiments.bank;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.dornezo.tasks.MergeBankAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

public class MergeBankActivity extends BaseDorneZoSherlockFragmentActivity implements View.OnClickListener, MergeBankAsyncTask.BankTransferListener {

	private ActionBar mActionBar;

	private EditText mEditText;
	private ListView listView;
	private TextView mTitleInfo;
	private Button validButton;
	private Button buttonCancel;
	private ImageView closeButton;
	/**
	 * Gang name captured on the first click; the field is hidden afterwards, so this copy is what
	 * the merge task receives.
	 */
	private String gangName;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_merge);
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(getResources().getString(R.string.merge_bank));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mTitleInfo = (TextView) findViewById(R.id.mTextViewInfo);
		mEditText = (EditText) findViewById(R.id.EditText_NewUserName);
		validButton = (Button) findViewById(R.id.buttonValidUserName);
		buttonCancel =  (Button) findViewById(R.id.buttonCancel);
		
		validButton.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		
		setData();
	}

	private void setData() {
			
			mTitleInfo.setText(R.string.merge_bank_msg);
			// Cancel stays hidden while the name is entered and appears only on the confirmation
			// step.
			buttonCancel.setVisibility(View.GONE);
			mEditText.setVisibility(View.VISIBLE);
			
		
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
		
			case R.id.buttonCancel:
				finish();
				break;
			
			case R.id.buttonValidUserName:
				// The label doubles as the step marker: it matches submit only until
				// playerSuccessfullyFound relabels it to do_it, after which clicks go straight to
				// the merge task with no further input check.
				if (validButton.getText().toString().equals(getString(R.string.submit))) {
					// first click: show the gold amount and ask for confirmation
					
					if (mEditText.getText().toString() != null && !mEditText.getText().toString().equals("")) {
					playerSuccessfullyFound();
					}
					else {
						// An empty name keeps the screen on the first step and only shows a toast.
						ToastCd.makeText(this, R.string.gangname_incorrect, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
					}
				} else {
				
							MergeBankAsyncTask task = new MergeBankAsyncTask(getBaseContext(), gangName);
							task.setListener(this);
							task.execute();
							startProgressDialog();
						
				}
				break;
		}
	}

	
	private void playerSuccessfullyFound() {
		String gold=getGold();
		// With 1200 invested ingots and the name Wolves typed, the message is part1 formatted with
		// "1200", then " Wolves", then part2.
		String textMsg1=this.getString(R.string.merge_bank_textmsg_part1, gold);
		String textMsg2=this.getString(R.string.merge_bank_textmsg_part2);
		String titleInfo = textMsg1 + " " + mEditText.getText().toString() + textMsg2;
		gangName = mEditText.getText().toString();
		mTitleInfo.setText(titleInfo);
		mEditText.setVisibility(View.GONE);
		validButton.setText(R.string.do_it);
		validButton.setBackgroundResource(R.drawable.btnacheter);
		buttonCancel.setVisibility(View.VISIBLE);
	}
	
	private String getGold() {
		String gold_Id = "bank";
		// Looks up the "bank" gang building in BuildingManager and returns its invested ingots as
		// decimal text for the confirmation message.
		String gold=String.valueOf(BuildingManager.getInstance().getGangBuilding(gold_Id).getTotalInvestedIngots());
		
		return gold;
	}
	
	void startProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.chargement_player));
		mProgressDialog.setIndeterminate(false);
		// The dialog can be closed with back without cancelling the task, so the callback still
		// ends the activity later.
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
	public void onBankSuccess() {
		stopProgessDialog();
		ToastCd.makeText(this, R.string.bank_merge_success, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		// The static flag on GangBatimentBankActivity is raised only on a successful merge.
		GangBatimentBankActivity.BANK_FUNCTION_PERFORMED = true;
		MergeBankActivity.this.finish();
	}

	@Override
	public void onBankFailure(String error) {
		stopProgessDialog();
		ToastCd.makeText(this, error, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		MergeBankActivity.this.finish();
	}
}
