/* Stand-in for the Google Play Billing client: which owned purchase to acknowledge. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) {
			p.purchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return p;
		}
	}
}
