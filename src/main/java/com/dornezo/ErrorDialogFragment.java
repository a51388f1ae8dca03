/*
 * Holds a Dialog given through setDialog and returns it from onCreateDialog, or null before one is
 * set.
 */
package com.dornezo;

import android.app.Dialog;
import android.os.Bundle;

public class ErrorDialogFragment {

    private Dialog mDialog = null;

    public ErrorDialogFragment() {
        super();
    }

    public void setDialog(Dialog dialog){
        this.mDialog = dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mDialog;
    }
}
