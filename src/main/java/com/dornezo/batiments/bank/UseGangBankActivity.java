/*
 * Lets a player pick a gang bank action from a spinner and run it in two server steps. Choosing an
 * entry stores its label and a 1-based type. The valid button starts a check task for that type,
 * and a successful check opens a confirmation dialog that quotes cost and gold. Confirming starts
 * the task that performs the action; its result shows a toast, sets shared flags and closes the
 * screen. One progress dialog field is shown before each task and dismissed in every callback.
 */
package com.dornezo.batiments.bank;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.batiments.BuildingManager;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.tasks.BankGoldActionCheckAsyncTask;
import com.dornezo.tasks.UseBankGoldAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.IConfirmationDialogOk;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UseGangBankActivity extends BaseDorneZoSherlockFragmentActivity implements View.OnClickListener, 
AdapterView.OnItemSelectedListener, UseBankGoldAsyncTask.BankTransferListener,
BankGoldActionCheckAsyncTask.BankGoldCheckTransferListener, IConfirmationDialogOk {
	private ActionBar mActionBar;
	private Button validButton;
	/**
	 * Action code sent to both tasks as a string: the selected spinner position plus one, or 1
	 * before any selection.
	 */
	private int type = 1;
	/**
	 * Read from the launching intent; it picks which of the two string arrays fills the spinner,
	 * so it must be set before setSpinner runs.
	 */
	boolean buildingTypeActive = false;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_use_gang_bank);
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
		mActionBar.setTitle(getResources().getString(R.string.use_gang_bank));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		if(getIntent().hasExtra("buildingTypeActive"))
			buildingTypeActive = getIntent().getBooleanExtra("buildingTypeActive", false);
		validButton = (Button)findViewById(R.id.buttonValid);
		setSpinner();
		validButton.setOnClickListener(this);
	}

	private void setSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setOnItemSelectedListener(this);
		
		List<String> list = new ArrayList<String>();
		// The chosen array decides which label maps to which type, since type comes only from the
		// position.
		if(buildingTypeActive)
			list.addAll(Arrays.asList(getResources().getStringArray(R.array.user_gang_bank)));
		else
			list.addAll(Arrays.asList(getResources().getStringArray(R.array.user_gang_bank_inactive)));
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.layout_spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.special_bank_features_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Example: picking the third entry stores its label for the confirmation dialog and sets
		// type to 3.
		item = parent.getItemAtPosition(position).toString();
		type = position+1;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}

	/**
	 * A new dialog replaces the field on each call; it is cancelable, so the user can close it
	 * while a task runs.
	 */
	void startProgressDialog() {
		mProgressDialog = new ProgressDialog(UseGangBankActivity.this);
        mProgressDialog.setMessage(getString(R.string.chargement_player));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
	}

	void stopProgessDialog() {
		// Skips dismissal when no dialog exists or it is already hidden; exceptions from dismiss
		// are printed and swallowed, so callers still go on to toast and finish.
		if(mProgressDialog != null && mProgressDialog.isShowing())
		try {
			mProgressDialog.dismiss();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonValid: {
			startProgressDialog();
			// This task only checks the action for the current type; nothing is performed until
			// the user confirms in onConfirm.
			BankGoldActionCheckAsyncTask bankAsyncTask = new BankGoldActionCheckAsyncTask(getBaseContext(), String.valueOf(type));
			bankAsyncTask.setListener(UseGangBankActivity.this);
			bankAsyncTask.execute();
			break;
		}
		}
	}
	
	int buildingGold;
	private boolean checkAmount() {
		buildingGold = BuildingManager.getInstance().getGangBuilding("bank").getTotalInvestedIngots();
		switch(type) {
		case 1:
			return buildingGold>2000;
		case 2:
			return buildingGold>100;
		case 3:
			return buildingGold>100;
		case 4:
			return buildingGold>100;
		case 5:
			return buildingGold>100;
		default:
			return false;
		}
	}
	
	@Override
	public void onBankSuccess(String message) {
		stopProgessDialog();
		// The message must be a numeric string, or Integer.parseInt throws; codes outside 1 to 5
		// show no toast but still set the flag and finish.
		switch(Integer.parseInt(message)) {
		case 1:
			ToastCd.makeText(UseGangBankActivity.this, R.string.action_completed_successfully, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
			break;
		case 2:
			ToastCd.makeText(UseGangBankActivity.this, R.string.action_completed_successfully, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
			break;
		case 3:
			OneGangActivity.NEED_UPDATE = true;
			ToastCd.makeText(UseGangBankActivity.this, R.string.action_completed_successfully, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
			break;
		case 4:
			ToastCd.makeText(UseGangBankActivity.this, R.string.action_completed_successfully, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
			break;
		case 5:
			ToastCd.makeText(UseGangBankActivity.this, R.string.action_completed_successfully, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
			break;
		}
		// Static flag that tells the bank building screen an action was performed.
		GangBatimentBankActivity.BANK_FUNCTION_PERFORMED = true;
		finish();
	}

	@Override
	public void onBankFailure(String message) {
		stopProgessDialog();
		// A failed action closes the screen, while a failed check leaves it open for another
		// choice.
		ToastCd.makeText(UseGangBankActivity.this, message, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
		finish();
	}
	
	String item = "";
	
	@Override
	public void onBankGoldCheckSuccess(String message, int cost, int gold) {
		stopProgessDialog();
		// This activity is passed as both context and listener, so the user's answer comes back
		// through onConfirm or onCancel.
		ShowDialogClass.showCreateBankDialog(this, this, item, getString(R.string.bank_charge_gold_check, ""+cost, ""+gold));
	}
	
	@Override
	public void onBankGoldCheckFailure(String message) {
		stopProgessDialog();
		ToastCd.makeText(UseGangBankActivity.this, message, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
	}

	@Override
	public void onConfirm() {
		startProgressDialog();
		// Sends the type current at confirm time, which is the value that was checked unless the
		// spinner changed in between.
		UseBankGoldAsyncTask useGoldSync = new UseBankGoldAsyncTask(getBaseContext(), String.valueOf(type));
		useGoldSync.setListener(UseGangBankActivity.this);
		useGoldSync.execute();
	}

	@Override
	public void onCancel() {
		stopProgessDialog();
	}
}
