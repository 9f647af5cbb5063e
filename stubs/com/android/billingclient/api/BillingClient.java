/* Stand-in for the Google Play Billing client: an in-memory Play billing service. Products exist only when
 * code registers them in catalogue; a purchase flow answers USER_CANCELED (unpaid) unless a test sets
 * purchaseFlow; owned purchases are kept until consumed. Answers come on the main looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
	public interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp", SUBS = "subs";
	}

	/** Plays the payment screen: returns the purchase made for the product, or null when nothing is paid. */
	public interface PurchaseFlow {
		Purchase pay(SkuDetails skuDetails);
	}

	/** Test hook (src/test only). null, the default: every purchase flow is cancelled unpaid. */
	public static PurchaseFlow purchaseFlow;
	/** The products the service knows (none unless registered). */
	public static final List<SkuDetails> catalogue = new CopyOnWriteArrayList<>();
	/** The purchases the account owns (not consumed). */
	public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

	private final PurchasesUpdatedListener listener;
	private volatile boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private BillingResult result(int code) {
		return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
	}

	public void startConnection(BillingClientStateListener l) {
		post(() -> {
			ready = true;
			l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
		});
	}

	public void endConnection() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
		List<SkuDetails> found = new ArrayList<>();
		for (SkuDetails d : catalogue) {
			if (d.getType().equals(params.type) && params.skus.contains(d.getSku())) found.add(d);
		}
		BillingResult r = result(BillingResponseCode.OK);
		post(() -> l.onSkuDetailsResponse(r, found));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready) return result(BillingResponseCode.OK);
		SkuDetails d = params.skuDetails;
		boolean had = owned.stream().anyMatch(p -> p.getSku().equals(d.getSku()));
		Purchase paid = had || purchaseFlow == null ? null : purchaseFlow.pay(d);
		if (paid != null) owned.add(paid);
		BillingResult r = new BillingResult(had ? BillingResponseCode.ITEM_ALREADY_OWNED
				: paid == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
		post(() -> listener.onPurchasesUpdated(r, paid == null ? null : Collections.singletonList(paid)));
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		boolean done = ready && owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
		BillingResult r = result(done ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
		post(() -> l.onConsumeResponse(r, params.purchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		Purchase p = owned.stream().filter(x -> x.getPurchaseToken().equals(params.purchaseToken)).findFirst().orElse(null);
		if (ready && p != null) p.acknowledged = true;
		BillingResult r = result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
		post(() -> l.onAcknowledgePurchaseResponse(r));
	}

	/** Owned purchases of that type; a product not registered as a subscription counts as in-app. */
	public Purchase.PurchasesResult queryPurchases(String type) {
		List<Purchase> list = new ArrayList<>();
		for (Purchase p : owned) {
			boolean subs = catalogue.stream().anyMatch(d -> d.getSku().equals(p.getSku()) && SkuType.SUBS.equals(d.getType()));
			if (type.equals(subs ? SkuType.SUBS : SkuType.INAPP)) list.add(p);
		}
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK), ready ? list : null);
	}
}
