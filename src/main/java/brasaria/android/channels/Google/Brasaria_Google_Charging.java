/*
 * Runs in-app purchases and subscriptions through the Play Billing client and reports each outcome
 * to the host game through Brasaria_Statics. Pay selects the SKU, connects if needed, queries the
 * SKU details, saves a pending-order record and launches the billing flow; onPurchasesUpdated then
 * passes matching purchases to handlePurchase, which checks the RSA signature, consumes or
 * acknowledges them and calls server_check to deliver them through the billing server. Each
 * delivery is also stored locally, and a background Runnable_paydata resends stored records every
 * three minutes until Result deletes them. QueryPurchase recovers unfinished purchases, while
 * gift-card, points, EAP and pre-registration purchases go to their own verify services instead.
 * Init must run first, because it creates the lists, reads the public key and builds the client
 * that the other methods use.
 */
package brasaria.android.channels.Google;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.USLoginUi.Brasaria_US_ReminderBox;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.statistics.Brasaria_Statistics_SendDebugLogs;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateMD5;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Google_Charging {
	/**
	 * Built by InitGoogle and connected by ConnectionGoogle. Destroyed sets it to null only when
	 * it was ready, and QueryPurchase and getSkuDetails check for null before using it.
	 */
	private BillingClient billingClient;
	/**
	 * Base64 X.509 RSA public key read from the application meta-data under App_KEY.
	 * verifyValidSignature needs it, and an empty or missing value makes every signature check
	 * return false.
	 */
	private String base64EncodedPublicKey;
	/**
	 * Product ID of the current charge, taken from google_product_id by Pay(JSONObject, …) or
	 * Analysis_ChargrInfo. onPurchasesUpdated handles only purchases whose SKU equals it.
	 */
	private String SKU;
	/**
	 * 0 selects in-app (INAPP) products and 1 selects subscriptions (SUBS). It chooses the query
	 * type and whether handlePurchase consumes or acknowledges a purchase.
	 */
	private int mSkuType;
	/**
	 * Set by Pay and cleared only by Init. After the first payment, every later setup failure or
	 * disconnect therefore reports PaymentFail(-4), and every successful setup calls Pay again.
	 */
	private boolean isPaying;
	/**
	 * True only between a successful onBillingSetupFinished and the next failed setup or
	 * disconnect. Pay reconnects while it is false.
	 */
	private boolean isConnected;
	/**
	 * Holds the purchase found by checkGooglePreRegistrationCode until
	 * consumeGooglePreRegistrationCode passes it to handlePurchase, which removes it from this
	 * list.
	 */
	private ArrayList<Purchase> packageCodeList;
	/**
	 * SKU of the pre-registration reward. handlePurchase sends a purchase with an empty ssid and
	 * this SKU to verifyGooglePreRegistrationCode instead of server_check.
	 */
	private String mPreRegistrationId;
	/**
	 * Role and request fields sent with the code verify calls. The pre-registration path takes
	 * them from the caller; the gift-card, points and EAP paths read them from mGameInfo just
	 * before sending.
	 */
	private String mRoleId;
	private String mRoleName;
	private String mGameServerId;
	private String mExtendParams;
	/**
	 * Deliver URL for pre-registration verification, supplied by the
	 * ConsumeGooglePreRegistrationCode command.
	 */
	private String mDeliverUrl;
	/**
	 * JSON array of SKU detail objects. getSkuDetails fills it, and iapHandler reads it when it
	 * reports success.
	 */
	private JSONArray sku_list;
	/**
	 * JSON of the last matching SkuDetails. Both detail queries write this one field and reset it
	 * before querying, so server_check reads whichever value was written last, uses it for
	 * localCurrencyCode and localPrice, then empties it.
	 */
	private String mSkuDetails;
	private ArrayList<Purchase> promotionCodeList;
	/**
	 * SKU that checkGooglePromotionCode takes from the first gift-card purchase.
	 * consumeGooglePromotionCode and handlePurchase match purchases against it.
	 */
	private String mGooglePromotionId;
	private String mPromotionDeliverUrl;
	/**
	 * Gift-card purchases found by queryGooglePurchases, and the gift-card product IDs returned by
	 * the promotion-ID lookup for productType 10006. The points pair (10007) and the EAP pair
	 * (10008) below follow the same pattern.
	 */
	private ArrayList<Purchase> giftCardCodeList;
	private ArrayList<String> giftCardPropId;
	private ArrayList<Purchase> pointsCodeList;
	private ArrayList<String> pointsPropId;
	private String mGooglePointsId;
	private String mPointsCodeDeliverUrl;
	private String mPointsExtendParams;
	private ArrayList<Purchase> eapCodeList;
	private ArrayList<String> eapPropId;
	private String mGoogleEapId;
	private String mEapCodeDeliverUrl;
	private String mEapExtendParams;
	
	/**
	 * Created lazily on the UI thread by SendDebugLogs.
	 */
	private Brasaria_Statistics_SendDebugLogs mSendDebugLogs;

	/**
	 * Meta-data key under which ReadMetaData looks up the public key.
	 */
	private static final String App_KEY = "EncodedPublicKey";
	/**
	 * Query paths appended to getBilling_Url(). server_check and net_run use SubApp_Url when the
	 * SKU type is 1 and App_Url otherwise.
	 */
	private static final String App_Url = "/palmBilling/googlePlayPay/query.do?";
	private static final String SubApp_Url = "/palmBilling/googleSubPay/query.do?";
	/**
	 * Full delivery URL. server_check writes it on the caller's thread and net_run writes it on
	 * the resend thread; the network threads read it when they run, so whichever write came last
	 * is used.
	 */
	private String SYNOK_URL;
	/**
	 * Encrypted request body that the network thread started by server_check reads when it runs.
	 */
	private String reqdata;

	
	@SuppressLint("SimpleDateFormat")
	private void testPurchaseQuery(){
	}
	
	/**
	 * Reports results from getSkuDetails to mSpreadsCallBack. arg1 selects the key (0 gives
	 * SkuDetails, 1 gives SubsSkuDetails). arg2 0 sends sku_list as a string, and any other value
	 * sends an empty string. The no-argument Handler constructor binds to the looper of the thread
	 * that builds this object.
	 */
	@SuppressLint("HandlerLeak")
	Handler iapHandler = new Handler()

	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.arg1 == 0) {
				if (msg.arg2 == 0) {
					Logs.i("msg","Brasaria_Google_Charging iapHandler == 获取成功 ");
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", sku_list.toString());
					}
				} else {
					Logs.i("msg","Brasaria_Google_Charging iapHandler == 获取失败 ");
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", "");
					}
				}
			} else {
				if (msg.arg2 == 0) {
					Logs.i("msg","Brasaria_Google_Charging iapHandler == 获取成功 ");
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SubsSkuDetails", sku_list.toString());
					}
				} else {
					Logs.i("msg","Brasaria_Google_Charging iapHandler == 获取失败 ");
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SubsSkuDetails", "");
					}
				}
			}

		}

	};
	
	/**
	 * Resets the payment state and creates every list first, because handlePurchase,
	 * queryGooglePurchases and the check methods call methods on these lists without creating
	 * them. ReadMetaData must come before any signature check. The billing client is built, then
	 * connected, and the resend loop starts last.
	 */
	public void Init() {
		Logs.i("msg","Brasaria_Google_Charging, Init start...");
		isConnected = false;
		isPaying = false;
		packageCodeList = new ArrayList<Purchase>();
		mPreRegistrationId = "";
		mSkuDetails = "";
		promotionCodeList = new ArrayList<Purchase>();
		mGooglePromotionId = "";
		giftCardCodeList = new ArrayList<Purchase>();
		giftCardPropId = new ArrayList<String>();
		pointsCodeList = new ArrayList<Purchase>();
		pointsPropId = new ArrayList<String>();
		eapCodeList = new ArrayList<Purchase>();
		eapPropId = new ArrayList<String>();
		
		ReadMetaData();
		
		// Drops stored pending-order records that the helper class judges invalid, before
		// googlePurchase can save new ones.
		Brasaria_GooglePurchase_QueryResult.deleteInvalidData(Brasaria_Entry_Model.mActivity);
		
		InitGoogle();
		ConnectionGoogle();
		
		// Each Init creates a new static Runnable_paydata. start() spawns a thread only when
		// mThread holds no reference.
		mRunnable_paydata = new Runnable_paydata();
		mRunnable_paydata.start();

	}

	/**
	 * If the package lookup throws NameNotFoundException, base64EncodedPublicKey keeps its
	 * previous value, which is null on the first call. Security.verifyPurchase then returns false
	 * for every purchase.
	 */
	private  void ReadMetaData() {
		//读取应用的公钥
		try {
			ApplicationInfo appInfo = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA);
			base64EncodedPublicKey = appInfo.metaData.getString(App_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			Logs.e("msg","Brasaria_Google_Charging, ReadMetaData get base64EncodedPublicKey is error, e == " + e);
		}
		
		Logs.i("msg","Brasaria_Google_Charging, ReadMetaData base64EncodedPublicKey == " + base64EncodedPublicKey);
	}
	
	private void InitGoogle() {
		//初始化监听器
		try{
			// Builds the client with pending purchases enabled and one listener that routes every
			// purchase update. An exception is only logged and leaves billingClient null;
			// ConnectionGoogle then fails inside its own catch.
			billingClient = BillingClient.newBuilder(Brasaria_Entry_Model.mActivity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() 
			{
				@Override
				public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) 
				{
					// With no result there is nothing to inspect, so the current charge's
					// pending-order record is deleted and the payment fails with -4.
					if(billingResult == null)
					{
						Logs.i("msg","Brasaria_Google_Charging, onPurchasesUpdated other error billingResult is null");
						if(Brasaria_Entry_Model.getInstance().mChargeInfo!=null)
						{
							Brasaria_GooglePurchase_QueryResult.delete(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
						}
						Brasaria_Statics.PaymentFail(-4);
					}
					else
					{
						int rescode = billingResult.getResponseCode();
						Logs.i("msg","Brasaria_Google_Charging, onPurchasesUpdated code ="+ rescode);
						// Only purchases for the current SKU are processed, each with flag 1 so
						// handlePurchase reports failures to the game. Purchases for other SKUs in
						// the same update are left for QueryPurchase.
						if (rescode == BillingClient.BillingResponseCode.OK && purchases != null) 
						{
							Logs.i("msg","Brasaria_Google_Charging, onPurchasesUpdated BillingResponseCode.OK...");
							for (Purchase purchase : purchases) 
							{
								if(purchase.getSku().equals(SKU))
								{
									// mChargeInfo's order ID becomes the ssid that server_check
									// delivers against.
									handlePurchase(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), purchase, mSkuType, "1");
								}
							}
							
						} 
						else if (rescode == BillingClient.BillingResponseCode.USER_CANCELED) 
						{
							// Cancelling removes the saved order record, so querySsid no longer
							// finds an order for this SKU, and then reports 103.
							Logs.i("msg","Brasaria_Google_Charging, onPurchasesUpdated BillingResponseCode.USER_CANCELED...");
							if(Brasaria_Entry_Model.getInstance().mChargeInfo!=null)
							{
								Brasaria_GooglePurchase_QueryResult.delete(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
							}
							Brasaria_Statics.PaymentFail(103);
						} 
						else 
						{
							// Any other code first starts a background recovery query. Code 7 is
							// the library's ITEM_ALREADY_OWNED; it goes through message 10002,
							// which shows a toast ending in [7] and reports 102. Every other code
							// reports -4.
							Logs.i("msg","Brasaria_Google_Charging, onPurchasesUpdated other error codes...BillingResponseCode == "+billingResult.getResponseCode());
							QueryPurchase();
							if(rescode == 7)//已拥有该商品
							{
								mHandler.sendEmptyMessage(10002);
							}
							else
							{
								Brasaria_Statics.PaymentFail(-4);
							}
						}
					}
				}
			}).build();
		}catch (Exception e) {
			Logs.e("msg","Brasaria_Google_Charging, InitGoogle is error, e == " + e);
		}
	}
	
	private void ConnectionGoogle() {
		// Starts the asynchronous connection. isConnected is set only from these callbacks. A
		// pending payment (isPaying) is retried through Pay on success and failed with -4
		// otherwise. A throw here, for example from a null billingClient, is handled like a failed
		// setup.
		try{
			//启动安卓支付连接
			billingClient.startConnection(new BillingClientStateListener() 
			{
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
					{
						Logs.i("msg","Brasaria_Google_Charging, startConnection onBillingSetupFinished, BillingResponseCode.OK...");
						isConnected = true;
						// This is how Pay resumes after it triggered a reconnect: a successful
						// setup calls Pay again with the same SKU.
						if(isPaying)
						{
							Pay();
						}
					} 
					else 
					{
						Logs.i("msg","Brasaria_Google_Charging, startConnection onBillingSetupFinished, other error code...");
						isConnected = false;
						if(isPaying)
						{
							Brasaria_Statics.PaymentFail(-4);
						}
					}
				}
				
				@Override
				public void onBillingServiceDisconnected() {
					Logs.i("msg","Brasaria_Google_Charging, startConnection onBillingServiceDisconnected...");
					isConnected = false;
					if(isPaying)
					{
						Brasaria_Statics.PaymentFail(-4);
					}
				}
			});
		}catch (Exception e) {
			Logs.e("msg","Brasaria_Google_Charging, ConnectionGoogle is error, e == " + e);
			isConnected = false;
			if(isPaying)
			{
				Brasaria_Statics.PaymentFail(-4);
			}
		}
	}
	
	/**
	 * Checks that a charge exists, then either reconnects (the retry happens in
	 * onBillingSetupFinished) or shows the paying indicator and queries the SKU. It always returns
	 * true; results reach the game only through Brasaria_Statics.
	 */
	public boolean Pay() {
		isPaying = true;
		Logs.i("msg","Brasaria_Google_Charging Pay start...");
		
		// With no charge info there is no order ID to attach, so the payment fails with 100 before
		// the client is touched.
		if(Brasaria_Entry_Model.getInstance().mChargeInfo==null)
		{
			Logs.i("msg","Brasaria_Google_Charging, SKU is error...");
			Brasaria_Statics.PaymentFail(100);
			return true;
		}

		
		// The client counts as not ready when the connect callback has not succeeded or when it
		// reports itself not ready. A null client is caught only through isConnected.
		boolean notReady = !isConnected;
		notReady |= billingClient!=null && !billingClient.isReady();
		if (notReady) 
		{
			Logs.i("msg","Brasaria_Google_Charging, billingClient is not ready...");
			ConnectionGoogle();
		} 
		else 
		{
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_paying"), false);
			try {
				querySkuDetailsAndPay(mSkuType);
			} catch (Exception e) {
				Logs.e("msg","Brasaria_Google_Charging, querySkuDetailsAndPay is error, e == " + e);
				Brasaria_Statics.PaymentFail(-4);
			}
		}
		return true;
	}
		
	//查询商品信息，并发起支付请求
	private void querySkuDetailsAndPay(int skuType) {
		// Queries details for the current SKU alone, as INAPP or SUBS depending on skuType,
		// because launchBillingFlow needs a SkuDetails object.
		List<String> skuList = new ArrayList<String>();
		skuList.add(SKU);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		String skutype = BillingClient.SkuType.INAPP;
		if(skuType == 1)
		{
			skutype = BillingClient.SkuType.SUBS;
		}
		params.setSkusList(skuList).setType(skutype);
		// Emptied before the query, so server_check does not send price data from an earlier
		// product when this query fails.
		mSkuDetails = "";
		billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() 
		{
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) 
			{
				Logs.i("msg","querySkuDetailsAsync onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) 
				{
					// Only the entry whose SKU equals the field SKU is used; it is stored as JSON
					// in mSkuDetails for server_check and then launched. If no entry matches, the
					// callback ends without starting the flow or reporting a failure. An exception
					// for one entry is swallowed, and the loop moves on to the next.
					for (SkuDetails skuDetails : skuDetailsList) 
					{
						try {
							String sku = skuDetails.getSku();
							//若SKU相匹配，发起付款请求
							if (SKU.equals(sku)) 
							{
								String price = skuDetails.getPrice();
								String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
								String Description = skuDetails.getDescription();
								String OriginalPrice = skuDetails.getOriginalPrice();
								String Title = skuDetails.getTitle();
								String Type = skuDetails.getType();
								
								Logs.i("msg","getSkuDetails, sku == " + sku + ", price == " + price + ", PriceCurrencyCode == " + PriceCurrencyCode
										 + ", Description == " + Description+ ", OriginalPrice == " + OriginalPrice+ ", Title == " + Title + ", Type == " + Type);
								
								JSONObject suk_tem = new JSONObject();
								suk_tem.put("productId", sku);
								suk_tem.put("price", price);
								suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
								suk_tem.put("title", Title);
								suk_tem.put("type", Type);
								//Google提供 --- 上传服务器
								suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
								suk_tem.put("description", Description);
								mSkuDetails = suk_tem.toString();
								
								googlePurchase(skuDetails);
								return;
							}
						} catch (Exception e) {
							
						}
					}
				} 
				else 
				{
					Logs.i("msg","Brasaria_Google_Charging, querySkuDetailsAsync onSkuDetailsResponse other error code...");
					// A failed or empty query is logged remotely with the order ID and reported as
					// -4.
					SendDebugLogs("Brasaria_Google_Charging querySkuDetailsAndPay is error, ResponseCode == " + billingResult.getResponseCode() +", brasaria_order == " + Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());

					Brasaria_Statics.PaymentFail(-4);
				}
			}
		});
				
	}

	private void googlePurchase(SkuDetails skuDetails) {
		// Saves the SKU, order ID and role ID before launching the flow, so that
		// queryGooglePurchases can later map a Play purchase back to this order through querySsid
		// by SKU and role. launchBillingFlow returns at once, and the outcome arrives in
		// onPurchasesUpdated. Any exception deletes the saved record and reports -4.
		try{
			Brasaria_GooglePurchase_QueryResult queryResult = new Brasaria_GooglePurchase_QueryResult();
			queryResult.setGoodid(SKU);
			queryResult.setssid(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
			queryResult.setRoleid(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
			Brasaria_GooglePurchase_QueryResult.save(Brasaria_Entry_Model.mActivity, queryResult);
			
			SendDebugLogs("Brasaria_Google_Charging start googlePurchase, brasaria_order == " + Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());

			
			BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
					.build();

			BillingResult responseCode = billingClient.launchBillingFlow(Brasaria_Entry_Model.mActivity, flowParams);
			
			Logs.i("msg","Brasaria_Google_Charging, launchBillingFlow BillingResult responseCode == " + responseCode.getResponseCode());
		}catch (Exception e) {
			Logs.e("msg","Brasaria_Google_Charging, googlePurchase is error, e == " + e);
			
			SendDebugLogs("Brasaria_Google_Charging start googlePurchase is error, e == " + e +  ", brasaria_order == " + Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
			
			Brasaria_GooglePurchase_QueryResult.delete(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
			Brasaria_Statics.PaymentFail(-4);
		}
	}
	
	  	
	//处理购买
	private void handlePurchase(String ssid ,Purchase purchase, int skuType , String flag) {
		// Every purchase passes through here. Flag 1 marks a live payment and is the only case
		// that reports failures to the game; flag 0 comes from recovery or code redemption and
		// fails silently. Only PURCHASED purchases with a valid signature are delivered. PENDING
		// ones trigger message 10003 for live payments, and any other state fails.
		if(purchase==null)
		{
			Logs.i("msg", "Brasaria_Google_Charging handlePurchase purchase is null...");
			SendDebugLogs("Brasaria_Google_Charging handlePurchase purchase is null..., brasaria_order == " + ssid);

			if(flag.equals("1"))
			{
				Brasaria_Statics.PaymentFail(-4);
			}
		}
		else
		{				
		Logs.i("msg", "Brasaria_Google_Charging handlePurchase ssid =" + ssid +", purchase =" + purchase.toString()+", flag =" +flag);

		try {
			Logs.i("msg", "Brasaria_Google_Charging  getPurchaseState =" + purchase.getPurchaseState());
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) 
			{
				Logs.i("msg", "Brasaria_Google_Charging  getOriginalJson =" + purchase.getOriginalJson());
				
				SendDebugLogs("Brasaria_Google_Charging, handlePurchase purchase is success, brasaria_order == " + ssid);
				
				// The signature covers the original JSON exactly as Play returned it, so both
				// strings are passed without change.
				if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) 
				{
					// Consumable branch. An empty ssid combined with one of the four special SKUs
					// sends the purchase to that code's verify service. The checks run in the
					// order pre-registration, gift card, points, EAP; anything else goes to
					// server_check.
					if(skuType == 0)
					{
						/** 消耗型商品 */
						//预注册码和各类兑换码不走自己服务端支付
						if (Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mPreRegistrationId) &&  mPreRegistrationId.equals(purchase.getSku())) {
							
							if (packageCodeList != null && packageCodeList.size() > 0) {
								// The purchase leaves its holding list, so a later consume call
								// does not find it again.
								packageCodeList.remove(purchase);
							}
							
							//验证预注册码到Google服务器
							verifyGooglePreRegistrationCode(purchase);
						}
						else if(Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mGooglePromotionId) && mGooglePromotionId.equals(purchase.getSku()))
						{
							if (giftCardCodeList != null && giftCardCodeList.size() > 0) {
								giftCardCodeList.remove(purchase);
							}
							
							//验证礼品卡到Google服务器
							verifyGooglePromotionCode(purchase);
						}
						else if(Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mGooglePointsId) && mGooglePointsId.equals(purchase.getSku()))
						{
							if (pointsCodeList != null && pointsCodeList.size() > 0) {
								pointsCodeList.remove(purchase);
							}
							
							//验证充值码到Google服务器
							verifyGooglePointsCode(purchase);
						}
						else if(Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mGoogleEapId) && mGoogleEapId.equals(purchase.getSku()))
						{
							if (eapCodeList != null && eapCodeList.size() > 0) {
								eapCodeList.remove(purchase);
							}
							
							//验证EapId到Google服务器
							verifyGoogleEapCode(purchase);
						}
						else
						{
							//发货
							server_check(ssid ,purchase, 0 , flag);
						}
						
						// Consumption is requested right after the delivery or verify request
						// starts, without waiting for its answer. Only a failed consume is
						// reported to the game, and only for flag 1.
						ConsumeParams mConsumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
						billingClient.consumeAsync(mConsumeParams, new ConsumeResponseListener() 
						{
							@Override
							public void onConsumeResponse(BillingResult paramBillingResult,String purchaseToken) 
							{
								if (paramBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
								{
									SendDebugLogs("Brasaria_Google_Charging, handlePurchase onConsumeResponse success, brasaria_order == " + ssid);
								}
								else
								{
									SendDebugLogs("Brasaria_Google_Charging, handlePurchase onConsumeResponse fail ResponseCode == " + paramBillingResult.getResponseCode() +", brasaria_order == " + ssid);

									
									if(flag.equals("1"))
									{
										Brasaria_Statics.PaymentFail(-4);
									}
								}
							}
						});
					}
					else
					{
						//发货
						server_check(ssid ,purchase, 1 , flag);

						/** 非消耗型商品 */
						if (!purchase.isAcknowledged()) 
						{
							 // The acknowledge result is logged; a failure reports -4 for flag 1
							 // only.
							 AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder() .setPurchaseToken(purchase.getPurchaseToken()) .build();
							 billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() 
							 {
								@Override
								public void onAcknowledgePurchaseResponse(BillingResult paramBillingResult){
									
									SendDebugLogs("Brasaria_Google_Charging, handlePurchase onAcknowledgePurchaseResponse ResponseCode == " + paramBillingResult.getResponseCode() +", brasaria_order == " + ssid);

									
									if (paramBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
									{
										SendDebugLogs("Brasaria_Google_Charging, handlePurchase onAcknowledge PurchaseResponse success, brasaria_order == " + ssid);
									}
									else
									{
										SendDebugLogs("Brasaria_Google_Charging, handlePurchase onAcknowledge PurchaseResponse failResponseCode == " + paramBillingResult.getResponseCode() +", brasaria_order == " + ssid);
										if(flag.equals("1"))
										{
											Brasaria_Statics.PaymentFail(-4);
										}
									}
								}
							 });
						} 
						else 
						{
							// An already acknowledged subscription has still been passed to
							// server_check above, but a live payment is reported to the game as
							// failed with -4.
							Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is isAcknowledged...");
							
							SendDebugLogs("Brasaria_Google_Charging handlePurchase getPurchaseState is isAcknowledged, brasaria_order == " + ssid);

							if(flag.equals("1"))
							{
								Brasaria_Statics.PaymentFail(-4);
							}
							
						}
					}
					
				} 
				else
				{
					// A purchase with an invalid signature is neither delivered nor consumed.
					Logs.i("msg", "Brasaria_Google_Charging, handlePurchase verifyValidSignature is fail...");
					
					SendDebugLogs("Brasaria_Google_Charging, handlePurchase verifyValidSignature is fail, brasaria_order == " + ssid);

					if(flag.equals("1"))
					{
						Brasaria_Statics.PaymentFail(-4);
					}
					
				}
			} 
			else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) 
			{
				// PENDING purchases are neither delivered nor consumed here. For a live payment,
				// message 10003 shows a toast and reports the order as placed through
				// PaymentOrderSuccess.
				Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is PENDING...");
				
				SendDebugLogs("Brasaria_Google_Charging handlePurchase getPurchaseState is PENDING, brasaria_order == " + ssid);

				if(flag.equals("1"))
				{
					// Tell the user that the pending purchase has started.
					mHandler.sendEmptyMessage(10003);
				}
			} 
			else 
			{
				Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is not PURCHASED...");
				
				SendDebugLogs("Brasaria_Google_Charging handlePurchase getPurchaseState is not PURCHASED, brasaria_order == " + ssid);

				if(flag.equals("1"))
				{
					Brasaria_Statics.PaymentFail(-4);
				}
			}
		} 
		catch (Exception e) 
		{
			Logs.e("msg", "Brasaria_Google_Charging, handlePurchase is error, e == " + e);
			
			SendDebugLogs("Brasaria_Google_Charging, handlePurchase is error, e == " + e + ", brasaria_order == " + ssid);

			if(flag.equals("1"))
			{
				Brasaria_Statics.PaymentFail(-4);
			}
		}
		}
	}

	private boolean verifyValidSignature(final String signedData,String signature) 
	{
		boolean bl=false;
		try {
			bl=new Security().verifyPurchase(base64EncodedPublicKey,signedData, signature);
		} catch (IOException e) {
			Logs.e("msg", "Brasaria_Google_Charging, verifyValidSignature is error, e == " + e);

		}
		return bl;
	}
	
	/**
	 * 查询（补单用）
	 */
	public void QueryPurchase() 
	{
		// Requires a ready client and otherwise returns silently. Both product types are queried
		// one after the other on a new thread, in-app first, and exceptions are swallowed.
		if (billingClient == null || !billingClient.isReady()) 
		{
			return;
		}
		
		Thread QueryThead = new Thread(new Runnable() 
		{	
            @Override
            public void run() 
            {
            	try {
            		queryGooglePurchases(0);
            		queryGooglePurchases(1);
				} catch (Exception e) {
					
				}
            }
        });
		
		QueryThead.start();
	}
	
	private void queryGooglePurchases(int skuType) {
		// Calls the library's queryPurchases for INAPP (0) or SUBS (1).
		String PurchasesType = BillingClient.SkuType.INAPP;
		if(skuType == 1)
		{
			PurchasesType = BillingClient.SkuType.SUBS;
		}
		//查询
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(PurchasesType);

		if(purchasesResult != null)
		{
			BillingResult mBillingResult = purchasesResult.getBillingResult();
			int ResponseCode = mBillingResult.getResponseCode();
			
			Logs.i("msg","Brasaria_Google_Charging QueryPurchase, skuType = " + skuType + ",ResponseCode == " + ResponseCode);

			List<Purchase> purchases = purchasesResult.getPurchasesList();
			// The special-code lists are emptied at the start of each non-empty pass, so they
			// reflect only purchases owned now. QueryPurchase runs the INAPP pass before the SUBS
			// pass, so a SUBS pass with any purchases also empties what the INAPP pass collected;
			// a pass with no purchases leaves the lists unchanged.
			if(purchases!=null && purchases.size() > 0)
			{
				//礼品码的数据
				promotionCodeList.clear();
				giftCardCodeList.clear();
				giftCardPropId.clear();
				pointsCodeList.clear();
				pointsPropId.clear();
				eapCodeList.clear();
				eapPropId.clear();
				
				for (Purchase purchase : purchases) 
				{
					Logs.i("msg", "---------------------");
					Logs.i("msg", "Brasaria_Google_Charging QueryPurchase, purchase == " + purchase);
					// The role ID stays empty when there is no game info. querySsid looks up the
					// order that googlePurchase saved for this SKU and role.
					String roleid = "";
					if(Brasaria_Entry_Model.getInstance().mGameInfo!=null)
					{
						roleid =  Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
					}
					String ssid = Brasaria_GooglePurchase_QueryResult.querySsid(Brasaria_Entry_Model.mActivity, purchase.getSku() ,roleid);
					Logs.i("msg", "brasaria ssid =" + ssid);
					// Purchases that have a Google order ID are handled below; those without one
					// are collected in promotionCodeList.
					if (!Brasaria_Statics.IsNull(purchase.getOrderId()))
					{
						// A stored ssid means the order came from googlePurchase. It is handled
						// like a normal payment with flag 0, so no failure is reported to the
						// game.
						if (!Brasaria_Statics.IsNull(ssid)) 
						{
							querySkuDetailsAndHandlePurchase(purchase.getSku() ,ssid, purchase, skuType , "0");
						}
						else
						{
							//判断是否是礼品卡
							int giftCardPropIdLen = giftCardPropId.size();
							int pointsPropIdLen = pointsPropId.size();
							int eapPropIdLen = eapPropId.size();
							if ((giftCardPropIdLen > 0) || (pointsPropIdLen > 0) || (eapPropIdLen > 0)) 
							{
								for(int i = 0 ; i < giftCardPropIdLen ; i++)
								{
							    	if(purchase.getSku().equals(giftCardPropId.get(i)))
							    	{
							    		giftCardCodeList.add(purchase);
							    		break;
							    	}
								}
								
								for(int i = 0 ; i < pointsPropIdLen ; i++)
								{
									if(purchase.getSku().equals(pointsPropId.get(i)))
									{
										pointsCodeList.add(purchase);
										break;
									}
								}
								
								for(int i = 0 ; i < eapPropIdLen ; i++)
								{
									if(purchase.getSku().equals(eapPropId.get(i)))
									{
										eapCodeList.add(purchase);
										break;
									}
								}
								
								if(pointsCodeList.size() == 0 && giftCardCodeList.size() == 0 && eapCodeList.size() == 0)
								{
									//不是礼品卡,那就当作正常的ssid发起请求
									querySkuDetailsAndHandlePurchase(purchase.getSku() ,ssid, purchase, skuType , "0");
								}
								
							} 
							else 
							{
								//判断是否是礼品卡
								Brasaria_Google_PromotionId_Net mPromotionId_Net = new Brasaria_Google_PromotionId_Net(Brasaria_Entry_Model.mActivity);
								// When no code IDs are cached, the promotion-ID service is asked
								// for them. Its answer arrives asynchronously, fills the three ID
								// lists by productType 10006, 10007 and 10008, and then sorts this
								// purchase. A status other than 1 or a missing data array makes
								// the purchase be treated as a normal order.
								mPromotionId_Net.start_getPromotionId(new Brasaria_Google_PromotionId_Net.GetPromotionIdInfo_Listener() 
								{
									@Override
									public void start() 
									{
										
									}

									@Override
									public void GetIdInfo_Res(int status,int code, JSONObject res) 
									{
										try {
											Logs.i("msg","google getGoogleGiftCardPropId status =" + status + ", code="
													+code+", res="+ res.toString());
											if (status == 1) 
											{
												JSONArray dataArray = res.optJSONArray("data");
												if (dataArray != null) 
												{
													int dataArrayLen = dataArray.length();
													for(int i = 0 ; i < dataArrayLen ; i++)
													{
														JSONObject promoIdInfo = dataArray.getJSONObject(i);
														String productType = promoIdInfo.getString("productType");
														//礼品卡的productType
														if(productType.equals("10006"))
														{
															String gamePropId = promoIdInfo.getString("gamePropId");
															giftCardPropId.add(gamePropId);
														}
														//充值码的productType
														if(productType.equals("10007"))
														{
															String gamePropId = promoIdInfo.getString("gamePropId");
															pointsPropId.add(gamePropId);
														}
														//EapId的productType
														if(productType.equals("10008"))
														{
															String gamePropId = promoIdInfo.getString("gamePropId");
															eapPropId.add(gamePropId);
														}
													}
													
													// Each loop stops at the first matching ID, so a
													// purchase is added to a list at most once per
													// answer.
													for(int i = 0 ; i < giftCardPropId.size() ; i++)
													{
												    	if(purchase.getSku().equals(giftCardPropId.get(i)))
												    	{
												    		giftCardCodeList.add(purchase);
												    		break;
												    	}
													}
													Logs.i("msg","google giftCardCodeList size ="
															+ giftCardCodeList.size());
													
													for(int i = 0 ; i < pointsPropId.size() ; i++)
													{
														if(purchase.getSku().equals(pointsPropId.get(i)))
														{
															pointsCodeList.add(purchase);
															break;
														}
													}
													Logs.i("msg","google pointsCodeList size ="
															+ pointsCodeList.size());
													
													for(int i = 0 ; i < eapPropId.size() ; i++)
													{
														if(purchase.getSku().equals(eapPropId.get(i)))
														{
															eapCodeList.add(purchase);
															break;
														}
													}
													Logs.i("msg","google eapCodeList size ="
															+ eapCodeList.size());
													
													// The test covers the whole lists, not only this
													// purchase, as in the cached branch above.
													if(giftCardCodeList.size() == 0 && pointsCodeList.size() == 0 && eapCodeList.size() == 0)
													{
														querySkuDetailsAndHandlePurchase(purchase.getSku() ,ssid, purchase, skuType , "0");
													}
												} 
												else 
												{
													querySkuDetailsAndHandlePurchase(purchase.getSku() ,ssid, purchase, skuType , "0");
												}
											} 
											else 
											{
												querySkuDetailsAndHandlePurchase(purchase.getSku() ,ssid, purchase, skuType , "0");
											}
										} 
										catch (Exception e) 
										{
											
										}
									}
								});
							}
						}
						
						// Logged for every purchase that has an order ID, even when its handling
						// is still waiting for a network answer.
						SendDebugLogs("Brasaria_Google_Charging, QueryPurchase, ssid == " + ssid + ", purchase =" + purchase);
					} 
					else 
					{
						//礼品码
						promotionCodeList.add(purchase);
					}
					
					Logs.i("msg", "---------------------");
				}
			}
		}
	}
	
	private void querySkuDetailsAndHandlePurchase(String Sku , String ssid , Purchase purchase, int skuType , String flag) {
		// Fetches details for one SKU so that mSkuDetails carries local price data into
		// server_check, then calls handlePurchase with the given flag. If the query fails or no
		// entry matches, handlePurchase is not called for this purchase, and nothing is reported.
		List<String> skuList = new ArrayList<String>();
		skuList.add(Sku);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		String skutype = BillingClient.SkuType.INAPP;
		if(skuType == 1)
		{
			skutype = BillingClient.SkuType.SUBS;
		}
		params.setSkusList(skuList).setType(skutype);
		mSkuDetails = "";
		billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() 
		{
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) 
			{
				Logs.i("msg","querySkuDetailsAndHandlePurchase onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) 
				{
					for (SkuDetails skuDetails : skuDetailsList) 
					{
						try {
							String sku = skuDetails.getSku();
							//若SKU相匹配，处理购买
							if (Sku.equals(sku)) 
							{
								String price = skuDetails.getPrice();
								String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
								String Description = skuDetails.getDescription();
								String OriginalPrice = skuDetails.getOriginalPrice();
								String Title = skuDetails.getTitle();
								String Type = skuDetails.getType();
								
								Logs.i("msg","querySkuDetailsAndHandlePurchase getSkuDetails, sku == " + sku + ", price == " + price + ", PriceCurrencyCode == " + PriceCurrencyCode
										 + ", Description == " + Description+ ", OriginalPrice == " + OriginalPrice+ ", Title == " + Title + ", Type == " + Type);
								
								JSONObject suk_tem = new JSONObject();
								suk_tem.put("productId", sku);
								suk_tem.put("price", price);
								suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
								suk_tem.put("title", Title);
								suk_tem.put("type", Type);
								//Google提供 --- 上传服务器
								suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
								suk_tem.put("description", Description);
								mSkuDetails = suk_tem.toString();
								
								handlePurchase(ssid ,purchase, skuType , flag);
								return;
							}
						}catch (Exception e) {
							
						}
					}
				}
			}
		});
	}
	
	/**
	 * 更新数据表
	 */
	private void server_check(String ssid ,final Purchase purchase,final int SkuType, final String flag)
	{
		// Delivers a verified purchase to the billing server and requires a non-empty ssid; an
		// empty one ends here, with -4 only for flag 1. The pending-order record is deleted, a
		// SaveResult copy of the request is stored so net_run can resend it, and the request is
		// DES-encrypted and sent on a new thread whose answer goes to Result.
		Logs.i("msg", "google server_check ssid =" + ssid + ", skuType =" + SkuType +", flag ="+ flag);

		SendDebugLogs("Brasaria_Google_Charging, server_check start, brasaria_order == " +ssid);

		//检查ssid是否为空
		if (Brasaria_Statics.IsNull(ssid)) 
		{
			if(flag.equals("1"))
			{
				Brasaria_Statics.PaymentFail(-4);
			}
			return;
		}
		
		Brasaria_GooglePurchase_QueryResult.delete(Brasaria_Entry_Model.mActivity, ssid);
		
		// Sign is the MD5 of ssid, Google order ID, purchase state, SKU and the literal null,
		// joined by |. Example: ssid A1, order GPA.1, state 1 and SKU gem give the input
		// A1|GPA.1|1|gem|null.
		final String Sign = DK_CreateMD5.Create_MD5(ssid + "|" + purchase.getOrderId() + "|"
				+ purchase.getPurchaseState() + "|" + purchase.getSku()
				+ "|null");
		//存储订单信息
		final Brasaria_Google_SaveResult SaveResult = new Brasaria_Google_SaveResult();
		SaveResult.setGoodid(purchase.getSku());
		SaveResult.setOther_ssid(purchase.getOrderId());
		SaveResult.setPurchase_Info(purchase.getOriginalJson());
		SaveResult.setPurchase_sign(purchase.getSignature());
		SaveResult.setResult(Integer.toString(purchase.getPurchaseState()));
		SaveResult.setSign(Sign);
		SaveResult.setssid(ssid);
		SaveResult.setSynok_url("0000");
		SaveResult.setSkuType(Integer.toString(SkuType));
		SaveResult.setPrice("");
		
		if (SaveResult != null) {
			Brasaria_Google_SaveResult.save(Brasaria_Entry_Model.mActivity,SaveResult);
		}

		// 上传订单信息到服务器
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance()
				.netInitData.getBilling_Url())) 
		{
			// Without a billing URL nothing is sent and the saved record stays for net_run. -4 is
			// reported here whatever the flag.
			Brasaria_Statics.PaymentFail(-4);
			return;
		} 
		else 
		{
			if(SkuType == 1)
			{
				SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData
						.getBilling_Url() + SubApp_Url;

			}
			else
			{
				SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData
						.getBilling_Url() + App_Url;
			}
			
			// Resending pauses while this request is in flight. Only handler messages 10000 and
			// 10001 resume it, and Result sends those for flag 1 only.
			mRunnable_paydata.pause();// 暂停补发
			// 封装数据
			JSONObject data = new JSONObject();
			try {
				data.put("ssid", ssid);
				data.put("result", purchase.getPurchaseState());
				data.put("other_ssid", purchase.getOrderId());
				data.put("goodid", purchase.getSku());
				data.put("sign", Sign);
				data.put("purchase_Info", purchase.getOriginalJson());
				data.put("purchase_sign", purchase.getSignature());
				data.put("price", "");
				
				// Local price data is attached only when a detail query stored some, and it is
				// emptied so the next delivery does not reuse it.
				if(!Brasaria_Statics.IsNull(mSkuDetails))
				{
					JSONObject suk_tem = new JSONObject(mSkuDetails);
					data.put("localCurrencyCode", suk_tem.getString("priceCurrencyCode"));
					data.put("localPrice", suk_tem.getString("price"));
					mSkuDetails = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logs.i("msg", "Brasaria_Google_Charging server_check, reqdata == " + data.toString());
			// The body is kept in the reqdata field, and the thread below reads it when it runs.
			reqdata = DK_CreateSecret.EncryptByDESFromStringKey(data.toString(),Brasaria_Statics.SecretKey);
			new Thread(new Runnable() {
				public void run() {
					// The Google order ID and this order's ssid travel with the answer, so Result
					// can delete the saved record by ssid.
					String result = GetData(SYNOK_URL,
							"jsonStr=" + reqdata + "&dk="
									+ Brasaria_Statics.SecretDK, flag ,
							purchase.getOrderId(), ssid);
					Result(result);
				}
			}).start();
		}
	}
	
	/**
	 * 在googleplay 点击支付
	 */
	public boolean Pay(JSONObject data, Brasaria_GW_ShowDialog show) 
	{
		// Called from the payment dialog. It closes the dialog, sets SKU and mSkuType from the
		// JSON and starts Pay. A productType of 10005 selects a subscription, while any other
		// value or a missing field selects an in-app product. A missing google_product_id reports
		// -4.
		try {
			if (show != null) {
				show.closeDialog();
			}
			SKU = data.getString("google_product_id");
			mSkuType = 0;
			if(data.has("productType"))
			{
				//productType为“10005”时为订阅商品
				String productType = data.getString("productType");
				if(productType.equals("10005"))
				{
					mSkuType = 1;
				}
				else
				{
					mSkuType = 0;
				}
			}
			else
			{
				mSkuType = 0;
			}
			Logs.i("msg","google pay mSkuType =" + mSkuType);
			Pay();
		} catch (Exception e) {
			Brasaria_Statics.PaymentFail(-4);
		}
		return true;
	}
	
	public boolean Login() 
	{
		return false;
	}

	public void Destroyed() {
		// The client is released only when it is ready; a client that never connected is kept.
		// Stopping the resend loop also clears the static runnable reference.
		if (billingClient != null && billingClient.isReady()) 
		{
			billingClient.endConnection();
			billingClient = null;
		}
		
		if(mRunnable_paydata!=null)
		{
			mRunnable_paydata.stop();
			mRunnable_paydata = null;
		}
	}

	public boolean Exit() {
		return false;
	}

	public void onStart() {

	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onStop() {

	}

	public void onRestart() {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public void SwitchAccount() {

	}

	public void Goto_UserCenter() {

	}

	public void logout() {

	}

	public boolean Analysis_ChargrInfo(JSONObject data) 
	{	
		// Parses the SKU the same way as Pay(JSONObject, …) without starting a payment. Returns
		// false when google_product_id is missing or not readable as a string.
		boolean mlb = false;
		// google_product_id对应谷歌在开发者管理站上设置的商品id
		Logs.i("msg", "Analysis_ChargrInfo, data == " + data.toString());
		try {
			SKU = data.getString("google_product_id");
			mSkuType = 0;
			if(data.has("productType"))
			{
				//productType为“10005”时为订阅商品
				String productType = data.getString("productType");
				if(productType.equals("10005"))
				{
					mSkuType = 1;
				}
				else
				{
					mSkuType = 0;
				}
			}
			else
			{
				mSkuType = 0;
			}
			Logs.i("msg","google pay mSkuType =" + mSkuType);
			mlb = true;

		} catch (JSONException e) {
			e.printStackTrace();
			mlb = false;
		}
		return mlb;
	}

	public String Channel_Spreads(String... data)
	{
		// Dispatches host commands by data[0] and always returns null; results go back through
		// mSpreadsCallBack. For the two SKU detail commands, the whole array, including the
		// command name, becomes the SKU list. Commands that read data[1] onward need enough
		// entries, and ConsumeGooglePreRegistrationCode reads seven.
		if(data[0].equals("SkuDetails"))
		{
			ExecuteSkuDetails(0,data);
		}
		else if(data[0].equals("SubsSkuDetails"))
		{
			ExecuteSkuDetails(1,data);
		}
		else if(data[0].equals("DownloadObb"))
		{
			//不处理...
		}
		else if(data[0].equals("QueryInventoryPurchase"))
		{
			// Recovery runs here only when GameRoleLoginType is 2.
			if(Brasaria_Statics.GameRoleLoginType == 2)
			{
				//执行补单
				QueryPurchase();
			}
		}
		else if(data[0].equals("CheckGooglePreRegistrationCode"))
		{
			//检查预注册码（礼品码）
			checkGooglePreRegistrationCode(data[1]);
		}
		else if(data[0].equals("ConsumeGooglePreRegistrationCode"))
		{
			//消耗预注册码（礼品码）
			consumeGooglePreRegistrationCode(data[1], data[2], data[3], data[4], data[5], data[6]);
		}
		else if(data[0].equals("CheckGooglePromotionCode"))
		{
			//检查礼品卡
			checkGooglePromotionCode(data[1]);
		}
		else if(data[0].equals("CheckGooglePointsCode"))
		{
			//检查充值码
			checkGooglePointsCode(data[1],data[2]);
		}
		else if(data[0].equals("CheckGoogleEapCode"))
		{
			//检查eapId
			checkGoogleEapCode(data[1],data[2]);
		}
		return null;
	}
	
	public void  onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data)
	{
		// Only logs when the intent is missing; purchase results come through the billing client's
		// own listener.
		if(data == null || Brasaria_Statics.IsNull(data.toString()))
		{
			Logs.i("msg","Brasaria_Google_Charging onActivityResultBrasariaPay null");
		}
	}
	
	private void checkGooglePromotionCode(String deliverUrl)
	{
		// Stores the deliver URL, takes the SKU of the first cached gift-card purchase and posts
		// the redeem dialog (10005). With no cached gift card nothing is shown and the game gets
		// no reply, so queryGooglePurchases must have filled the list before this call.
		try {
			Logs.i("info","googleplay checkGooglePromotionCode giftCardCodeList =" + giftCardCodeList.toString());
			mPromotionDeliverUrl = deliverUrl;
			if (giftCardCodeList != null && giftCardCodeList.size() > 0) {
				mGooglePromotionId = giftCardCodeList.get(0).getSku();
				mHandler.sendEmptyMessage(10005);
			}
		} 
		catch (Exception e) 
		{
			Logs.i("info","googleplay checkGooglePromotionCode e =" + e);
		}
	}
	
	private void checkGooglePointsCode(String deliverUrl, String extendParams)
	{
		// Works like checkGooglePromotionCode for points purchases. It also keeps extendParams for
		// verifyGooglePointsCode and posts dialog 10008, which is built with an empty cancel
		// label.
		try {
			Logs.i("info","googleplay checkGooglePointsCode pointsCodeList =" + pointsCodeList.toString());
			mPointsCodeDeliverUrl = deliverUrl;
			mPointsExtendParams = extendParams;
			if (pointsCodeList != null && pointsCodeList.size() > 0) {
				mGooglePointsId = pointsCodeList.get(0).getSku();
				mHandler.sendEmptyMessage(10008);
			}
		} 
		catch (Exception e) 
		{
			Logs.i("info","googleplay checkGooglePointsCode e =" + e);
		}
	}
	
	private void checkGoogleEapCode(String deliverUrl, String extendParams)
	{
		// Works like checkGooglePointsCode for EAP purchases and posts dialog 10009.
		try {
			Logs.i("info","googleplay checkGoogleEapCode eapCodeList =" + eapCodeList.toString());
			mEapCodeDeliverUrl = deliverUrl;
			mEapExtendParams = extendParams;
			if (eapCodeList != null && eapCodeList.size() > 0) {
				mGoogleEapId = eapCodeList.get(0).getSku();
				mHandler.sendEmptyMessage(10009);
			}
		} 
		catch (Exception e) 
		{
			Logs.i("info","googleplay checkGoogleEapCode e =" + e);
		}
	}
	
	/**
	 * Handles payment outcomes and dialogs on the looper of the thread that built this object.
	 * Billing callbacks and network threads post to it instead of touching the UI directly.
	 */
	private Handler mHandler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			Logs.i("msg","google pay handler msg =" + msg.what);

			switch (msg.what) 
			{
			// Success and server failure resume the resend loop that server_check paused.
			case 10000:
				// 支付成功，恢复补发
				mRunnable_paydata.resume();
				Brasaria_Statics.PaymentSuccess();
				break;

			case 10001:
				mRunnable_paydata.resume();
				Brasaria_Statics.PaymentFail(102);
				break;
				
			case 10002:
				Brasaria_Toast
				.makeText(
				Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId
						.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_pay_fail")
						+ ":" + "[7]", Toast.LENGTH_SHORT);
				
				Brasaria_Statics.PaymentFail(102);
				break;
				
			// A pending purchase is reported to the game as an order placed, not as a success.
			case 10003:
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_string_pay_pending"),Toast.LENGTH_SHORT);
				
				Brasaria_Statics.PaymentOrderSuccess();
				break;
				
			// Posted when the server answers OK with resultCode 22102, for any flag. It reports
			// 102 and does not resume the resend loop, although Result deletes the saved record.
			case 10004:
				//提示框
				String Resubscribing_msg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_Resubscribing_msg");
				Brasaria_US_ReminderBox mDialog = new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"),"", Resubscribing_msg, new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() 
				{
					@Override
					public void onClickConfirm() {
					}

					@Override
					public void onClickCancel() {
					}
				});
				mDialog.show();
				Brasaria_Statics.PaymentFail(102);
				break;
				
			// Redeem prompt for gift cards; only the confirm button leads to
			// consumeGooglePromotionCode and so to verification.
			case 10005:
				String promotionmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotioncode_msg");
				Brasaria_US_ReminderBox mPromotionDialog = new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, false,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotion_btn_exchange_string"),
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_cancel"), promotionmsg, new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() 
						{
							@Override
							public void onClickConfirm() {
								consumeGooglePromotionCode();
							}

							@Override
							public void onClickCancel() {
							}
						});
				
				mPromotionDialog.show();
				break;
				
			// Result dialogs for gift-card verification, posted by verifyGooglePromotionCode.
			case 10006:
				String promosuccessmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotioncode_success_msg");
				Brasaria_US_ReminderBox mPromoSuccessDialog = new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"),"", promosuccessmsg, new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() 
				{
					@Override
					public void onClickConfirm() {
					}

					@Override
					public void onClickCancel() {
					}
				});
				
				mPromoSuccessDialog.show();
				break;
				
			case 10007:
				String promofailmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotioncode_fail_msg");
				Brasaria_US_ReminderBox mPromoFailDialog = new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"),"", promofailmsg, new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() 
				{
					@Override
					public void onClickConfirm() {
					}

					@Override
					public void onClickCancel() {
					}
				});
				
				mPromoFailDialog.show();
				break;
				
			// Points prompt; confirm leads to consumeGooglePointsCode, which verifies and consumes
			// the points purchase.
			case 10008:
				String pointsmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_pointscode_msg");
				Brasaria_US_ReminderBox mPointsDialog = new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"),"",
						pointsmsg, new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() 
						{
							@Override
							public void onClickConfirm() {
								consumeGooglePointsCode();
							}
		
							@Override
							public void onClickCancel() {
							}
				});
				
				mPointsDialog.show();
				break;
				
			case 10009:
				String eapmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_eapcode_msg");
				Brasaria_US_ReminderBox mEapDialog = new Brasaria_US_ReminderBox(Brasaria_Entry_Model.mActivity, true,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"),"", eapmsg, new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() 
				{
					@Override
					public void onClickConfirm() {
						consumeGoogleEapCode();
					}

					@Override
					public void onClickCancel() {
					}
				});
				mEapDialog.show();
				break;
			}
		}
	};

	private void ExecuteSkuDetails(final int skutype,final String... params) {
		// Runs the query on a new thread with its own Looper. Looper.loop() keeps that thread
		// running after the query, because nothing here quits the loop.
		new Thread() {
			public void run() {
				Looper.prepare();
				getSkuDetails(skutype,params);
				Looper.loop();
			}
		}.start();
	}
	
	//查询商品信息
	private void getSkuDetails(int skutype,final String... skuid) {
		// arg1 records the product type for iapHandler and arg2 the outcome. The Message is
		// created once and sent once, on whichever path finishes. sku_list is a shared field that
		// is replaced at the start of each call and filled by the callback.
		List<String> skuList = new ArrayList<String>();
		Message msg = new Message();
		if (skutype == 0) {
			msg.arg1 = 0;
		} else {
			msg.arg1 = 1;
		}
	
		sku_list = null;
		sku_list = new JSONArray();
		for (String sku : skuid) {
			skuList.add(sku);
		}
		
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		String skutypeforpurchase = BillingClient.SkuType.INAPP;
		if(skutype == 1)
		{
			skutypeforpurchase = BillingClient.SkuType.SUBS;
		}
		params.setSkusList(skuList).setType(skutypeforpurchase);
		
		// Without a client, the failure is reported at once.
		if (billingClient == null) {
			msg.arg2 = 1;
			iapHandler.sendMessage(msg);
		} else {
			billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() 
			{
				//查询产品结果
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) 
				{
					try 
					{
						Logs.i("msg","getSkuDetails onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
						
						// Every returned product is added, not only the requested ones. An
						// exception in any entry reports the whole request as failed.
						if (billingResult != null
								&& billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) 
						{
							for(SkuDetails skuDetails :skuDetailsList)
							{
								JSONObject suk_tem = new JSONObject();
								suk_tem.put("productId", skuDetails.getSku());
								suk_tem.put("price", skuDetails.getPrice());
								suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
								suk_tem.put("title", skuDetails.getTitle());
								suk_tem.put("type", skuDetails.getType());
								//Google提供 --- 上传服务器
								suk_tem.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
								suk_tem.put("description", skuDetails.getDescription());
								sku_list.put(suk_tem);
							}

							msg.arg2 = 0;
							iapHandler.sendMessage(msg);

						} else {
							Logs.i("info","getSkuDetails responseList = null ");
							msg.arg2 = 1;
							iapHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Logs.i("msg","google getSkuDetails e =" + e);
						msg.arg2 = 1;
						iapHandler.sendMessage(msg);
					}
				}			
			});
		}
	}
	
	
	
	  private String GetData(String url, String data, String flag , String ssid , String brasaria_ssid) 
	{
			// Sends the encrypted body with Brasaria_Go_Http and wraps the answer with what Result
			// needs: flag, Google order ID as ssid, this order as brasaria_ssid, and the response
			// parsed as JSON. When the request fails, res is an empty string, so Result's
			// getJSONObject throws and data stays null. A body that is not JSON makes the res put
			// fail and leaves res out.
			JSONObject mapres = new JSONObject();	
			String res = null;
			try {
				Brasaria_Go_Http go_http = new Brasaria_Go_Http(
						Brasaria_Entry_Model.mActivity);
				
				res= go_http.Get_HttpString(url,
						data, false, true, Brasaria_Statics.getHeader() ,0);
			} catch (Exception e) {
				Logs.e("msg", "Brasaria_Google_Charging, GetData is error, e == " + e);
			}
			
			try {
				mapres.put("flag", flag);
				mapres.put("ssid", ssid);
				mapres.put("brasaria_ssid", brasaria_ssid);
				
				mapres.put("res", res == null ? "" : new JSONObject(res));
			} catch (JSONException e) {
				Logs.e("msg", "Brasaria_Google_Charging, GetData create result json is error, e == " + e);

			}
			return mapres.toString();
		}

		private void Result(String json) 
		{
			// Decides the outcome from the server's result field. OK deletes the saved record and
			// reports success for flag 1, except that resultCode 22102 posts message 10004 for any
			// flag. fail deletes the record and reports 102 for flag 1. Any other answer keeps the
			// record, so net_run sends it again. Example: flag 2 with a network error gives data
			// null, so nothing is reported and the record stays.
			Logs.i("msg", "Server Check Result, json == " + json.toString());
			
			SendDebugLogs("Brasaria_Google_Charging, Server Check Result, result json == " + json.toString());

			JSONObject data = null;
			// With these defaults a wrapper that cannot be parsed behaves like a silent failure,
			// because flag 0 reports nothing.
			String flag = "0";
			String brasaria_ssid = null;
			try {
				JSONObject mapres = new JSONObject(json);
				flag = mapres.getString("flag");
				brasaria_ssid = mapres.getString("brasaria_ssid");
				data = mapres.getJSONObject("res");
			} catch (JSONException e1) {
				Logs.e("msg", "Server Check Result, get json params res is error, e1 == " + e1);

			}

			if (data == null) 
			{
				if(flag.equals("1"))
				{
					mHandler.sendEmptyMessage(10001);
				}
			} 
			else 
			{
				String result = null;
				String resultCode = null;
				try {
					result = data.getString("result");
					if(data.has("resultCode"))
					{
						resultCode = data.getString("resultCode");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				/**
				 * 返回结果
				 */
				if (result != null && result.equals("OK")) 
				{
					if (!Brasaria_Statics.IsNull(resultCode) && resultCode.equals("22102")) {
						mHandler.sendEmptyMessage(10004);
					
					}
					else
					{
						if(flag.equals("1"))
						{
							mHandler.sendEmptyMessage(10000);
						}
					}
					
					//支付成功将数据库中的数据删除
					Brasaria_Google_SaveResult.delete(Brasaria_Entry_Model.mActivity, brasaria_ssid);
				} 
				else if (result != null && result.equals("fail")) 
				{
					if(flag.equals("1"))
					{
						mHandler.sendEmptyMessage(10001);
					}
					Brasaria_Google_SaveResult.delete(Brasaria_Entry_Model.mActivity, brasaria_ssid);
				}
				else
				{
					if(flag.equals("1"))
					{
						mHandler.sendEmptyMessage(10001);
					}
				}
			}
		}

		private void SendDebugLogs(final String logs) 
		{
			// Runs on the UI thread, where the sender is created and used. The first call turns on
			// the log switch in netInitData and creates the sender. Logs are sent only when a
			// statistics URL exists.
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					if(mSendDebugLogs==null)
					{
						mSendDebugLogs = new Brasaria_Statistics_SendDebugLogs(Brasaria_Entry_Model.mActivity);
						if (Brasaria_Entry_Model.getInstance().netInitData!=null) 
						{
							Brasaria_Entry_Model.getInstance().netInitData.setLogSwitch("1");
						}
					}
					String url = Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
					if (url != null && mSendDebugLogs!=null) 
					{
						mSendDebugLogs.SendLog("googleplay_newsdk_pay",logs);
					}
				}
			});
		}
	
	/**
	 * Static, so the resend runnable and its thread reference are shared beyond one charging
	 * object. Init replaces the runnable, and Destroyed clears it.
	 */
	private static Runnable_paydata mRunnable_paydata;
	private static Thread mThread;

	/**
	 * Resends stored delivery records in the background. The thread sleeps 180 × 1000 ms = 180000
	 * ms, three minutes, then calls net_run, which does nothing while run is false. pause and
	 * resume only toggle run; stop also drops the thread reference, and start creates a thread
	 * only when that reference is null.
	 */
	class Runnable_paydata implements Runnable {
		@Override
		public void run() {
			Logs.i("msg", "Runnable_paydata run...");

			// The loop has no exit; an InterruptedException is only printed before the next sleep.
			while (true) {
				try {
					Thread.sleep(180 * 1000);
					net_run();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private boolean run = false;

		public void start() {

			Logs.i("msg", "Runnable_paydata start...");
			run = true;
			if (mThread == null) {
				mThread = new Thread(mRunnable_paydata);
				mThread.start();
			}
		}

		public void stop() {
			Logs.i("msg", "Runnable_paydata stop...");
			run = false;
			if (mThread != null) {
				mThread = null;
			}
		}

		public void resume() {

			Logs.i("msg", "Runnable_paydata resume...");
			run = true;
		}
		
		public void pause() {
			Logs.i("msg", "Runnable_paydata pause...");
			run = false;
		}

		/**
		 * Sends one saved record per cycle in the same request format as server_check, with flag
		 * 2. Result therefore never reports to the game for it and deletes the record only on OK
		 * or fail. The URL starts as App_Url and switches to SubApp_Url when the saved SkuType is
		 * 1.
		 */
		private void net_run() {
			Logs.i("msg", "Runnable_paydata net_run...");

			if (run) {
				Logs.i("msg", "Runnable_paydata net_run, url  == " + Brasaria_Entry_Model.getInstance()
						.netInitData.getBilling_Url());

				if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url())) {
					SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData
								.getBilling_Url() + App_Url;

					Brasaria_Google_SaveResult SaveResult = Brasaria_Google_SaveResult
							.getSaveResult(Brasaria_Entry_Model.mActivity);
					if (SaveResult != null) {
						Logs.i("msg",
								"Runnable_paydata net_run, SaveResult  != null");
						
						// Records without an ssid are skipped. Each cycle handles the one record
						// that getSaveResult returns.
						if (!Brasaria_Statics.IsNull(SaveResult.getssid())) {
							JSONObject data = new JSONObject();
							try {
								data.put("ssid", SaveResult.getssid());
								data.put("result", SaveResult.getResult());
								data.put("other_ssid", SaveResult.getOther_ssid());
								data.put("goodid", SaveResult.getGoodid());
								data.put("sign", SaveResult.getSign());
								data.put("purchase_Info", SaveResult.getPurchase_Info());
								data.put("purchase_sign", SaveResult.getPurchase_sign());
								data.put("price", SaveResult.getPrice());
								
								int SkuType = 0;
								String type = SaveResult.getSkuType();
								if(!Brasaria_Statics.IsNull(type))
								{
									// A saved SkuType that is not a number throws
									// NumberFormatException. Neither this catch nor the one in run
									// handles it, so it ends the resend thread.
									SkuType = Integer.parseInt(type);
								}
								Logs.i("msg", "Runnable_paydata net_run, skuType  == " + SkuType);

								if(SkuType == 1)
								{
									SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData
											.getBilling_Url() + SubApp_Url;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Logs.i("msg", "Runnable_paydata net_run, SYNOK_URL  == " + SYNOK_URL);

							Logs.i("msg", "Runnable_paydata net_run, 发起请求 biu biu biu biu biu biu...");
							String Runnable_paydata_Reqdata = DK_CreateSecret.EncryptByDESFromStringKey(data.toString(), Brasaria_Statics.SecretKey);
							String result = GetData(
									SYNOK_URL,
									"jsonStr=" + Runnable_paydata_Reqdata + "&dk="
											+ Brasaria_Statics.SecretDK, "2" , SaveResult.getOther_ssid(), SaveResult.getssid());
							Result(result);
						}
					}
				}
			}
		}

	}

	//提示框点击消耗
	private  void consumeGooglePromotionCode()
	{
		// On the UI thread, passes the first gift-card purchase whose SKU equals
		// mGooglePromotionId to handlePurchase with an empty ssid and flag 0. handlePurchase
		// routes it to verifyGooglePromotionCode and then consumes it.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public  void run() 
			{
				try {
					Logs.i("info","googleplay consumeGooglePromotionCode promotionCodeList =" + promotionCodeList.toString());
					if (giftCardCodeList != null && giftCardCodeList.size() > 0) {
						for(Purchase mPurchase : giftCardCodeList)
						{
							if(mPurchase.getSku().equals(mGooglePromotionId))
							{
								handlePurchase("" , mPurchase, 0,"0");
								break;
							}
						}
					}
				} 
				catch (Exception e) 
				{
					Logs.i("info","googleplay consumeGooglePromotionCode e =" + e);
				}
			}
		});
	}
	
	//提示框点击消耗
	private  void consumeGooglePointsCode()
	{
		// Same as consumeGooglePromotionCode for points: the purchase matching mGooglePointsId
		// goes to verifyGooglePointsCode and is then consumed.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public  void run() 
			{
				try {
					Logs.i("info","googleplay consumeGooglePointsCode pointsCodeList =" + promotionCodeList.toString());
					if (pointsCodeList != null && pointsCodeList.size() > 0) {
						for(Purchase mPurchase : pointsCodeList)
						{
							if(mPurchase.getSku().equals(mGooglePointsId))
							{
								handlePurchase("" , mPurchase, 0,"0");
								break;
							}
						}
					}
				} 
				catch (Exception e) 
				{
					Logs.i("info","googleplay consumeGooglePointsCode e =" + e);
				}
			}
		});
	}
	
	//提示框点击消耗
	private  void consumeGoogleEapCode()
	{
		// Same as consumeGooglePromotionCode for EAP: the purchase matching mGoogleEapId goes to
		// verifyGoogleEapCode and is then consumed.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public  void run() 
			{
				try {
					Logs.i("info","googleplay consumeGoogleEapCode eapCodeList =" + eapCodeList.toString());
					if (eapCodeList != null && eapCodeList.size() > 0) {
						for(Purchase mPurchase : eapCodeList)
						{
							if(mPurchase.getSku().equals(mGoogleEapId))
							{
								handlePurchase("" , mPurchase, 0,"0");
								break;
							}
						}
					}
				} 
				catch (Exception e) 
				{
					Logs.i("info","googleplay consumeGoogleEapCode e =" + e);
				}
			}
		});
	}
	
	private void verifyGooglePromotionCode(final Purchase purchase){
		
		// Builds the same fields as server_check with an empty ssid, so the sign input starts with
		// |. Example: order GPA.1, state 1 and SKU gift1 give |GPA.1|1|gift1|null. Role fields
		// come from mGameInfo at call time. Status 0 with code 21000 posts the success dialog
		// 10006; any other answer, or an exception, posts 10007.
		String ssid = "";//谷歌礼品卡不需要ssid
		final String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSku() + "|null");
		JSONObject data = new JSONObject();
		try 
		{
			data.put("ssid", ssid);
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSku());
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");	
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = "";
		Logs.i("msg", "google verifyGooglePromotionCode data =" + data);
		
		Brasaria_Google_PointsCode_Net mPromotionCode_Net = new Brasaria_Google_PointsCode_Net(Brasaria_Entry_Model.mActivity);
		mPromotionCode_Net.start_verifyPointsCode(mGooglePromotionId, mRoleId, mRoleName, mGameServerId, data, mExtendParams, mPromotionDeliverUrl, new Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener() 
		{
			@Override
			public void start() 
			{
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			}

			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
					Brasaria_Loading.stop_Loading();
					Logs.i("msg","google verifyGooglePromotionCode status =" + status + ", code="+ code+", res="+ res.toString());
					if (status == 0&&(code==21000)) {
						mHandler.sendEmptyMessage(10006);
					} else {
						mHandler.sendEmptyMessage(10007);
					}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGooglePromotionCode e ="+e);
					mHandler.sendEmptyMessage(10007);
				}
			}

		});
	}
	
	private void verifyGooglePointsCode(final Purchase purchase)
	{
		// Sends the same request as verifyGooglePromotionCode with the points SKU, the points
		// deliver URL and the extend params from CheckGooglePointsCode. The result goes to the
		// game as CheckGooglePointsCode 1 or 0 instead of a dialog.
		String ssid = "";//谷歌礼品卡不需要ssid
		final String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSku() + "|null");
		JSONObject data = new JSONObject();
		try 
		{
			data.put("ssid", ssid);
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSku());
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");	
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = mPointsExtendParams;
		Logs.i("msg", "google verifyGooglePointsCode data =" + data);
		
		Brasaria_Google_PointsCode_Net mPromotionCode_Net = new Brasaria_Google_PointsCode_Net(Brasaria_Entry_Model.mActivity);
		mPromotionCode_Net.start_verifyPointsCode(mGooglePointsId, mRoleId, mRoleName, mGameServerId, data, mExtendParams, mPointsCodeDeliverUrl, new Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener() 
		{
			@Override
			public void start() 
			{
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			}

			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
					Brasaria_Loading.stop_Loading();
					Logs.i("msg","google verifyGooglePointsCode status =" + status + ", code="+ code+", res="+ res.toString());
					if (status == 0&&(code==21000)) 
					{
						if(Brasaria_Statics.mSpreadsCallBack!=null)
						{
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "1");
						}
					} 
					else 
					{
						if(Brasaria_Statics.mSpreadsCallBack!=null)
						{
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "0");
						}
					}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGooglePointsCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "0");
					}
				}
			}

		});
	}
	
	private void verifyGoogleEapCode(final Purchase purchase)
	{
		// Sends the same request as verifyGooglePointsCode with the EAP SKU, deliver URL and
		// extend params, and answers CheckGoogleEapCode 1 on status 0 with code 21000, otherwise
		// 0.
		String ssid = "";//谷歌礼品卡不需要ssid
		final String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSku() + "|null");
		JSONObject data = new JSONObject();
		try 
		{
			data.put("ssid", ssid);
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSku());
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");	
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = mEapExtendParams;
		Logs.i("msg", "google verifyGoogleEapCode data =" + data);
		
		Brasaria_Google_PointsCode_Net mPromotionCode_Net = new Brasaria_Google_PointsCode_Net(Brasaria_Entry_Model.mActivity);
		mPromotionCode_Net.start_verifyPointsCode(mGoogleEapId, mRoleId, mRoleName, mGameServerId, data, mExtendParams, mEapCodeDeliverUrl, new Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener() 
		{
			@Override
			public void start() 
			{
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			}

			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
					Brasaria_Loading.stop_Loading();
					Logs.i("msg","google verifyGoogleEapCode status =" + status + ", code="+ code+", res="+ res.toString());
					if (status == 0&&(code==21000)) {
						if(Brasaria_Statics.mSpreadsCallBack!=null)
						{
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "1");
						}
					} else {
						if(Brasaria_Statics.mSpreadsCallBack!=null)
						{
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "0");
						}
					}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGoogleEapCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "0");
					}
				}
			}

		});
	}
	
	//查询预注册码
	private void checkGooglePreRegistrationCode(String preRegistrationId)
	{
		// Synchronously reads owned INAPP purchases and reports 1 when one has the given SKU,
		// keeping that purchase in packageCodeList for the consume step; every other case reports
		// 0. The holding list is cleared only when purchases exist, so a match from an earlier
		// check can remain after a later check reports 0.
		Logs.i("msg", "google checkGooglePreRegistrationCode preRegistrationId=" + preRegistrationId);
		
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if(purchasesResult == null)
		{
			if(Brasaria_Statics.mSpreadsCallBack!=null)
			{
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "0");
			}
			return;
		}
		
		List<Purchase> purchases = purchasesResult.getPurchasesList();
		if(purchases == null)
		{
			if(Brasaria_Statics.mSpreadsCallBack!=null)
			{
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "0");
			}
			return;
		}
		
		int purchaseSize = purchases.size();
		if(purchaseSize > 0)
		{
			Logs.i("msg", "google checkGooglePreRegistrationCode purchaseSize="+purchaseSize);

			packageCodeList.clear(); // 清空记录
			for (Purchase purchase : purchases) 
			{
				String sku = purchase.getSku();
				
				Logs.i("msg", "google checkGooglePreRegistrationCode, purchase == " + purchase);
				
				// Only the first purchase with that SKU is kept, and the answer is sent as soon as
				// it is found.
				if(preRegistrationId.equals(sku))
				{
					packageCodeList.add(purchase);
					
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "1");
					}
					return;
				}
			}
		}
		
		if(Brasaria_Statics.mSpreadsCallBack!=null)
		{
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "0");
		}
	}
	
	//提示框点击消耗
	private  void consumeGooglePreRegistrationCode(String preRegistrationId, String roleId,String roleName,String gameServerId,String deliverUrl,String extendParams)
	{
		// Copies the arguments into finals for the runnable. On the UI thread they are stored in
		// the fields that verifyGooglePreRegistrationCode reads, which is why they are set before
		// handlePurchase runs.
		final String PreRegistrationId = preRegistrationId;
		final String roleid = roleId;
		final String roleName_ = roleName;
		final String gameServerId_ = gameServerId;
		final String deliverUrl_ = deliverUrl;
		final String extendParams_ = extendParams;
		
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public  void run() 
			{
				Logs.i("info","googleplay consumeGooglePreRegistrationCode preRegistrationId =" + PreRegistrationId + ", roleId =" + roleid+ ", roleName =" + roleName_
						+ ", gameServerId =" + gameServerId_+ ", deliverUrl =" + deliverUrl_+ ", extendParams =" + extendParams_);
				
				mPreRegistrationId =  PreRegistrationId;
				mRoleId = roleid;
				mRoleName = roleName_;
				mGameServerId = gameServerId_;
				mDeliverUrl = deliverUrl_;
				mExtendParams = extendParams_;
				
				try {
					Logs.i("info","googleplay consumeGooglePreRegistrationCode packageCodeList =" + packageCodeList.toString());
					// A match returns right after handlePurchase and leaves the answer to
					// verifyGooglePreRegistrationCode. No match, or an exception, reports 0 at
					// once.
					if (packageCodeList != null && packageCodeList.size() > 0) {
						for(Purchase mPurchase : packageCodeList)
						{
							if(mPurchase.getSku().equals(PreRegistrationId))
							{
								handlePurchase("" ,mPurchase, 0,"0");
								return;
							}
						}
					}
				} 
				catch (Exception e) 
				{
					Logs.i("info","googleplay consumeGooglePreRegistrationCode e =" + e);
				}
				
				//fail
				if(Brasaria_Statics.mSpreadsCallBack!=null)
				{
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
				}
			}
		});
	}
	
	private void verifyGooglePreRegistrationCode(final Purchase purchase)
	{
		// Builds the same data and sign as the other code verifications and sends them to the
		// pre-registration service, together with the role, deliver URL and extend params stored
		// by consumeGooglePreRegistrationCode. Status 0 with code 21000 answers
		// ConsumeGooglePreRegistrationCode 1; anything else answers 0.
		String ssid = "";//谷歌礼品卡不需要ssid 
		final String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSku() + "|null");
		JSONObject data = new JSONObject();
		try 
		{
			data.put("ssid", ssid);
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSku());
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");	
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		Logs.i("msg", "google verifyGooglePreRegistrationCode data =" + data);
		
		Brasaria_Google_PreRegistrationCode_Net mPreRegistrationCode_Net = new Brasaria_Google_PreRegistrationCode_Net(Brasaria_Entry_Model.mActivity);
		mPreRegistrationCode_Net.start_verifyPreRegistrationCode(mPreRegistrationId, mRoleId, mRoleName, mGameServerId, data, mExtendParams, mDeliverUrl, new Brasaria_Google_PreRegistrationCode_Net.GetCodeInfo_Listener() 
		{
			@Override
			public void start() 
			{
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			}

			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
					Brasaria_Loading.stop_Loading();
					Logs.i("msg","google PreRegistrationCode status =" + status + ", code="+ code+", res="+ res.toString());
					if (status == 0&&(code==21000)) {
						if(Brasaria_Statics.mSpreadsCallBack!=null)
						{
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "1");
						}
					} else {
						if(Brasaria_Statics.mSpreadsCallBack!=null)
						{
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
						}
					}
				} catch (Exception e) {
					Logs.i("msg", "google PreRegistrationCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack!=null)
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
					}
				}
			}

		});
	}
	
	/**
	 * Checks Play purchase data locally: the Base64 key is decoded as an X.509 RSA public key, and
	 * the signature is checked with SHA1withRSA over the data bytes.
	 */
	class Security {
	    
		private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
		private static final String KEY_FACTORY_ALGORITHM = "RSA";
		private static final String TAG = "IABUtil/Security";
		
		 /**
	     * Verifies that the data was signed with the given signature, and returns
	     * whether it is valid. The data is in JSON format and signed
	     * with a private key.
	     * @param base64PublicKey the base64-encoded public key to use for verifying.
	     * @param signedData the signed JSON string (signed, not encrypted)
	     * @param signature the signature for the data, signed with the private key
	     */
		public boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException{
			boolean bl=false;
			// Missing data, key or signature fails the check before any key is decoded.
			if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
	            Logs.i(TAG, "Purchase verification failed: missing data.");
	            bl= false;
	        }else{
	        	PublicKey key = generatePublicKey(base64PublicKey);
	        	bl=verify(key, signedData, signature);
	        }
	        return bl;
		}
		
		/**
	     * Generates a PublicKey instance from a string containing the
	     * Base64-encoded public key.
	     *
	     * @param encodedPublicKey Base64-encoded public key
	     * @throws IOException if the key specification is invalid
	     */
		public PublicKey generatePublicKey(String encodedPublicKey) throws IOException{
			try {
				byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
	            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
	            // An invalid key specification is rethrown as IOException, which
	            // verifyValidSignature turns into false.
	            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
	        } catch (NoSuchAlgorithmException e) {
	            // "RSA" is guaranteed to be available.
	            throw new RuntimeException(e);
	        } catch (InvalidKeySpecException e) {
	            String msg = "Invalid key specification: " + e;
	            Logs.i(TAG, msg);
	            throw new IOException(msg);
	        }
		}
		
		/**
	     * Verifies that the signature from the server matches the computed
	     * signature on the data.  Returns true if the data is correctly signed.
	     *
	     * @param publicKey public key associated with the developer account
	     * @param signedData signed data from server
	     * @param signature server signature
	     * @return true if the data and signature match
	     */
		public boolean verify(PublicKey publicKey, String signedData, String signature){
			 Signature sig;
	        try {
	            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
	            sig.initVerify(publicKey);
	            // getBytes() encodes with the platform default charset, and the signature must
	            // match exactly these bytes.
	            sig.update(signedData.getBytes());
	            // A signature mismatch returns false. Key, signature and Base64 errors are logged
	            // and also end as false; only a missing algorithm throws.
	            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
	                Logs.i(TAG, "Signature verification failed.");
	                return false;
	            }
	            return true;
	        } catch (NoSuchAlgorithmException e) {
	            // "RSA" is guaranteed to be available.
	            throw new RuntimeException(e);
	        } catch (InvalidKeyException e) {
	            Logs.i(TAG, "Invalid key specification.");
	        } catch (SignatureException e) {
	        	Logs.i(TAG, "Signature exception.");	        	
	        } catch (IllegalArgumentException e) {
	        	Logs.i(TAG, "Base64 decoding failed.");
	        }
	        return false;
		}
	}
}
