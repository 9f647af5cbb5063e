/*
 * Drives Google Play payments and code redemption through SDKUtils, against BillingClient's static
 * catalogue, owned list and purchaseFlow hook, and against the server object of the base class.
 * Each test starts from a logged-in guest on device id payer with an RSA key whose public half is
 * published as EncodedPublicKey meta-data. Purchases signed by purchase() therefore pass the SDK's
 * check, and an altered one does not. until() and nextBox() idle the main looper so that posted
 * work and dialogs can proceed, and answers() reads the shared events list under its lock.
 */
package com.utils.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.Google.Brasaria_Google_SaveResult;
import brasaria.android.channels.Google.Brasaria_GooglePurchase_QueryResult;
import brasaria.android.channels.USLoginUi.Brasaria_US_BindingFB_Pay;
import brasaria.android.channels.USLoginUi.Brasaria_US_ReminderBox;
import brasaria.android.pay.Brasaria_Entry_Model;
import platformserver.PlatformServer;

/** Google Play payment and codes through SDKUtils, the channel and the server stand-in; purchases are signed with the test's own key. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PlatformTestBase {
    /**
     * Static, so the RSA key pair is generated once and shared by every test in the class.
     */
    private static KeyPair keys;
    /**
     * Live meta-data bundle of the app; tests change it and then call init(0) again before paying.
     */
    private Bundle md;

    @Before
    public void loginWithAKey() throws Exception {
        if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        md = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        md.putString("EncodedPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        md.putBoolean("hidePayBindAccount", true);
        // Runs after the key and flags are in the meta-data, so init sees them.
        init(0);
        // A fixed ANDROID_ID gives the guest login a device id to register.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "payer");
        SDKUtils.login();
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
        // One in-app product and one subscription; only the in-app entry carries a currency code.
        BillingClient.catalogue.add(new SkuDetails("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\"}"));
        BillingClient.catalogue.add(new SkuDetails("{\"productId\":\"sub_month\",\"type\":\"subs\",\"price\":\"$4.99\"}"));
    }

    @After
    public void clearStore() {
        // These store lists are static, so they are emptied after each test to keep purchases from
        // carrying into the next one.
        BillingClient.purchaseFlow = null;
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
    }

    /**
     * Signs the exact bytes of the purchase JSON with SHA1withRSA, so any later edit to the JSON
     * breaks the signature; the tests use state 2 for their pending purchase and 0 otherwise.
     */
    private static Purchase purchase(String sku, String googleOrder, int state) throws Exception {
        String json = new JSONObject().put("orderId", googleOrder).put("productId", sku)
                .put("purchaseToken", "token-" + googleOrder).put("purchaseState", state).toString();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(json.getBytes());
        return new Purchase(json, Base64.getEncoder().encodeToString(s.sign()));
    }

    private static void pay(String sku) {
        // Every test pays with the same role details, so lookups by role-1 and gem_100 match.
        SDKUtils.pay(sku, "1", "role-1", "Hero", "s1", "");
    }

    private static String order() {
        // Order id of the most recent charge, read from the shared entry model singleton.
        return Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
    }

    private List<Object> answers(int code) {
        // Collects the data of every event with the given code in arrival order, holding the
        // events lock while reading.
        List<Object> a = new ArrayList<>();
        synchronized (events) {
            for (Object[] e : events) if (e[0].equals(code)) a.add(e[1]);
        }
        return a;
    }

    private void until(BooleanSupplier done) throws Exception {
        // Checks the condition every 20 ms for up to 10 seconds and fails the assertion once time
        // runs out; each round idles the main looper.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Repeats the channel command, if any, until a reminder box other than the given one shows. */
    private Dialog nextBox(Dialog after, String... spreads) throws Exception {
        // A new box is told apart by identity against after, so passing null accepts the first
        // reminder box shown.
        until(() -> {
            if (spreads.length > 0) SDKUtils.spreads(spreads);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != after && d instanceof Brasaria_US_ReminderBox;
        });
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog box) {
        return ((TextView) box.findViewById(id("brasaria_us_reminder"))).getText().toString();
    }

    @Test
    public void aSignedPurchaseIsDeliveredThenConsumedOrForASubscriptionAcknowledged() throws Exception {
        // Both purchases are in state 0: one consumable product and one subscription.
        Purchase gem = purchase("gem_100", "GPA.1", 0), sub = purchase("sub_month", "GPA.2", 0);
        BillingClient.purchaseFlow = d -> gem;
        pay("gem_100");
        String order = new JSONObject(await(SDKCallbacker.SDK_CHARGE_SUCCESS)).getString("orderId");
        // The gem must be delivered on the server and consumed from the owned list, leaving
        // neither a saved result nor a pending ssid behind.
        assertTrue(server.delivered(order));
        assertTrue(BillingClient.owned.isEmpty());
        assertNull(Brasaria_Google_SaveResult.getSaveResult(activity));
        assertEquals("", Brasaria_GooglePurchase_QueryResult.querySsid(activity, "gem_100", "role-1"));
        // Clearing events lets the next await see only the subscription's answer.
        events.clear();
        BillingClient.purchaseFlow = d -> sub;
        pay("sub_month");
        await(SDKCallbacker.SDK_CHARGE_SUCCESS);
        assertTrue(server.delivered(order()));
        // The subscription stays owned, acknowledged rather than consumed.
        assertTrue(BillingClient.owned.get(0).isAcknowledged());
        assertNull(Brasaria_Google_SaveResult.getSaveResult(activity));
    }

    @Test
    public void hideBindSwitchLetsAnUnboundGuestReachTheStoreWhoseCancelReachesTheGame() throws Exception {
        // The bind prompt is turned back on with only its switch hidden; with no purchaseFlow set,
        // the store is expected to end in a cancel that reaches the game.
        md.putBoolean("hidePayBindAccount", false);
        md.putBoolean("hideBindSwitch", true);
        init(0);
        pay("gem_100");
        await(SDKCallbacker.SDK_CHARGE_CANCEL);
        assertFalse(ShadowDialog.getLatestDialog() instanceof Brasaria_US_BindingFB_Pay);
        assertEquals("", Brasaria_GooglePurchase_QueryResult.querySsid(activity, "gem_100", "role-1"));
    }

    @Test
    public void aPurchaseFailingTheSignatureCheckIsNeitherSentNorConsumed() throws Exception {
        Purchase real = purchase("gem_100", "GPA.3", 0);
        // The same signature over JSON with a changed order id, so the signature check must fail.
        Purchase forged = new Purchase(real.getOriginalJson().replace("GPA.3", "GPA.4"), real.getSignature());
        BillingClient.purchaseFlow = d -> forged;
        pay("gem_100");
        await(SDKCallbacker.SDK_CHARGE_FAIL);
        // The rejected purchase stays owned, unconsumed, and nothing is saved for a retry.
        assertEquals(1, BillingClient.owned.size());
        assertNull(Brasaria_Google_SaveResult.getSaveResult(activity));
        // The app ships no key, and without one no purchase passes.
        md.remove("EncodedPublicKey");
        init(0);
        // Removes the leftover forged purchase so the count below refers to the real one only.
        BillingClient.owned.clear();
        BillingClient.purchaseFlow = d -> real;
        pay("gem_100");
        await(SDKCallbacker.SDK_CHARGE_FAIL);
        assertFalse(server.delivered(order()));
        assertEquals(1, BillingClient.owned.size());
    }

    @Test
    public void buyingAnOwnedSubscriptionAgainMeetsTheServersRepeatAnswer() throws Exception {
        Purchase sub = purchase("sub_month", "GPA.5", 0);
        BillingClient.purchaseFlow = d -> sub;
        pay("sub_month");
        await(SDKCallbacker.SDK_CHARGE_SUCCESS);
        // Paying again for the owned subscription is expected to show the server's repeat answer
        // in a reminder box, with two CHARGE_FAIL answers in events by then.
        pay("sub_month");
        assertEquals("You already have this subscription.", text(nextBox(null)));
        assertEquals(2, answers(SDKCallbacker.SDK_CHARGE_FAIL).size());
        assertNull(Brasaria_Google_SaveResult.getSaveResult(activity));
    }

    /** A purchase whose server check gets no answer (the server is down), saved for the recovery loop. */
    private String unansweredDelivery(String googleOrder) throws Exception {
        Purchase gem = purchase("gem_100", googleOrder, 0);
        // Stopping the server inside the purchase flow lets the order be created first and leaves
        // the later server check unanswered.
        BillingClient.purchaseFlow = d -> {
            server.stop();
            return gem;
        };
        pay("gem_100");
        await(SDKCallbacker.SDK_CHARGE_FAIL);
        // The saved result's ssid is the charge's order id.
        assertEquals(order(), Brasaria_Google_SaveResult.getSaveResult(activity).getssid());
        return order();
    }

    /** One pass of the recovery loop: its 180 s wait is a Thread.sleep on its own thread, which no Robolectric clock drives. */
    private static void recoveryPass() throws Exception {
        // get(null) works because the field is static, and getDeclaredMethod searches the field's
        // declared type, so net_run must be declared on that type.
        Field f = Brasaria_Google_Charging.class.getDeclaredField("mRunnable_paydata");
        f.setAccessible(true);
        Method pass = f.getType().getDeclaredMethod("net_run");
        pass.setAccessible(true);
        pass.invoke(f.get(null));
    }

    @Test
    public void aDeliveryTheServerNeverAnsweredStaysSavedUntilTheRecoveryLoopSendsIt() throws Exception {
        String order = unansweredDelivery("GPA.6");
        // Restarts the same server so the pass's resend gets an answer.
        server.start();
        recoveryPass();
        assertTrue(server.delivered(order));
        assertNull(Brasaria_Google_SaveResult.getSaveResult(activity));
    }

    @Test
    public void aDeliveryTheServerRefusesIsDroppedNotResent() throws Exception {
        unansweredDelivery("GPA.9");
        // Replaces the stopped server with a new one on the same port, which the test expects to
        // refuse the saved delivery; the saved entry must still be dropped.
        server = new PlatformServer(server.getPort(), "brasaria");
        server.start();
        recoveryPass();
        assertNull(Brasaria_Google_SaveResult.getSaveResult(activity));
    }

    @Test
    public void theInventoryQueryOfARoleLoginDeliversAPendingPurchaseOnceItCompletes() throws Exception {
        // Reports the role before paying, as a role login would.
        SDKUtils.setRoleInfo("role-1", "Hero", "s1", 2);
        Purchase pending = purchase("gem_100", "GPA.7", 2);
        BillingClient.purchaseFlow = d -> pending;
        pay("gem_100");
        // The pending purchase stays owned and is not delivered, and its order is recorded as the
        // ssid for this product and role.
        until(() -> !BillingClient.owned.isEmpty());
        String order = order();
        assertEquals(order, Brasaria_GooglePurchase_QueryResult.querySsid(activity, "gem_100", "role-1"));
        // Swaps in the same order in completed state; the inventory query must then deliver it,
        // consume it and clear the saved result.
        BillingClient.owned.set(0, purchase("gem_100", "GPA.7", 0));
        SDKUtils.spreads("QueryInventoryPurchase");
        until(() -> server.delivered(order) && BillingClient.owned.isEmpty() && Brasaria_Google_SaveResult.getSaveResult(activity) == null);
    }

    @Test
    public void productDetailsReachTheGameAndAFailedQueryGivesEmptyText() throws Exception {
        // Asked for both ids as in-app products, only gem_100 comes back; the subscription query
        // below returns sub_month.
        SDKUtils.getProductDetails(false, "gem_100", "sub_month");
        JSONArray inapp = new JSONArray(await(SDKCallbacker.SDK_GET_COMMODITY_INFO));
        assertEquals(1, inapp.length());
        assertEquals("$0.99", inapp.getJSONObject(0).getString("price"));
        events.clear();
        SDKUtils.getProductDetails(true, "sub_month");
        assertEquals("sub_month", new JSONArray(await(SDKCallbacker.SDK_GET_COMMODITY_INFO)).getJSONObject(0).getString("productId"));
        events.clear();
        // After onDestroy the query fails and the game gets empty text.
        SDKUtils.onDestroy();
        SDKUtils.getProductDetails(false, "gem_100");
        assertEquals("", await(SDKCallbacker.SDK_GET_COMMODITY_INFO));
    }

    @Test
    public void aPreRegistrationGiftIsFoundThenRedeemedOnce() throws Exception {
        // Only prereg_gift is registered and owned, so checking prereg_other answers 0 and
        // prereg_gift answers 1.
        server.addPreRegistrationCode("prereg_gift");
        BillingClient.owned.add(purchase("prereg_gift", "GPA.8", 0));
        SDKUtils.spreads("CheckGooglePreRegistrationCode", "prereg_other");
        SDKUtils.spreads("CheckGooglePreRegistrationCode", "prereg_gift");
        assertEquals("[0, 1]", answers(SDKCallbacker.SDK_CHECK_GOOGLE_PRE_REGISTRATION).toString());
        // Redeeming consumes the owned purchase, so a second redeem answers 0.
        String[] consume = {"ConsumeGooglePreRegistrationCode", "prereg_gift", "role-1", "Hero", "s1", "http://game/deliver", ""};
        SDKUtils.spreads(consume);
        assertEquals("1", await(SDKCallbacker.SDK_CONSUME_GOOGLE_PRE_REGISTRATION));
        until(() -> BillingClient.owned.isEmpty());
        SDKUtils.spreads(consume);
        assertEquals("[1, 0]", answers(SDKCallbacker.SDK_CONSUME_GOOGLE_PRE_REGISTRATION).toString());
    }

    @Test
    public void codesFoundByTheInventoryQueryAreRedeemedThroughTheirBoxes() throws Exception {
        SDKUtils.setRoleInfo("role-1", "Hero", "s1", 2);
        // Three codes, each registered on the server under its id and owned as a signed purchase.
        for (String[] c : new String[][] {{"10006", "gift_card"}, {"10007", "points_100"}, {"10008", "eap_reward"}}) {
            server.addPromotionCode(c[0], c[1]);
            BillingClient.owned.add(purchase(c[1], "GPA." + c[1], 0));
        }
        SDKUtils.spreads("QueryInventoryPurchase");
        // Sends the matching Check command until its reminder box shows; confirming it leads to a
        // second box that reports the redemption.
        Dialog box = nextBox(null, "CheckGooglePromotionCode", "http://game/deliver");
        assertEquals("You have a gift card to redeem.", text(box));
        box.findViewById(id("brasaria_us_reminderbox_confirm")).performClick();
        box = nextBox(box);
        assertEquals("The gift card was redeemed.", text(box));
        // The points and EAP codes are checked the same way, each confirmed through its own box,
        // and all three purchases must end up consumed.
        nextBox(box, "CheckGooglePointsCode", "http://game/deliver", "ext").findViewById(id("brasaria_us_reminderbox_confirm")).performClick();
        await(SDKCallbacker.SDK_CHECK_GOOGLE_POINTS_SUCCESS);
        box = ShadowDialog.getLatestDialog();
        nextBox(box, "CheckGoogleEapCode", "http://game/deliver", "ext").findViewById(id("brasaria_us_reminderbox_confirm")).performClick();
        assertEquals("1", await(SDKCallbacker.SDK_CHECK_GOOGLE_EAP));
        until(() -> BillingClient.owned.isEmpty());
    }
}
