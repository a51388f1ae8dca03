/*
 * Screen where the player looks up gangs by name and asks to merge with one of them. A click on
 * the continue button checks the name field, shows a progress dialog and starts
 * GetGangsByNameAsyncTask. Its result arrives in onGangsFound or onNogangsFound, and both close
 * the dialog. Tapping a result opens two confirmation dialogs in turn. OK on the second one stores
 * gangId and starts CheckGangMembersAsyncTask. On NoError, checkGangMembers sends
 * SendGangMergeRequestAsyncTask for that same gangId, and onSendGangMergeRequest turns the
 * server's reason string into a message, closing the screen only on "OK".
 */
package com.dornezo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.enums.CodeErrorServer;
import com.dornezo.model.GangRankingInfo;
import com.dornezo.tasks.CheckGangMembersAsyncTask;
import com.dornezo.tasks.GetGangsByNameAsyncTask;
import com.dornezo.tasks.SendGangMergeRequestAsyncTask;
import com.dornezo.ui.adapters.GangRankingAdapter;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

/**
 * The activity implements each task's listener interface, so every network result comes back to
 * one of its own callback methods.
 */
public class MergeGangActivity extends BaseDorneZoSherlockActivity implements View.OnClickListener, GetGangsByNameAsyncTask.GetGangsByNameInterface, CheckGangMembersAsyncTask.CheckGangMembersListener, SendGangMergeRequestAsyncTask.SendGangMergeRequestListener {

    private ActionBar mActionBar;

    private EditText gangNameEt;

    private Button continueMergeGangBt;

    private GangRankingAdapter gangRankingAdapter;

    private ProgressDialog mProgressDialog;

    private ListView searchGangResultLv;

    private TextView mergeGangInfoTv;

    /**
     * Progress dialog for the gang search. A new one is created on every search, and
     * unShowProcessDialog closes it.
     */
    private ProgressDialog pDialog;

    private  String TAG = MergeGangActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merge_gang);

        mActionBar = getSupportActionBar();

        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));

        mActionBar.setTitle("Merge with another gang");

        mActionBar.setDisplayHomeAsUpEnabled(true);

        mergeGangInfoTv = (TextView) findViewById(R.id.mergeGangInfoTv);

        gangNameEt = (EditText) findViewById(R.id.gangNameEt);

        continueMergeGangBt = (Button) findViewById(R.id.continueMergeGangBt);

        searchGangResultLv = (ListView) findViewById(R.id.searchGangResultLv);
        // The adapter is created once, with 0 as its second argument, and reused. onGangsFound
        // clears and refills it on each search that finds gangs.
        gangRankingAdapter = new GangRankingAdapter(getBaseContext(), 0);

        continueMergeGangBt.setOnClickListener(this);

        // This runs after the views are bound, because setData writes into mergeGangInfoTv.
        setData();
    }

    private void setData() {

        // The info string's format argument is filled with the current player's user name from the
        // Player singleton.
        mergeGangInfoTv.setText(getString(R.string.merge_gang_info, Player.getInstance().getUserName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen. The method returns false in every case, so the item is
        // never reported as consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.continueMergeGangBt:

                // Empty text stops here with a toast and starts no task, so no progress dialog is
                // opened. Text made only of spaces is not empty and goes on to the search.
                if (TextUtils.isEmpty(gangNameEt.getText().toString())) {
                    Toast.makeText(MergeGangActivity.this, "Please enter gang name", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog is shown before the task starts. It is closed by whichever of
                // onGangsFound or onNogangsFound runs.
                showProcessDialog(getString(R.string.chargement_player));
                new GetGangsByNameAsyncTask(this, this, gangNameEt.getText().toString()).execute();
                break;
        }
    }

    @Override
    public void onGangsFound(ArrayList<GangRankingInfo> gangRankingInfo) {

        // Result callbacks do anything only while getBaseContext() is non-null.
        if (getBaseContext() != null) {
            // An empty result list shows the "no gang" toast, but the progress dialog is still
            // closed below.
            if (gangRankingInfo.size() > 0) {

                gangRankingAdapter.clear();
                gangRankingAdapter.addAll(gangRankingInfo);
                searchGangResultLv.setAdapter(gangRankingAdapter);
                Utility.setListViewHeightBasedOnChildren(searchGangResultLv);

                // A new item listener is set on each search that finds gangs, replacing the one
                // before it.
                searchGangResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        final GangRankingInfo gang = (GangRankingInfo) gangRankingAdapter.getItem(position);
                        // This fills the field with name and tag, for example a gang "Wolves" with
                        // tag "WLF" shows as "Wolves [WLF]". It does not start a new search.
                        gangNameEt.setText(gang.getGang().getGangName()+" ["+gang.getGang().getGangTag()+"]");

                        // First of two confirmations. OK here opens the second dialog, while
                        // Cancel closes the whole activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MergeGangActivity.this);
                        builder.setTitle("Merge Gang with another gang");
                        builder.setMessage(R.string.merge_gang_info_msg);

                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Action for 'OK' Button
                                dialog.dismiss();

                                AlertDialog.Builder builder_ = new AlertDialog.Builder(MergeGangActivity.this);
                                builder_.setTitle("Merge Gang with another gang");
                                builder_.setMessage(getString(R.string.merge_gang_confirmation_msg));

                                builder_.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Action for 'OK' Button
                                        gangId = gang.getGang().getIdAreaGang();
                                        // gangId must be set just before this, because
                                        // checkGangMembers reads the field later to build the
                                        // merge request. The task gets the id as a string, so 42
                                        // becomes "42".
                                        CheckGangMembersAsyncTask task = new CheckGangMembersAsyncTask(MergeGangActivity.this);
                                        task.setListener(MergeGangActivity.this);
                                        task.execute(gangId + "");
                                    }
                                });

                                // Cancel on the second dialog only closes the dialog and leaves
                                // the search results on screen.
                                builder_.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Action for 'Cancel' Button
                                        dialog.dismiss();
                                    }
                                });

                                builder_.show();
                            }
                        });

                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Action for 'Cancel' Button
                                dialog.dismiss();
                                // Unlike the second dialog's Cancel, this one also ends the
                                // activity.
                                finish();
                            }
                        });

                        builder.show();
                    }
                });
            } else {
                Toast.makeText(MergeGangActivity.this, getString(R.string.aucun_gang_recherche), Toast.LENGTH_SHORT).show();
            }

            unShowProcessDialog();
        }
    }

    @Override
    public void onNogangsFound() {

        if (getBaseContext() != null) {
            Toast.makeText(MergeGangActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            unShowProcessDialog();
        }
    }


    /**
     * Each call makes a new dialog and keeps it in pDialog, so unShowProcessDialog closes the
     * latest one. It is cancelable, so the user can dismiss it with Back.
     */
    private void showProcessDialog(String message) {

        pDialog = new ProgressDialog(MergeGangActivity.this);

        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Closes the search dialog only if the context is present and the dialog is showing. An
     * exception from dismiss is logged, not rethrown.
     */
    private void unShowProcessDialog() {

        if (getBaseContext() != null) {

            if (pDialog != null && pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }

            }
        }
    }

    /**
     * Id of the gang the player confirmed. It is 0 until the second dialog's OK sets it, and it is
     * read again when checkGangMembers sends the request.
     */
    private int gangId = 0;

    @Override
    public void checkGangMembers(CodeErrorServer errorServer) {

        // Maps the result of the member check. Only NoError goes on to the merge request. Enum
        // values not listed here fall out of the switch with no message.
        switch (errorServer) {
            // The member-limit case uses a dialog instead of a toast, so the user has to tap OK.
            case max_gang_members_limit_reached:

                AlertDialog.Builder builder = new AlertDialog.Builder(MergeGangActivity.this);
                builder.setTitle("Merge Gang with another gang");
                builder.setMessage("Al Capone only allows 50 member in one gang !");

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

                builder.show();

                break;

            case cheat_detected:
                Toast.makeText(MergeGangActivity.this, getString(R.string.une_1), Toast.LENGTH_SHORT).show();
                break;

            case action_forbidden:
                Toast.makeText(MergeGangActivity.this, getString(R.string.already_in_gang), Toast.LENGTH_SHORT).show();
                break;

            case UnknownUser:
                Toast.makeText(MergeGangActivity.this, getString(R.string.error_gangname_not_valid), Toast.LENGTH_SHORT).show();
                break;

            case NoError:
                // The request is built from the stored gangId, together with this activity as
                // context, true and null.
                SendGangMergeRequestAsyncTask task = new SendGangMergeRequestAsyncTask(gangId, this, true, null);

                task.setListener(this);

                task.execute();

                break;

        }
    }

    /**
     * The server's reason string is matched exactly, including case. Only "OK" closes the screen.
     * Every other known reason shows its message and keeps the screen open for another try, and
     * unrecognised strings fall to the generic message in default.
     */
    @Override
    public void onSendGangMergeRequest(String reason) {

        switch (reason) {

            case "OK":
                Toast.makeText(MergeGangActivity.this, getString(R.string.merge_request_created), Toast.LENGTH_SHORT).show();
                finish();
                break;

            case "gang_not_found":
                Toast.makeText(MergeGangActivity.this, getString(R.string.error_gangname_not_valid), Toast.LENGTH_SHORT).show();
                break;

            case "player_not_found":
                Toast.makeText(MergeGangActivity.this, getString(R.string.player_not_found), Toast.LENGTH_SHORT).show();
                break;

            case "request_forbidden":
                Toast.makeText(MergeGangActivity.this, getString(R.string.request_forbidden), Toast.LENGTH_SHORT).show();
                break;

            case "already_in_gang":
                Toast.makeText(MergeGangActivity.this, getString(R.string.already_in_gang), Toast.LENGTH_SHORT).show();
                break;

            case "gang_merge_request_already_pending":
                Toast.makeText(MergeGangActivity.this, "You already requested merge gang with another Gang", Toast.LENGTH_SHORT).show();
                break;

            case "request_already_pending":
                Toast.makeText(MergeGangActivity.this, getString(R.string.merge_request_already_pending), Toast.LENGTH_SHORT).show();
                break;

            // Same dialog as the limit case in checkGangMembers, since the member limit can also
            // be reported when the request is sent.
            case "max_gang_members_limit_reached":

                AlertDialog.Builder builder = new AlertDialog.Builder(MergeGangActivity.this);
                builder.setTitle("Merge Gang with another gang");
                builder.setMessage("Al Capone only allows 50 member in one gang !");

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

                builder.show();

                break;

            default:
                Toast.makeText(MergeGangActivity.this, getString(R.string.une_1), Toast.LENGTH_SHORT).show();
        }
    }
}
