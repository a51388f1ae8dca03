/*
 * Tests the help window and the in-game help. The first test waits until the 14 help texts are
 * stored, then checks the map topics, the tab switch to gang topics with its web page, and the pro
 * tip a topic opens. The second test goes from a map square to the attack screen, opens its help,
 * and follows it into the help window at the attack topic.
 */
package com.dornezo.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dornezo.GameTest;
import com.dornezo.actions.map.AttaqueActivity;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.model.HelpInfo;
import com.dornezo.utils.Constants;
import com.dornezo.utils.MapUtilsV2;
import com.dornezo.utils.SquareSQL;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import gameserver.MapApi;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The help window, its topics, pro tips and web pages, and the in-game help that leads to it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest extends GameTest {

	/**
	 * Assumes the view is a TextView; any other view makes the cast throw.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String title(ListView list, int position) {
		// Reads a topic's title through the HelpInfo item the list adapter holds, so the row need
		// not be laid out.
		return ((HelpInfo) list.getAdapter().getItem(position)).getHelp().get_title_text();
	}

	@Test
	public void helpButtonShowsTopicsByCategoryTheirProTipAndTheWebPage() {
		MenuActivity menu = loginAs("demo", "demo");
		// The help window lists topics from the stored helps, so it must not open before all 14
		// are saved.
		waitUntil("the helps", () -> SquareSQL.getInstance().getLenHelp(menu) == 14);
		menu.findViewById(R.id.buttonHelp).performClick();
		RubriqueWindowActivity help = open(RubriqueWindowActivity.class, waitForStart(RubriqueWindowActivity.class));
		ListView map = help.findViewById(R.id.liste_rubrique_map), gang = help.findViewById(R.id.liste_rubrique_gang);
		WebView web = help.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(7, map.getAdapter().getCount());
		assertEquals("Attaquer une zone", title(map, 0));
		// The web view's URL is the category's help URL plus the language code; here it is "en".
		assertEquals(Constants.HELP_MAP_URL + "en", shadowOf(web).getLastLoadedUrl());

		ActionBar bar = help.getSupportActionBar();
		// Selecting the gang tab hides the map list, shows the gang list and loads the gang URL.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(View.VISIBLE, gang.getVisibility());
		assertEquals("Casino", title(gang, 1));
		assertEquals(Constants.HELP_GANG_URL + "en", shadowOf(web).getLastLoadedUrl());

		bar.selectTab(bar.getTabAt(0));
		// The click needs the list to be on the map tab again, since the item is taken from the
		// map list.
		map.performItemClick(map.getChildAt(0), 0, 0);
		ProtipActivity tip = open(ProtipActivity.class, waitForStart(ProtipActivity.class));
		assertEquals(menu.getString(R.string.carte), text(tip.findViewById(R.id.TextViewHeaderProtip)));
		assertEquals(menu.getString(R.string.pro_tips_title) + " : Attaquer une zone", text(tip.findViewById(R.id.TitreProtip)));
		assertEquals("Espionne d'abord la zone.", text(tip.findViewById(R.id.DescriptionProtip)));
	}

	@Test
	public void attackScreenHelpExplainsSpyingAndLeadsToItsTopic() {
		MenuActivity menu = loginAs("rival", "rival");
		waitUntil("the helps", () -> SquareSQL.getInstance().getLenHelp(menu) == 14);
		// In the middle of a square of demo's gang; a tap in its corner, clear of the player's marker.
		int[] croixRousse = MapApi.cell(1, 6);
		// Same position as CityMapsV2ActivityTest.centre: half the area height south of the top
		// edge and 1500 east of the left edge, both in E6 units.
		placeDevice((croixRousse[0] - MapUtilsV2.getAreaHeight(croixRousse[0]) / 2) / 1E6, (croixRousse[1] + 1500) / 1E6);
		CityMapsV2Activity mapScreen = openMap(menu).get();
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
		// More than 10 drawn squares shows the squares around the player have loaded, so the click
		// hits a drawn square.
		waitUntil("the squares", () -> map[0] != null && map[0].getGroundOverlays().size() > 10);
		// 400 south and 2500 east of the corner, in E6 units.
		map[0].click(new LatLng((croixRousse[0] - 400) / 1E6, (croixRousse[1] + 2500) / 1E6));
		mapScreen.findViewById(R.id.buttonAttaque).performClick();
		AttaqueActivity attack = open(AttaqueActivity.class, waitForStart(AttaqueActivity.class));
		attack.findViewById(R.id.HelpButtonAttDef).performClick();

		HelpInGameAcitivity help = open(HelpInGameAcitivity.class, waitForStart(HelpInGameAcitivity.class));
		assertEquals(menu.getString(R.string.attaque), text(help.findViewById(R.id.TextViewHeader)));
		assertEquals("Espionner", text(help.findViewById(R.id.Titre1HelpInGame)));
		assertEquals("L'espionnage montre les hommes d'une zone.", text(help.findViewById(R.id.Description1HelpInGame)));
		help.findViewById(R.id.mButtonContinueHelpInGame).performClick();
		Intent window = waitForStart(RubriqueWindowActivity.class);
		// The Continue button opens the help window with the attack topic's id in the extra
		// "help_rubrique_ID".
		assertEquals("help_map_attack", window.getStringExtra("help_rubrique_ID"));
		ListView topics = open(RubriqueWindowActivity.class, window).findViewById(R.id.liste_rubrique_map);
		assertEquals(View.VISIBLE, topics.getVisibility());
	}
}
