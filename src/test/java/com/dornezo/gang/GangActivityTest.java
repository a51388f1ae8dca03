package com.dornezo.gang;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics: the local ranking sizes its tab title with Paint.measureText. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GangActivityTest extends GameTest {

	@Test
	public void myGangTabShowsTheGang() {
		MenuActivity menu = loginAs("demo", "demo");
		menu.findViewById(R.id.buttonGang).performClick();
		GangActivity gang = open(GangActivity.class, waitForStart(GangActivity.class));
		ListView local = gang.findViewById(R.id.liste_gangs_classement_loc);
		waitUntil("local ranking", () -> local.getAdapter() != null && local.getAdapter().getCount() > 0);
		gang.getSupportActionBar().setSelectedNavigationItem(2);
		TextView name = gang.findViewById(R.id.MynomGang);
		waitUntil("my gang", () -> gang.findViewById(R.id.MynomGang) != null && ((TextView) gang.findViewById(R.id.MynomGang)).getText().length() > 0);
		assertEquals("Les Lyonnais [LYO]", ((TextView) gang.findViewById(R.id.MynomGang)).getText().toString());
	}
}
