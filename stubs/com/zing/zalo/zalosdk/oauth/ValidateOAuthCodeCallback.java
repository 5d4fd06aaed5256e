package com.zing.zalo.zalosdk.oauth;

/** Stand-in for the Zalo SDK's answer to whether the kept oauth code is still valid. */
public interface ValidateOAuthCodeCallback {
    void onValidateComplete(boolean isValidate, int res, long uID, String oaCode);
}
