/*
 * Bridges Unity script calls to an in-app billing helper and reports each outcome back to the
 * Unity object named by mEventHandler through UnitySendMessage. The constructor creates the helper
 * and starts setup. purchase, consume, queryInventory and queryProducts forward to the helper, and
 * their listeners build JSON-like strings with JsUtil. A numeric "code" field in each message
 * tells which operation answered: 1 setup, 2 purchase, 3 consume, 4 inventory, 5 products. The
 * static Instance lets HandleActivityResult route activity results to the most recently
 * constructed wrapper. dispose or a failed setup nulls mHelper, after which the calls return or
 * only log.
 */
package com.ZallaVio.tools;

import static com.ZallaVio.tools.JsUtil.Js_Append;
import static com.ZallaVio.tools.JsUtil.Js_Array;
import static com.ZallaVio.tools.JsUtil.Js_Object;
import static com.ZallaVio.tools.JsUtil.Js_Pair;
import static com.ZallaVio.tools.JsUtil.Js_PairObj;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.util.Base64;
import com.android.util.IabException;
import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class iabWrapper {
	/**
	 * Null after dispose or a failed setup; every public operation checks it before use.
	 */
	private IabHelper mHelper;
	private String mEventHandler;
	
	private Activity   mActivity;
	
	/**
	 * Original JSON is turned into UTF-8 bytes before Base64 so Unity receives the exact bytes,
	 * unaffected by the quote swapping done for the desc fields.
	 */
	private static Charset mUtf8 = Charset.forName("UTF-8");
	
	// singleton
	public static iabWrapper Instance = null;
	
	/**
	 * Callback for _queryProductAsync, invoked on the main thread once the background query ends.
	 */
	public interface OnQueryProductDetail {
		void onQueryProductDetailFinished(IabResult result, Inventory inventory);
	}
	
	/**
	 * Sends code 2 messages. Fields stay empty when purchase is null, so ret is true only when a
	 * Purchase object came back and the result did not fail.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Boolean bGoodPurchase = false;
			
			String szDesc = "";
			String szSign = "";
			String szProductID="";
			String szPurchaseJsBase64 = "";
			
			int nResponseCode = result.getResponse();
			
			if(purchase != null) {
				bGoodPurchase = true;
				
				// Double quotes become single quotes because desc is embedded unescaped inside a
				// quoted value; consume reverses this swap before rebuilding a Purchase.
				szDesc = purchase.getOriginalJson().replace('"', '\'');
				szSign = purchase.getSignature();
				szProductID = purchase.getSku();
				szPurchaseJsBase64 = Base64.encode(purchase.getOriginalJson().getBytes( mUtf8 ));
			}
			
			// On failure, sign and desc are sent empty, but productID and purchaseJs are still
			// filled if a purchase object was supplied.
			if (result.isFailure()) {
				String szJs = Js_Object(Js_Pair("code", 2, false) + 
											Js_Pair("ret", false, false) + 
											Js_Pair("sign", "", false) + 
											Js_Pair("productID", szProductID, false) + 
											Js_Pair("purchaseJs", szPurchaseJsBase64, false) + 
											Js_Pair("responseCode", nResponseCode, false) + 
											Js_Pair("desc", "", true));
				UnityPlayer.UnitySendMessage(mEventHandler, "jcbOnIabPurchaseFinished", szJs);
			} else {
				// This branch reads purchase directly, relying on it being non-null whenever the
				// result is not a failure.
				Log.i("IabPurchaseFinished === ", purchase.getOriginalJson());
				String szJs = Js_Object(Js_Pair("code", 2, false) + 
										Js_Pair("ret", bGoodPurchase, false) + 
										Js_Pair("sign", szSign, false) + 
										Js_Pair("productID", szProductID, false) + 
										Js_Pair("purchaseJs", szPurchaseJsBase64, false) + 
										Js_Pair("responseCode", nResponseCode, false) + 
										Js_Pair("desc", szDesc, true));
				
				UnityPlayer.UnitySendMessage(mEventHandler, "jcbOnIabPurchaseFinished", szJs);
			}
		}
	};
	
	/**
	 * Unlike the purchase messages, every value here is a quoted string, so success yields
	 * {"code":"3","ret":"true",...}.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Log.d("iabWrapper", "Consumption successful. Provisioning");
				UnityPlayer.UnitySendMessage(mEventHandler,
						"jcbOnConsumeFinishedListener",
						"{" +
							"\"code\":\"3\"," +
							"\"ret\":\"true\"," +
							"\"desc\":\"" + purchase.getOriginalJson().replace('"', '\'') + "\"," +
							"\"sign\":\"" + purchase.getSignature() + "\"" +
							"}");
			}
			else {
				UnityPlayer.UnitySendMessage(mEventHandler,
						"jcbOnConsumeFinishedListener",
						"{" +
							"\"code\":\"3\"," +
							"\"ret\":\"false\"," +
							"\"desc\":\"\"," +
							"\"sign\":\"\"" +
							"}");
			}	
		}
	};	
	
	public iabWrapper(String pubKey, String szEventHandler) {
		// Set first so HandleActivityResult can reach this object from the moment it is
		// constructed.
		Instance = this;
		
		mActivity = UnityPlayer.currentActivity;
		mEventHandler = szEventHandler;

		// Create the helper, passing it our context and the public key to verify signatures with
		if(mHelper != null)
			this.dispose();
		
		mHelper = new IabHelper(mActivity, pubKey);

		// enable debug logging
		mHelper.enableDebugLogging(true);

		boolean bPlay = false;
		// Setup starts only if some installed service answers the billing bind intent; otherwise
		// only a log line records it, and no setup message reaches Unity.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

		if (!mActivity.getApplicationContext().getPackageManager()
				.queryIntentServices(serviceIntent, 0).isEmpty()) 
		{
			bPlay = true;
		}

		if(bPlay) {
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// A failed setup reports ret false and disposes the helper, so later calls see
					// a null mHelper.
					if (!result.isSuccess()) {
						UnityPlayer.UnitySendMessage(mEventHandler,
								"jcbOnIabSetupFinishedListener",
								"{" +
									"\"code\":\"1\"," +
									"\"ret\":\"false\"," +
									"\"desc\":\"" + result.toString() + "\"" +
									"}");
						
						dispose();
						return;
					}
					
					UnityPlayer.UnitySendMessage(mEventHandler,
							"jcbOnIabSetupFinishedListener",
							"{" +
								"\"code\":\"1\"," +
								"\"ret\":\"true\"," +
								"\"desc\":\"" + result.toString() + "\"" +
								"}");
				}
			});
		} else {
			Log.d("IabWrapper", "checking google billing fail..");
		}
	}
	/**
	 * Returns false when there is no wrapper or helper, or when the helper does not claim the
	 * result.
	 */
	public static boolean HandleActivityResult (int requestCode, int resultCode, Intent data) {
		if(Instance == null)
			return false;
		if(Instance.mHelper == null)
			return false;
		
		return Instance.mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends code 4 results. On failure a ret-false message is sent and processing continues, so a
	 * second, full message follows.
	 */
	public void queryInventory () throws IabException {
		if(mHelper == null)
			return;
		
		mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener()	{

			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
			
				if(result.isFailure()) {
					String szJs = Js_Object(Js_Pair("code", 4, false) +
												Js_Pair("ret", false, true));
					UnityPlayer.UnitySendMessage(mEventHandler, "jcbOnQueryInventoryFinished", szJs);
				}
				
				// Stays empty when inventory is null, leaving the inventory value blank.
				String szInventory = "";
				Log.w("====", "QueryInventory Result======");
				if(inventory != null) {
					// Comma control for Js_Append: two SKUs give [{...},{...}] with no leading
					// comma.
					boolean isFirst = true;
					String szSkuDetails = "";
					for(String szSku : inventory.getAllSkus()) {
						SkuDetails skuDetail = inventory.getSkuDetails(szSku);
						
						szSkuDetails += Js_Append(_SkuToJs( skuDetail ), isFirst);
						
						isFirst = false;
					}
					
					szInventory += Js_PairObj("sku", Js_Array(szSkuDetails), false);
					
					isFirst = true;
					String szPurchaseDetails = "";
					for(String szPurchase : inventory.getAllPurchase()) {
						Purchase purchase = inventory.getPurchase(szPurchase);
						
						szPurchaseDetails += Js_Append(_PurchaseToJs( purchase ), isFirst);
						
						isFirst = false;
					}
					
					szInventory += Js_PairObj("purchase", Js_Array(szPurchaseDetails), true);					
					
					szInventory = Js_Object(szInventory);
				}
				// ret is false here in every case; the receiver has to read the inventory field
				// for content.
				String szJs = Js_Object(Js_Pair("code", 4, false) +
											Js_Pair("ret", false, false) + 
											Js_PairObj("inventory", szInventory, false) + 
											Js_Pair("desc", "", true));
				UnityPlayer.UnitySendMessage(mEventHandler, "jcbOnQueryInventoryFinished", szJs);
			}
		});
	}
	
	/**
	 * Each purchase carries its item type, its Base64-encoded original JSON and its signature.
	 */
	static String _PurchaseToJs(Purchase purchase ) {
		return Js_Object(Js_Pair("ItemType", purchase.getItemType(), false) + 
				Js_Pair("JsData", Base64.encode(purchase.getOriginalJson().getBytes( mUtf8 )), false) +
				Js_Pair("sign", purchase.getSignature(), true));
	}
	/**
	 * Each SKU carries only its Base64-encoded original JSON.
	 */
	static String _SkuToJs( SkuDetails skuDetail) {
		return Js_Object(
				Js_Pair("JsData", Base64.encode(skuDetail.getOriginalJson().getBytes( mUtf8 )), true));
	}
	
	/**
	 * Takes comma-separated product IDs and starts a separate asynchronous query for every full
	 * batch of five, plus one for any remainder. Each batch produces its own code 5 message. For
	 * example, "a,b,c,d,e,f,a" gives [a,b,c,d,e] and then [f,a], because duplicates are dropped
	 * only within the current batch.
	 */
	public void queryProducts(String szProducts) throws IabException{
		String [] szProductArray = szProducts.split(",");
		
		List<String> lstProductIDs = new LinkedList<String>();
		
		// products are queried in batches of up to five
		for (String string : szProductArray) {
			if(!lstProductIDs.contains(string))
				lstProductIDs.add(string);
			if(lstProductIDs.size() >= 5) {
				_queryProductProcess(lstProductIDs);
				
				lstProductIDs = new LinkedList<String>();
			}
		}
		
		// The remainder is skipped only when the last batch is empty, as when the ID count is a
		// multiple of five.
		if(lstProductIDs.size() == 0)
			return;
		
		_queryProductProcess(lstProductIDs);
	}	
	
	/**
	 * Mirrors the queryInventory callback but uses code 5 and lists SKUs only.
	 */
	void _queryProductProcess(List<String> lstProductIDs) {

		_queryProductAsync(lstProductIDs, new OnQueryProductDetail() {
			@Override
			public void onQueryProductDetailFinished(IabResult result,
					Inventory inventory) {
			
				// The result comes from _queryProductAsync, which builds it with response 0
				// whether or not the query threw.
				if(result.isFailure()) {
					String szJs = Js_Object(Js_Pair("code", 5, false) +
												Js_Pair("ret", false, true));
					UnityPlayer.UnitySendMessage(mEventHandler, "jcbOnQueryProductFinished", szJs);
				}
				
				String szInventory = "";
				Log.w("====", "QueryProducts Result======");
				if(inventory != null) {
					boolean isFirst = true;
					String szSkuDetails = "";
					for(String szSku : inventory.getAllSkus()) {
						SkuDetails skuDetail = inventory.getSkuDetails(szSku);
						
						szSkuDetails += Js_Append(_SkuToJs( skuDetail ), isFirst);
						
						isFirst = false;
					}
					
					szInventory += Js_PairObj("sku", Js_Array(szSkuDetails), true);
					
					szInventory = Js_Object(szInventory);
				}
				String szJs = Js_Object(Js_Pair("code", 5, false) +
											Js_Pair("ret", false, false) + 
											Js_PairObj("inventory", szInventory, false) + 
											Js_Pair("desc", "", true));
				UnityPlayer.UnitySendMessage(mEventHandler, "jcbOnQueryProductFinished", szJs);

			}
		});
	}
	
	/**
	 * Runs the blocking querySkuDetails call on a new thread and posts the listener to the main
	 * looper. Exceptions are only printed, so the inventory holds whatever was filled before the
	 * failure. If mHelper is null, the listener never runs and Unity receives nothing.
	 */
	void _queryProductAsync(final List<String> lstProductIDs,
										final OnQueryProductDetail listener) {
		if(mHelper == null) {
			Log.e("iabWrapper", "need setup()");
		} else {
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Inventory inventory = new Inventory(); 
					final IabResult result = new IabResult(0, "query Product Detail.");
					try {	
						 mHelper.querySkuDetails("inapp", inventory, lstProductIDs);
										
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					
					// deliver the result on the main thread
					if(listener != null){
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onQueryProductDetailFinished(result, inventory);								
							}
						});
					}
				}
			}).start();			
		}
	}	
	
	/**
	 * requested becomes the integer request code and throws NumberFormatException if it is not
	 * numeric. The outcome returns through HandleActivityResult to mPurchaseFinishedListener.
	 */
	public void purchase(String productID, String requested, String developerPayload) {
		int intRequested = Integer.parseInt(requested);
		if(mHelper != null)
			mHelper.launchPurchaseFlow(mActivity, productID, intRequested, mPurchaseFinishedListener, developerPayload);
	}
	
	public void consume(String itemInfo, String purchaseData, String dataSignature) {
		
		// Restores double quotes that the purchase and consume messages replaced with single
		// quotes in desc, so the JSON can be parsed again.
		purchaseData = purchaseData.replace('\'', '"');
		
		if(mHelper == null) {
			Log.e("iabWrapper", "need setup()");
			return;
		}
		
		final Purchase purchase;
		
		// If the Purchase cannot be built, the method returns with no message to Unity.
		try {
			purchase = new Purchase(itemInfo, purchaseData, dataSignature);			
		}catch (Exception e) {
			return;
		}
		
		if(purchase == null)
			return;
		
		// consumeAsync is started on the UI thread, and the answer arrives in
		// mConsumeFinishedListener.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);				
			}
		});
	}
	
	/**
	 * Safe to call repeatedly; after the first call, the null check skips the helper.
	 */
	public void dispose () {
		if(mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
