/* Stand-in for the Google Play Billing client: a purchase, its signed JSON (orderId, productId,
 * purchaseToken, purchaseState 0 purchased / 2 pending, acknowledged) and signature. */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1, PENDING = 2;
	}

	public static class PurchasesResult {
		private final BillingResult result;
		private final List<Purchase> purchases;

		PurchasesResult(BillingResult result, List<Purchase> purchases) {
			this.result = result;
			this.purchases = purchases;
		}

		public BillingResult getBillingResult() {
			return result;
		}

		public List<Purchase> getPurchasesList() {
			return purchases;
		}
	}

	private final String json, signature;
	private final JSONObject o;
	/**
	 * This flag is writable here so that the stub BillingClient can mark an owned purchase
	 * acknowledged; the library's Purchase only reads it from its JSON.
	 */
	boolean acknowledged;

	public Purchase(String json, String signature) throws JSONException {
		this.json = json;
		this.signature = signature;
		o = new JSONObject(json);
		acknowledged = o.optBoolean("acknowledged");
	}

	public String getOriginalJson() {
		return json;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return o.optString("productId");
	}

	public String getOrderId() {
		return o.optString("orderId");
	}

	public String getPurchaseToken() {
		return o.optString("purchaseToken");
	}

	/** PURCHASED, PENDING, or 0 (unspecified) for any other state. */
	public int getPurchaseState() {
		int s = o.optInt("purchaseState", -1);
		return s == 0 ? PurchaseState.PURCHASED : s == 2 ? PurchaseState.PENDING : 0;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
