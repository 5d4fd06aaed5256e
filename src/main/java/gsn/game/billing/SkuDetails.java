package gsn.game.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Play gives them, kept as JSON.
 */
public class SkuDetails
{
	String mSku;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		mJson = jsonSkuDetails;
		mSku = new JSONObject(jsonSkuDetails).optString("productId");
	}
}
