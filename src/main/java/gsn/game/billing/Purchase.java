/*
 * Parses the purchase JSON once, at construction, and keeps the raw string and the signature
 * exactly as received so they can be handed on. optString yields an empty string for an absent
 * field, so only malformed JSON throws.
 */
package gsn.game.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play reports it: its JSON and signature, and the fields read from the JSON.
 */
public class Purchase
{
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// This token is what consumeAsync sends to the service.
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
