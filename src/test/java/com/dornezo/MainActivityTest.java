package com.dornezo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends GameTest {

	@Test
	public void loginWithUsernameAndPasswordOpensTheMenu() {
		loginAs("demo", "demo");
		assertEquals(700001, Player.getInstance().getIdUser());
	}
}
