// Stand-in for the IronSource offerwall SDK interface of the same name (not served); written from
// its implementer, offerwalls/OfferwallsActivity.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface OfferwallListener {

	void onOfferwallAvailable(boolean available);

	void onOfferwallOpened();

	void onOfferwallShowFailed(IronSourceError error);

	/** True when the credits were granted. */
	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

	void onGetOfferwallCreditsFailed(IronSourceError error);

	void onOfferwallClosed();
}
