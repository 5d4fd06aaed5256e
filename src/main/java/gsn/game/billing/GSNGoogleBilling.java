/*
 * Connects the game's static calls to Google Play in-app billing through IabHelper and answers the
 * game with JSON strings sent to HandleHelper.stopHandler, under one key for purchase states and
 * one for product details. openIAP stores product ids and starts setup on the activity's UI
 * thread; a successful setup sets hasInit and queries the inventory, which sends product details
 * and any purchases still owned. purchase starts the purchase flow only after setup and while
 * nothing awaits consumption. purchaseSuccess queues a purchase, and the queue is consumed one
 * item at a time through onConsumeFinished.
 */
package gsn.game.billing;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import gsn.game.ZingPlayActivity;
import gsn.zingplay.utils.HandleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GSNGoogleBilling  implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnIabSetupFinishedListener
{
	static final String TAG = "GoogleBilling";
	
	/**
	 * True from the moment a purchase is reported to the game until the consume queue empties;
	 * while it is true, new purchases get result 2.
	 */
	boolean isWaitingFinish = false;
	
	/**
	 * The head is the purchase being consumed; later entries wait their turn.
	 */
	List<Purchase> queueConsume = new ArrayList<Purchase>();
	
	static final String CLIENT_REQUEST_PURCHASE = "iap_purchase_state";
	static final String IAP_PRODUCT_DETAILS 	= "iap_products_detail";
	
	/**
	 * Request code passed to launchPurchaseFlow for the purchase screen.
	 */
	static final int IAP_REQUEST_CODE 			= 130889;
	IabHelper mHelper;
	/**
	 * Becomes true only when setup reports success; onPurchaseItem and onOpenBilling check it.
	 */
	boolean hasInit 							= false;
	
	static GSNGoogleBilling _inst = null;
	
	/**
	 * Ids from every initBilling call accumulate here; details are queried and returned for these
	 * ids.
	 */
	List<String> productIds;
	
	/**
	 * Values of result in the purchase reply; a failed purchase whose response is -1005 reports 4
	 * instead of 3.
	 */
	static final int RESULT_PURCHASE_SUCCESS 	= 1;
	static final int RESULT_PURCHASE_WAITING 	= 2;
	static final int RESULT_PURCHASE_ERROR 		= 3;
	
	public GSNGoogleBilling()
	{
		hasInit = false;
		queueConsume = new ArrayList<Purchase>();
		productIds = new ArrayList<String>();
	}
	
	/**
	 * Creates the one instance on first use; every IabHelper callback is registered on it.
	 */
	public static GSNGoogleBilling instance()
	{
		if(_inst == null)
		{
			_inst = new GSNGoogleBilling();
		}
		return _inst;
	}
	
	public void initBilling(String pIds)
	{
		// An empty list adds no ids, but billing is still set up again with the ids given before.
		if(!pIds.equalsIgnoreCase(""))
		{
			// Limit -1 keeps empty parts, which the loop then skips; for example a,,b, splits into
			// a, empty, b, empty and adds only a and b.
			String[] array = pIds.split(",",-1);
			for(int i = 0 ; i < array.length ; i++)
			{
				if(!array[i].equalsIgnoreCase(""))
					productIds.add(array[i]);
			}
		}
		ZingPlayActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// A helper from an earlier call is released before it is replaced.
				if (mHelper != null)
					mHelper.dispose();
				// The helper is built with the key read from the activity meta-data.
				mHelper = new IabHelper(ZingPlayActivity.instance, ZingPlayActivity.instance.GOOGLE_IAP_CODE);
				mHelper.enableDebugLogging(true);

				mHelper.startSetup(GSNGoogleBilling.instance());
				hasInit = false;
			}
		});
	}

	public void onDestroy()
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;

			Log.d(TAG, "IAP destroy");
		}
	}
	
	@Override
	public void onIabSetupFinished(IabResult result)
	{
		if (mHelper != null && result != null && result.isSuccess())
		{
			hasInit = true;
			// A successful setup goes straight on to an inventory query, whose result arrives in
			// onQueryInventoryFinished.
			mHelper.queryInventoryAsync(GSNGoogleBilling.this);
		}
		else
			hasInit = false;
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info)
	{
		// info is read only on success; the failure path also gets null from onPurchaseItem.
		if (mHelper != null && result.isSuccess())
		{
			Log.i(TAG,"Purchase " + info.getOriginalJson() + " \n ##Sig: " + info.getSignature() + "\n ## OrderId : " + info.getOrderId() + "\n ## Payload : " + info.getDeveloperPayload());
			// Blocks further purchases until the game consumes this one through purchaseSuccess.
			isWaitingFinish = true;
			
			callbackPurchaseSuccess(info);
		}
		else
		{
			int error = RESULT_PURCHASE_ERROR;
			if(result.getResponse() == -1005)
				error = 4;
			
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("result", error);
				HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		// Walks backwards so removing by index skips no entries; it matches by identity, so only
		// the same Purchase object given to consumeAsync is removed, whatever the consume result.
		for(int i = queueConsume.size() - 1 ; i >= 0; i--)
		{
			Purchase p = queueConsume.get(i);
			if(p == purchase)
			{
				queueConsume.remove(i);
			}
		}
		
		// With A and B queued, finishing A leaves B, which is consumed next; finishing B empties
		// the queue and clears isWaitingFinish.
		if(queueConsume.size() > 0)
		{
			final Purchase p = queueConsume.get(0);
			ZingPlayActivity.instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mHelper.consumeAsync(p, GSNGoogleBilling.instance());
				}
			});
		}
		else
		{
			isWaitingFinish = false;
		}
		
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
	{
		if (mHelper != null && result != null && inv != null && result.isSuccess())
		{
			try
			{
				// Fills inv with details for the stored ids; details are sent only on an OK
				// response, and exceptions are only printed.
				int response = mHelper.querySkuDetails(IabHelper.ITEM_TYPE_INAPP, inv, productIds);
				if(response == IabHelper.BILLING_RESPONSE_RESULT_OK)
				{
					callbackProductsDetail(inv);
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// Owned purchases are reported whether or not the detail query succeeded, and they
			// block new purchases until consumed.
			List<Purchase> p = inv.getAllPurchases();
			if(p.size() > 0)
			{
				isWaitingFinish = true;
				
				callbackPurchaseWaitSuccess(inv.getAllPurchases());
			}
		}
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper != null)
		{
			// Once onDestroy has cleared the helper, forwarded results are dropped here.
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onPurchaseItem(final String id)
	{
		if (hasInit)
		{
			// A purchase is refused with result 2 while an earlier one has been reported but not
			// yet consumed.
			if(!isWaitingFinish && queueConsume.size() <= 0)
			{
				ZingPlayActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						mHelper.launchPurchaseFlow(ZingPlayActivity.instance, id, IAP_REQUEST_CODE,GSNGoogleBilling.instance() , "");
					}
				});
			}
			else
			{
				JSONObject obj = new JSONObject();
				try
				{
					obj.put("result", RESULT_PURCHASE_WAITING);
				}
				catch (Exception e)
				{
				}
				
				HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
			}
		}
		else
		{
			// Billing is not set up yet: the game is told the purchase failed while setup is tried again.
			onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
			initBilling("");
		}
	}
	
	public void onOpenBilling()
	{
		ZingPlayActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without setup, setup is tried again; otherwise the inventory is queried again so
				// owned purchases and details are resent.
				if(!hasInit)
					initBilling("");
				else
					mHelper.queryInventoryAsync(GSNGoogleBilling.instance());
			}
		});
	}
	
	public void onConsumeItem(final Purchase p)
	{
		// Every item is queued; only the head is consumed here, onConsumeFinished moves on to the next.
		queueConsume.add(p);
		// Size one means the queue was empty and nothing else is consuming; otherwise
		// onConsumeFinished reaches this item later.
		if(queueConsume.size() == 1)
		{
			ZingPlayActivity.instance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mHelper.consumeAsync(p, GSNGoogleBilling.instance());
				}
			});
		}
		
	}

    public void callbackPurchaseSuccess(Purchase p)
    {
        JSONObject obj = new JSONObject();
        try
        {
        	obj.put("result", RESULT_PURCHASE_SUCCESS);
        	// A single purchase uses the same shape as the list reply, with num 1 and index 0.
        	obj.put("num", 1);
        	
            obj.put("data0", p.getOriginalJson());
            obj.put("signature0",p.getSignature());
        }
        catch (Exception e)
        {
            Log.e(TAG, "generate purchase response error " + e.toString());
        }
    	
    	HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
    }
    
    public void callbackPurchaseWaitSuccess(List<Purchase> list)
    {
        JSONObject obj = new JSONObject();
        try
        {
        	obj.put("result", RESULT_PURCHASE_SUCCESS);
        	// Keys are numbered from 0; two purchases give num 2 with data0, signature0, data1 and
        	// signature1.
        	obj.put("num", list.size());
        	for(int i = 0 ; i < list.size();i++)
        	{
		        obj.put("data" + i, list.get(i).getOriginalJson());
		        obj.put("signature" + i, list.get(i).getSignature());
        	}
        }
        catch (Exception e)
        {
            Log.e(TAG, "generate list purchase response error " + e.toString());
        }
    	
    	HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
    }
    
    public void callbackProductsDetail(Inventory inv)
    {
        JSONObject obj = new JSONObject();
        try
        {
        	for(int i = 0 ; i < productIds.size();i++)
        	{
		        SkuDetails sku = inv.getSkuDetails(productIds.get(i));

		        // Keys are the product ids; an id with no details is left out. Any exception drops
		        // the whole reply, so no details are sent.
		        if (sku != null)
		        	obj.put(productIds.get(i), sku.mJson);
        	}
        	
        	HandleHelper.stopHandler(IAP_PRODUCT_DETAILS, obj.toString());
        }
        catch (Exception e)
        {
        	
        }
    }
    


	public static void purchase(String id)
	{
		Log.i(TAG, "Purchase " + id);
	
		instance().onPurchaseItem(id);
	}
	
	public static void openIAP(String pIds)
	{
		Log.i(TAG, "Open Google Billing");
		instance().initBilling(pIds);
	}
	
	public static void purchaseSuccess(String data, String signature)
	{
		Log.i(TAG, "Consume Item ");
		
		try
		{
			// Rebuilds the purchase from the data and signature the game sends back; if this
			// throws, nothing is queued and the game gets no reply.
			Purchase p = new Purchase("inapp",data,signature);
			
			instance().onConsumeItem(p);
		}
		catch (Exception e)
		{
		}
	}
}
