/*
 * Wraps Google Play's billing service in callback form. startSetup must run first: it binds the
 * service, keeps it in mService and reports whether in-app billing is supported, and dispose
 * unbinds and clears that state. Inventory queries and consumption run as ServiceCall tasks on new
 * threads, which post their answers to the main looper. Buying takes two calls: launchPurchaseFlow
 * starts Play's buy intent and remembers the request code and listener, and handleActivityResult
 * later matches the activity result and answers that listener once.
 */
package gsn.game.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Speaks Google Play's in-app billing service, version 3. Calls that wait on the service run on a
 * background thread; every listener is answered on the UI thread. Purchases are not checked
 * against the public key here: the game gets their data and signature.
 */
public class IabHelper
{
	static final String TAG = "IabHelper";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Codes below zero come from this class; IabResult.isSuccess accepts only 0, so each of them
	 * reads as a failure.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	final Context mContext;
	/**
	 * Bound to the main looper, so answers posted from ServiceCall threads reach their listeners
	 * on the UI thread.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Set by launchPurchaseFlow; handleActivityResult answers only while the listener is non-null
	 * and the request code matches.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	void logDebug(String msg)
	{
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * Binds Play's billing service and answers success once it supports in-app billing.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				// Defaults to unavailable so that a null binder answers 3 rather than success.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Setup finished: " + response);
				// Android calls onServiceConnected on the main thread, so a successful setup is
				// answered there.
				listener.onIabSetupFinished(new IabResult(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// ServiceCalls made after this answer 3 without contacting the service.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// bindService returns false when nothing serves the intent. Setup then answers 3 at once
		// on the caller's thread, and the connection is dropped so that dispose does not unbind
		// it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			logDebug("Billing service unavailable");
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	public void dispose()
	{
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// A result arriving after dispose then makes handleActivityResult return false.
		mPurchaseListener = null;
	}

	/**
	 * Work against the service on a background thread, answered on the UI thread.
	 */
	abstract class ServiceCall implements Runnable
	{
		/**
		 * Returns a response code; run maps RemoteException to -1001 and JSONException to -1002.
		 */
		abstract int call(IInAppBillingService service) throws RemoteException, JSONException;

		abstract void answer(IabResult result);

		@Override
		public void run()
		{
			// Read once into a local, so the null check and the call see the same service even if
			// a disconnect clears the field meanwhile.
			IInAppBillingService service = mService;
			int response;
			try
			{
				response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : call(service);
			}
			catch (RemoteException e)
			{
				response = IABHELPER_REMOTE_EXCEPTION;
			}
			catch (JSONException e)
			{
				response = IABHELPER_BAD_RESPONSE;
			}
			final IabResult result = new IabResult(response);
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					answer(result);
				}
			});
		}
	}

	/**
	 * Lists the owned in-app purchases.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// Filled on the worker thread and passed to the listener even on failure, when it holds
		// whatever pages were read before the error.
		final Inventory inv = new Inventory();
		new Thread(new ServiceCall()
		{
			@Override
			int call(IInAppBillingService service) throws RemoteException, JSONException
			{
				String token = null;
				// Play answers in pages: the first request sends a null token, each reply may
				// carry a continuation token for the next page, and a null or empty token ends the
				// loop.
				do
				{
					Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
					int response = getResponseCode(owned);
					if (response != BILLING_RESPONSE_RESULT_OK)
						return response;
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The two lists are parallel: signature i belongs to purchase data i.
					for (int i = 0; i < data.size(); i++)
						inv.mPurchases.add(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
					token = owned.getString("INAPP_CONTINUATION_TOKEN");
				}
				while (!TextUtils.isEmpty(token));
				logDebug("Inventory: " + inv.mPurchases.size() + " owned");
				return BILLING_RESPONSE_RESULT_OK;
			}

			@Override
			void answer(IabResult result)
			{
				listener.onQueryInventoryFinished(result, inv);
			}
		}).start();
	}

	/**
	 * Adds the details of each product to inv; returns the service's response code.
	 */
	public int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Blocks the caller while the service answers and uses mService directly, so setup must
		// have connected first.
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
		int response = getResponseCode(details);
		if (response == BILLING_RESPONSE_RESULT_OK)
		{
			for (String json : details.getStringArrayList("DETAILS_LIST"))
			{
				SkuDetails d = new SkuDetails(json);
				inv.mSkuMap.put(d.mSku, d);
			}
		}
		return response;
	}

	/**
	 * Starts Play's buy intent for a result, which handleActivityResult turns into the answer.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		int response;
		try
		{
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			response = getResponseCode(buy);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// Stored only once a buy intent exists, so a refused request leaves no pending
				// purchase.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (SendIntentException e)
		{
			response = IABHELPER_SEND_INTENT_FAILED;
		}
		catch (RemoteException e)
		{
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		logDebug("Purchase of " + sku + " failed: " + response);
		// Also clears the listener stored above when startIntentSenderForResult threw, so
		// handleActivityResult cannot answer a second time.
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	/**
	 * Answers the purchase listener with the buy intent's result; false for other requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes return false so the caller can route the result elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		Purchase purchase = null;
		int response;
		// RESULT_CANCELED gives -1005, and any other non-OK result or a missing intent gives
		// -1006. Otherwise the RESPONSE_CODE extra decides, and getResponseCode reads a missing
		// one as 0.
		if (resultCode == Activity.RESULT_CANCELED)
			response = IABHELPER_USER_CANCELLED;
		else if (resultCode != Activity.RESULT_OK || data == null)
			response = IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		else
		{
			response = getResponseCode(data.getExtras());
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// A success without both extras becomes -1002, so success never comes with a null
			// Purchase.
			if (response == BILLING_RESPONSE_RESULT_OK && (json == null || signature == null))
				response = IABHELPER_BAD_RESPONSE;
			else if (response == BILLING_RESPONSE_RESULT_OK)
			{
				try
				{
					purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
				}
				catch (JSONException e)
				{
					response = IABHELPER_BAD_RESPONSE;
				}
			}
		}
		logDebug("Purchase result: " + response);
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	/**
	 * Consumes the purchase by its token and answers with the same Purchase object.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new ServiceCall()
		{
			@Override
			int call(IInAppBillingService service) throws RemoteException
			{
				logDebug("Consuming " + purchase.mSku);
				// Only the purchase token tells the service what to consume.
				return service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
			}

			@Override
			void answer(IabResult result)
			{
				listener.onConsumeFinished(purchase, result);
			}
		}).start();
	}

	static int getResponseCode(Bundle b)
	{
		// A null bundle, or a missing or non-numeric RESPONSE_CODE, counts as 0 (OK); a Long is
		// narrowed by intValue. For example, Integer 7 gives 7 and an empty bundle gives 0.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}
}
