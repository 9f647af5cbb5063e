/* Stand-in for the Google Play Billing client: answer of consumeAsync. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
