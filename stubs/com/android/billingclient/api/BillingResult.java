/* Stand-in for the Google Play Billing client: the answer code of a billing call. */
package com.android.billingclient.api;

public class BillingResult {
	private final int code;

	BillingResult(int code) {
		this.code = code;
	}

	public int getResponseCode() {
		return code;
	}
}
