/* Stand-in for the Google Play Billing client: which owned purchase to consume. */
package com.android.billingclient.api;

public class ConsumeParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final ConsumeParams p = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) {
			p.purchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build() {
			return p;
		}
	}
}
