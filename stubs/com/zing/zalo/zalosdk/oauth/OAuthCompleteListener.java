package com.zing.zalo.zalosdk.oauth;

import android.content.Context;

/** Stand-in for the Zalo SDK's login listener; each answer does nothing unless overridden. */
public class OAuthCompleteListener {

    public void onAuthenError(int errorCode) {
    }

    public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
    }

    public void onGetPermissionData(int errorCode) {
    }

    public void onZaloNotInstalled(Context context) {
    }

    public void onZaloOutOfDate(Context context) {
    }
}
