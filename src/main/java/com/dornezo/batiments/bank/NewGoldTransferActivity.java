/*
 * Runs a two-step screen that sends gold to another player, checking the amount against the ingots
 * held by Player.getInstance(). The first click takes the typed text as the recipient and turns
 * the field into a digits-only amount prompt. The second click parses the amount and, if the
 * player holds at least that much, starts GoldTransferPlayerAsyncTask with this activity as its
 * listener under a progress dialog. Each callback dismisses the dialog, shows a toast and closes
 * the screen; only success sets the bank screen's static flag.
 */
package com.dornezo.batiments.bank;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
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
import com.dornezo.Player;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.tasks.GoldTransferPlayerAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

public class NewGoldTransferActivity extends BaseDorneZoSherlockFragmentActivity implements View.OnClickListener, GoldTransferPlayerAsyncTask.BankTransferListener {

	private ActionBar mActionBar;

	private EditText mEditText;
	private ListView listView;
	private TextView mTitleInfo;
	private Button validButton;
	private ImageView closeButton;
	/**
	 * Recipient stored on the first click; it is passed to the transfer task on the second.
	 */
	private String userName;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_new_gold_transfer);
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(getResources().getString(R.string.make_a_new_tranfser));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mTitleInfo = (TextView) findViewById(R.id.mTextViewInfo);
		mEditText = (EditText) findViewById(R.id.EditText_NewUserName);
		
		validButton = (Button) findViewById(R.id.buttonValidUserName);
		
		validButton.setOnClickListener(this);
		
		setData();
	}

	private void setData() {
		mTitleInfo.setText(getString(R.string.make_new_gold_tranfer_search_player, Player.getInstance().getUserName()));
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
			case R.id.buttonValidUserName:
				// The button label is the step marker: the next string means the name step, and
				// after playerSuccessfullyFound sets it to submit, clicks read the amount.
				if (validButton.getText().toString().equals(getString(R.string.next))) {
					// click next button, show the amount and the comfirmation
					playerSuccessfullyFound();
				} else {
					if (mEditText.getText().toString() != null && !mEditText.getText().toString().equals("")) {

						int amount;
						try {
							// When parsing fails, for example on a value beyond int range, the
							// not-enough-gold dialog is shown and break leaves the switch, so no
							// task starts.
							amount = Integer.parseInt(mEditText.getText().toString());
						} catch (NumberFormatException e) {
							ShowDialogClass.showBankPlaceErrorDialog(this, getString(R.string.not_enough_gold), getString(R.string.you_do_not_emough_gold));
							break;
						}
						// A player holding 50 ingots can send 50 (50 >= 50) but not 51, which
						// shows the not-enough-gold dialog instead.
						if (Player.getInstance().getIngots() >= amount) {
							// The amount reaches the task as the typed string, not as the parsed
							// int.
							GoldTransferPlayerAsyncTask task = new GoldTransferPlayerAsyncTask(getBaseContext(), userName, mEditText.getText().toString());
							task.setListener(this);
							task.execute();
							startProgressDialog();
						} else {
							ShowDialogClass.showBankPlaceErrorDialog(this, getString(R.string.not_enough_gold), getString(R.string.you_do_not_emough_gold));
						}
					} else {
						ToastCd.makeText(this, R.string.amount_required,Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
					}
				}
				break;
		}
	}

	private void playerSuccessfullyFound() {
		// The name is read into the title and into userName before the field is cleared and
		// switched to number input, so this order must stay.
		String titleInfo = getString(R.string.make_new_gold_tranfer_enter_amount_part1) + " " + mEditText.getText().toString() + getString(R.string.make_new_gold_tranfer_enter_amount_part2);
		userName=mEditText.getText().toString();
		mTitleInfo.setText(titleInfo);
		mEditText.setText("");
		mEditText.setHint(R.string.insert_the_amonut);
		mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		validButton.setText(R.string.submit);
	}
	
	void startProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.chargement_player));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		// Back can close this dialog without cancelling the task, so its callback still runs and
		// finishes the screen.
		mProgressDialog.show();
	}

	void stopProgessDialog() {
		// Dismisses only a dialog that exists and is still showing; any exception from dismiss is
		// printed, not thrown.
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
		ToastCd.makeText(this, R.string.gold_success_transfer_player, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		// Raised only here on success, never on failure.
		GangBatimentBankActivity.BANK_FUNCTION_PERFORMED = true;
		NewGoldTransferActivity.this.finish();
	}

	@Override
	public void onBankFailure(String error) {
		stopProgessDialog();
		ToastCd.makeText(this, error, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		NewGoldTransferActivity.this.finish();
	}
}
