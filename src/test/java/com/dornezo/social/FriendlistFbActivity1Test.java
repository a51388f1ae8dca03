/*
 * Checks that a player's Facebook friend list shows friends who already play. First "rival" links
 * Facebook user 10003 through the launcher's Facebook button. Then "demo" opens the friend list
 * from the social screen, answers its Facebook login as user 10001, and waits for rival's row. The
 * Facebook login screen never runs: facebookAnswers hands the waiting screen the result the SDK
 * reads.
 */
package com.dornezo.social;

import static com.dornezo.MessagesThreadActivityTest.loginOnAnotherPhone;
import static com.dornezo.social.SocialTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dornezo.GameTest;
import com.dornezo.MainActivity;
import com.dornezo.thirdpartylogin.SignInServices;
import com.dornezo.thirdpartylogin.ThirdPartyLoginActivity;
import com.facebook.FacebookActivity;
import com.lanretro.dornezo.R;

import org.junit.Test;

public class FriendlistFbActivity1Test extends GameTest {

	/** Facebook's login screen, started by the SDK from this screen, answers for the user. */
	private static void facebookAnswers(Activity screen, String userId) {
		// Waiting for the FacebookActivity start first matters, because its intent carries the
		// SDK's login request that SignInServices.facebook builds the token result from.
		Intent login = waitForStart(FacebookActivity.class);
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, SignInServices.facebook(login, userId));
	}

	@Test
	public void facebookFriendsWhoPlayAreListed() {
		loginOnAnotherPhone("rival");
		launch().findViewById(R.id.buttonFacebook).performClick();
		ThirdPartyLoginActivity link = open(ThirdPartyLoginActivity.class, waitForStart(ThirdPartyLoginActivity.class));
		facebookAnswers(link, "10003");
		// Linking ends with the launcher restarted for the linked account, whose name travels in
		// the "username" extra.
		assertEquals("rival", waitForStart(MainActivity.class).getStringExtra("username"));

		loginOnAnotherPhone("demo").findViewById(R.id.buttonSocial).performClick();
		SocialActivity social = open(SocialActivity.class, waitForStart(SocialActivity.class));
		// The Facebook friends button is only reached after selecting the tab at index 1.
		social.getSupportActionBar().selectTab(social.getSupportActionBar().getTabAt(1));
		social.findViewById(R.id.buttonFb).performClick();
		FriendlistFbActivity1 screen = open(FriendlistFbActivity1.class, waitForStart(FriendlistFbActivity1.class));
		facebookAnswers(screen, "10001");
		ListView friends = screen.findViewById(R.id.listViewFriends);
		// rows joins every text of every row, so contains also matches this text inside a longer
		// row.
		waitUntil("the Facebook friends who play", () -> rows(friends).contains("Paul Martin (rival)"));
	}
}
