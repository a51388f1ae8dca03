/*
 * Covers acceptance of the terms. On a device where they are not accepted, the launcher starts the
 * terms screen for a result. Pressing back finishes the launcher and leaves the preference false;
 * accepting keeps the launcher running and stores true. The second test opens the terms and the
 * privacy text from the menu buttons. answer must run after the terms screen has set its result,
 * because it forwards that result code and intent to the launcher.
 */
package com.dornezo.terms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dornezo.AcceptTermsActivity;
import com.dornezo.DataPrivacyActivity;
import com.dornezo.GameTest;
import com.dornezo.MainActivity;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TermsTest extends GameTest {

	/** Starts the launcher on a device where the terms are not accepted; returns the terms shown. */
	private static TermsConditionsActivity termsAtStart(MainActivity[] main) {
		main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
		return open(TermsConditionsActivity.class, waitForStart(TermsConditionsActivity.class));
	}

	private static void answer(MainActivity main, TermsConditionsActivity terms) {
		// The request intent the launcher started for a result is needed so receiveResult matches
		// it to that request.
		Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(shown, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
	}

	@Test
	public void termsAreAcceptedOrRefusedAtTheFirstStart() {
		MainActivity[] main = new MainActivity[1];
		TermsConditionsActivity terms = termsAtStart(main);
		assertTrue(((TextView) terms.findViewById(R.id.text)).getText().toString().startsWith("Conditions générales"));
		// Back sets the terms screen's result, which answer then forwards.
		terms.onBackPressed();
		answer(main[0], terms);
		assertTrue(main[0].isFinishing());
		assertFalse(SharesPrefHelper.isAcceptedTermsAndConditions(RuntimeEnvironment.getApplication()));

		terms = termsAtStart(main);
		terms.findViewById(R.id.button_accept).performClick();
		answer(main[0], terms);
		assertFalse(main[0].isFinishing());
		assertTrue(SharesPrefHelper.isAcceptedTermsAndConditions(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void menuButtonsShowTheTermsAndThePrivacyText() {
		MenuActivity menu = loginAs("demo", "demo");
		// Acceptance is cleared first so the accept button can be seen setting it again.
		SharesPrefHelper.setAcceptedTermsAndConditions(RuntimeEnvironment.getApplication(), false);
		menu.findViewById(R.id.buttonTerms).performClick();
		AcceptTermsActivity terms = open(AcceptTermsActivity.class, waitForStart(AcceptTermsActivity.class));
		terms.findViewById(R.id.buttonAcceptTerms).performClick();
		assertTrue(terms.isFinishing());
		assertTrue(SharesPrefHelper.isAcceptedTermsAndConditions(RuntimeEnvironment.getApplication()));

		menu.findViewById(R.id.buttonDataPrivacy).performClick();
		DataPrivacyActivity privacy = open(DataPrivacyActivity.class, waitForStart(DataPrivacyActivity.class));
		assertTrue(((TextView) privacy.findViewById(R.id.textView)).getText().toString().startsWith("Vos données"));
	}
}
