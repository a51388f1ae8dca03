package com.dornezo.commerce;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import gameserver.World.PlayerState;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class CommerceTest extends GameTest {

	/** A fresh account, so that purchases here leave the sample accounts as they are. */
	static PlayerState account(String name) {
		synchronized (server.world) {
			PlayerState p = server.world.addPlayer(name, name);
			p.json.put("gang", server.world.gang(13, "MAR", "Les Marchands", "#2E7D32"));
			return p;
		}
	}

	/** Logs the account in and opens the shop with the menu's commerce button. */
	static CommerceTabActivity openShop(String name) {
		MenuActivity menu = loginAs(name, name);
		menu.findViewById(R.id.buttonCommerce).performClick();
		return open(CommerceTabActivity.class, waitForStart(CommerceTabActivity.class));
	}

	@Test
	public void buyMenWithDollars() {
		PlayerState p = account("recruteur");
		CommerceTabActivity shop = openShop("recruteur");
		shop.getSupportActionBar().getTabAt(1).select();
		SeekBar seekBar = shop.findViewById(R.id.seekBarNbMen);
		seekBar.setProgress(30);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shop.findViewById(R.id.submitBuyMen).performClick();
		TextView men = shop.findViewById(R.id.textviewCurrentMen);
		waitUntil("the men bought", () -> men.getText().toString().contains("150"));
		assertEquals(150, p.getInt("nbmen"));
		assertEquals(2000, p.getInt("cash"));
	}
}
