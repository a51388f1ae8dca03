/*
 * Generic error screen filled from three Intent extras: a title, a message and optional debug
 * text. The title and message replace the layout's text only when present. The debug field is
 * shown only for a non-empty value and is otherwise removed from the layout with GONE. The OK
 * button finishes, and onStop calls ShowDialogClass.setAbleToShowDialog.
 */
package com.dornezo.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.lanretro.dornezo.R;

/**
 * The Activity showing an error message
 */
public class ErrorDialogGen extends BaseDorneZoSherlockActivity {

    // // //////////////////////////////////////////Constantes///////////////////////////////////////////////// //
    public final static String ERR_MESSAGE_TITLE_EXTRA = "err_title";
    /**
     * Keys that callers put in the starting Intent; every value is read back as a string.
     */
    public final static String ERR_MESSAGE_EXTRA = "err_message";
    public final static String ERR_MESSAGEDEBUG_EXTRA = "err_messagedebug";
    // // ///////////////////////////////////////////////////////Champs////////////////////////////////////////// //
    // / Text View
    private TextView mTextView = null;
    private TextView mTextViewTitle = null;
    // / Edit text
    private EditText mEditTextDebug = null;
    // / Boutons
    private Button mButton = null;


    // // ///////////////////////////////////////////Création activité///////////////////////////////////////////// //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error_dialog_gen);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mTextView = (TextView) findViewById(R.id.errorText);
        mTextViewTitle = (TextView) findViewById(R.id.errorTextView);
        mButton = (Button) findViewById(R.id.okConnectionbutton);
        mEditTextDebug = (EditText) findViewById(R.id.msgDebugEditText);

        // The extras bundle is read with no null check, so callers must start this activity with
        // at least one extra.
        if (getIntent().getExtras().getString(ERR_MESSAGE_TITLE_EXTRA) != null) {
            mTextViewTitle.setText(getIntent().getExtras().getString(ERR_MESSAGE_TITLE_EXTRA));
        }

        if (getIntent().getExtras().getString(ERR_MESSAGE_EXTRA) != null) {
            mTextView.setText(getIntent().getExtras().getString(ERR_MESSAGE_EXTRA));
        }

        // Empty debug text counts as absent; GONE rather than INVISIBLE, so the hidden field takes
        // no space.
        if ((getIntent().getExtras().getString(ERR_MESSAGEDEBUG_EXTRA) != null) && (!getIntent().getExtras().getString(ERR_MESSAGEDEBUG_EXTRA).equals(""))) {
            mEditTextDebug.setText(getIntent().getExtras().getString(ERR_MESSAGEDEBUG_EXTRA));
            mEditTextDebug.setVisibility(View.VISIBLE);
        } else {
            mEditTextDebug.setVisibility(View.GONE);
        }

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the flag each time this screen stops, whether through OK or by leaving it some
        // other way.
        ShowDialogClass.setAbleToShowDialog();
    }

}
