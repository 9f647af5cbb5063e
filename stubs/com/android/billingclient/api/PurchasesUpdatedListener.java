/* Stand-in for the Google Play Billing client: answer of a purchase flow (purchases null unless paid). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
