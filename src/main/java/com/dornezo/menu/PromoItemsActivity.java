/*
 * Plain activity whose onCreate only calls the superclass and sets no content view.
 */
package com.dornezo.menu;

import android.app.Activity;
import android.os.Bundle;

public class PromoItemsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
