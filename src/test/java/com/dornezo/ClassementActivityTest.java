/*
 * Tests the ranking screen opened from the menu, against the in-JVM game server; the tests first
 * add players to its world. ranking() logs in as demo and returns the screen once its list has
 * rows. names() reads the name of every row by asking the adapter for new views. The tests cover
 * the order by points and the switch to nearby players, a sign-in that fails, and the world item
 * chosen while the first ranking is still loading.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import gameserver.World;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassementActivityTest extends GameTest {

	public static ClassementActivity ranking() {
		loginAs("demo", "demo").findViewById(R.id.buttonRankings).performClick();
		ClassementActivity ranking = open(ClassementActivity.class, waitForStart(ClassementActivity.class));
		// Waiting for at least one row keeps the assertions from reading a list that has not
		// loaded yet.
		waitUntil("the ranking", () -> ((ListView) ranking.findViewById(R.id.liste_elements)).getAdapter().getCount() > 0);
		return ranking;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// A null convertView makes the adapter inflate a new row each time, so every position is
		// read, not only those on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
		return names;
	}

	@Test
	public void globalRankingByPointsThenNearbyPlayers() {
		World w = server.world;
		// Caid joins demo's gang with the highest points, so he must rank first.
		World.PlayerState caid = w.addPlayer("Caid", "caid");
		caid.json.put("gang", w.byName("demo").json.get("gang"));
		caid.json.put("powerpoints", "90000");
		World.PlayerState far = w.addPlayer("Parigot", "parigot");
		far.json.put("gang", w.gangs.get(2));
		// Coordinates are microdegree strings; this player must not appear among demo's nearby
		// players below.
		far.json.put("coordlat", "48856600");
		far.json.put("coordlong", "2352200");
		far.json.put("powerpoints", "80000");
		ClassementActivity ranking = ranking();
		ListView list = ranking.findViewById(R.id.liste_elements);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(first, R.id.position));
		assertEquals("Caid", text(first, R.id.name));
		// The 90000 points appear with a dot as the thousands separator.
		assertEquals("90.000 points", text(first, R.id.points));
		assertEquals("Parigot", names(list).get(1));

		ranking.onOptionsItemSelected(shadowOf(ranking).getOptionsMenu().findItem(R.id.itemWorld));
		// The list view is reused, so the wait is on the header text rather than on the rows.
		waitUntil("the nearby players", () -> "Joueurs proches".equals(((TextView) ranking.findViewById(R.id.tvList)).getText().toString()));
		assertTrue(names(list).contains("Caid"));
		assertFalse(names(list).contains("Parigot"));
		// The nearby list leaves out the player far away and the player himself.
		assertFalse(names(list).contains("demo"));
	}

	@Test
	public void playGamesStaysSignedOutAndSaysSo() {
		ClassementActivity ranking = ranking();
		ranking.findViewById(R.id.buttonGPGS).performClick();
		// Sign-in cannot succeed here: a generic error toast appears, no screen starts, and the
		// achievements button stays hidden.
		waitUntil("the sign-in outcome", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Une erreur s'est produite", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted());
		assertEquals(View.GONE, ranking.findViewById(R.id.buttonAchiev).getVisibility());
	}

	@Test
	public void worldItemWhileTheRankingLoadsShowsItOnce() throws Exception {
		MenuActivity menu = loginAs("demo", "demo");
		settle();
		// The first ranking waits for this, so it arrives only after the tap.
		CountDownLatch tapped = new CountDownLatch(1);
		// This job is queued on the serial executor before the tap, so the ranking's task, queued
		// behind it, cannot run until countDown; the 20-second limit keeps a failure from hanging.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				tapped.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		ClassementActivity ranking;
		try {
			menu.findViewById(R.id.buttonRankings).performClick();
			ranking = open(ClassementActivity.class, waitForStart(ClassementActivity.class));
			ranking.onOptionsItemSelected(shadowOf(ranking).getOptionsMenu().findItem(R.id.itemWorld));
		} finally {
			// Released in finally, so a failed open never leaves the executor blocked for later
			// tests.
			tapped.countDown();
		}
		settle();
		List<String> names = names(ranking.findViewById(R.id.liste_elements));
		assertFalse(names.isEmpty());
		// Matching sizes mean no name appears twice, so the two loads did not add their rows
		// together.
		assertEquals(new HashSet<>(names).size(), names.size());
		assertTrue("a loading dialog is left", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}
}
