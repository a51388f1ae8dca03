/*
 * A screen that deposits gold into the gang bank. A spinner sets the amount from a fixed list, and
 * the confirm button checks the player's ingots before starting GoldTransferToBankAsyncTask with
 * that amount. On success it toasts, raises the static
 * GangBatimentBankActivity.BANK_FUNCTION_PERFORMED flag and closes. On failure it shows either the
 * not-enough-gold dialog or a toast, and then closes as well.
 */
package com.dornezo.batiments.bank;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.Player;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.tasks.GoldTransferToBankAsyncTask;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoldTranferToBankActivity extends BaseDorneZoSherlockFragmentActivity implements View.OnClickListener, GoldTransferToBankAsyncTask.BankTransferListener, AdapterView.OnItemSelectedListener {

    private ImageView closeButton;
    private ListView listView;
    private EditText mEditText;
    private Button validButton;
    /**
     * Kept as a string: it is parsed for the ingot check and passed unchanged to the task. The
     * default of "1000" matches spinner position 0.
     */
    private String amountTranfer = "1000";

    private ActionBar mActionBar;
    private TextView mTitleInfo;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_tranfer_to_bank);
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        mActionBar.setTitle(getResources().getString(R.string.transfer_gold_into_bank));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mTitleInfo = (TextView) findViewById(R.id.mTextViewInfo);
        mEditText = (EditText) findViewById(R.id.EditText_NewUserName);
        validButton = (Button) findViewById(R.id.buttonValidUserName);
        validButton.setOnClickListener(GoldTranferToBankActivity.this);
        setSpinner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }

        return false;
    }

    /**
     * The entries of R.array.gold_transfer are copied into a list, and their positions map to
     * amounts in onItemSelected, so the array order must match that switch.
     */
    private void setSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setOnItemSelectedListener(this);
        String[] spinnerItems = getResources().getStringArray(R.array.gold_transfer);
        List<String> list = new ArrayList<>(Arrays.asList(spinnerItems));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.layout_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonValidUserName) {
            // The player needs at least the amount. Holding 4999 when sending 5000 shows the
            // not-enough-gold dialog, and no request is sent.
            if (Player.getInstance().getIngots() >= Integer.parseInt(amountTranfer)) {
                // The task receives the amount string as selected, e.g. "5000".
                GoldTransferToBankAsyncTask task = new GoldTransferToBankAsyncTask(GoldTranferToBankActivity.this.getBaseContext(), amountTranfer);
                task.setListener(GoldTranferToBankActivity.this);
                task.execute();
                startProgressDialog();
            } else {
                String message = getString(R.string.not_enough_gold);
                String content = getString(R.string.you_do_not_emough_gold);
                ShowDialogClass.showBankPlaceErrorDialog(GoldTranferToBankActivity.this, message, content);
            }

        }
    }

    void startProgressDialog() {
        mProgressDialog = new ProgressDialog(GoldTranferToBankActivity.this);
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
    public void onBankSuccess() {
        stopProgessDialog();
        ToastCd.makeText(GoldTranferToBankActivity.this, R.string.success_gold_tranfer_, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        GangBatimentBankActivity.BANK_FUNCTION_PERFORMED = true;
        finish();
    }

    @Override
    public void onBankFailure(String message) {
        stopProgessDialog();
        // Compared by text with the local min_amount_transfer string. An exact match shows the
        // not-enough-gold dialog, and any other text becomes a toast; the screen closes in both
        // cases.
        if (message.equals(getString(R.string.min_amount_transfer))) {
            String message2 = getString(R.string.not_enough_gold);
            String content = getString(R.string.you_do_not_emough_gold);
            ShowDialogClass.showBankPlaceErrorDialog(GoldTranferToBankActivity.this, message2, content);
        } else {
            ToastCd.makeText(GoldTranferToBankActivity.this, message, Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
        }
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions 0 to 3 map to 1000, 5000, 10000 and 50000, e.g. position 2 sets "10000". Any
        // other position keeps the previous amount.
        switch (i) {
            case 0:
                amountTranfer = "1000";

                break;
            case 1:
                amountTranfer = "5000";

                break;
            case 2:
                amountTranfer = "10000";

                break;
            case 3:
                amountTranfer = "50000";

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
