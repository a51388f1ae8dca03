// Stand-in for the IronSource offerwall SDK (not served); written from its caller,
// offerwalls/OfferwallsActivity. Its one error is that there
// are no offers.
package com.ironsource.mediationsdk.logger;

public final class IronSourceError {
}
