/*
 * Sets no layout of its own; its behaviour is only the inherited lifecycle hooks and analytics
 * session.
 */
package com.dornezo;

import android.os.Bundle;

public class BugsActivity extends BaseDorneZoActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
