/*
 * Shows the ward_popup layout as an untitled dialog with a transparent background, then starts an
 * UpdateHomezonePopupAsyncTask that is given this dialog.
 */
package com.dornezo.menu;

import android.os.Bundle;
import android.view.Window;

import com.dornezo.dialog.BaseDialogClass;
import com.dornezo.tasks.UpdateHomezonePopupAsyncTask;
import com.lanretro.dornezo.R;

public class WardPopupDialog extends BaseDialogClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ward_popup);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Runs after setContentView, so the task receives a dialog whose views already exist.
        new UpdateHomezonePopupAsyncTask(this).execute();
    }
}
