// Stand-in for the IronSource offerwall SDK (not served); written from its caller,
// offerwalls/OfferwallsActivity. The setting changes nothing,
// since no offer is ever credited.
package com.ironsource.adapters.supersonicads;

public final class SupersonicConfig {

	private static final SupersonicConfig sConfig = new SupersonicConfig();

	public static SupersonicConfig getConfigObj() {
		return sConfig;
	}

	public void setClientSideCallbacks(boolean clientSideCallbacks) {
	}
}
