package com.zing.zalo.zalosdk.oauth;

import org.json.JSONObject;

/** Stand-in for the Zalo SDK's open API answer. */
public interface ZaloOpenAPICallback {
    void onResult(JSONObject data);
}
