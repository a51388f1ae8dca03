/*
 * Asks the player to confirm destroying the gang building whose type arrives in the "buildingType"
 * extra. The first button reveals a text field. When the typed text matches the localised
 * confirmation word character for character, the field is locked and DestroyGangBuildingAsyncTask
 * is started with the building's id. When the task calls back onDestroyFinish, every cached
 * building is cleared from BuildingManager and the activity returns RESULT_OK with "result" set to
 * "done".
 */
package com.dornezo.batiments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.tasks.DestroyGangBuildingAsyncTask;
import com.lanretro.dornezo.R;

public class DestroyGangBuildingActivity extends BaseDorneZoSherlockActivity implements DestroyGangBuildingAsyncTask.DestroyCompleteInterface {
    private Button okConnectionbutton = null;
    private EditText EditText_destroyBuilding = null;
    private ImageView btn_close = null;
    private TextView messageTextView = null;
    /**
     * Replaced in initControls by the localised confirmation word, so the compared word follows
     * the device language.
     */
    private String CONFIRM = "DETRUIRE";

    private String buildingType= "";

    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_destroy_gang_building);

        //make transparent
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        buildingType = getIntent().getStringExtra("buildingType");
        initView();
        initControls();

    }

    private void initView(){
        okConnectionbutton = (Button) this.findViewById(R.id.okConnectionbutton);
        EditText_destroyBuilding = (EditText)findViewById(R.id.EditText_destroyBuilding);
        btn_close = (ImageView )findViewById(R.id.btn_close);
        messageTextView = (TextView)findViewById(R.id.messageTextView);
    }


    private void initControls() {
        CONFIRM = getString(R.string.gang_building_write_destroy_label);

        okConnectionbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First step of the confirmation: the button hides itself and shows the
                // instruction and the input field.
                okConnectionbutton.setVisibility(View.GONE);
                messageTextView.setText(getString(R.string.gang_building_write_destroy));
                EditText_destroyBuilding.setVisibility(View.VISIBLE);

            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        EditText_destroyBuilding.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typedConfirm = s.toString();
                // Lengths are compared first, then characters in order, case-sensitive. With
                // "DETRUIRE", typing "DETRUIRe" stops at index 7 and nothing happens; an exact
                // match triggers once. Disabling the field then blocks further edits from firing
                // it again.
                if(CONFIRM.length() == typedConfirm.length()){
                    char[] confirmArray = CONFIRM.toCharArray();
                    char[] typedConfirmArray = typedConfirm.toCharArray();
                    int i=0;

                    while(i<typedConfirm.length() && confirmArray[i]==typedConfirmArray[i]){
                        i++;
                        if(i == typedConfirm.length()){
                            EditText_destroyBuilding.setEnabled(false);
                            destroyBuilding();
                        }
                    }
                }
            }
        });
    }
    private void destroyBuilding(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Destruction du batiment en cours");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        // When no building of this type is cached, the progress dialog is shown but no task
        // starts; the dialog is cancelable, so the player can close it.
        if(BuildingManager.getInstance().getGangBuilding(buildingType) != null) {
            new DestroyGangBuildingAsyncTask(getBaseContext(), buildingType, this).execute(BuildingManager.getInstance().getGangBuilding(buildingType).getId_building() + "");
        }
    }


    @Override
    public void onDestroyFinish() {
        if (pDialog != null && pDialog.isShowing()) {
            try {
                // Dismiss failures are ignored so the result is still delivered and the activity
                // finishes.
                pDialog.dismiss();
            }catch(Exception e){

            }
        }
        // Clears all three building slots, not only the destroyed type.
        BuildingManager.getInstance().removeGangsBuilding();
        Intent i = new Intent();
        i.putExtra("result", "done");
        setResult(RESULT_OK, i);
        finish();
    }
}
