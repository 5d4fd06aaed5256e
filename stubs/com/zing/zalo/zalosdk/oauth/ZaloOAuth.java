package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zing.zalo.zalosdk.core.exception.InitializedException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Zalo SDK's sign-in and open API. Login starts the Zalo app for a result; the
 * host gives that result back with the extras EXTRA_UID, EXTRA_CODE and EXTRA_NAME, or
 * EXTRA_ERROR. The friend list is the one the host fills in friendIds.
 */
public class ZaloOAuth {

    public static final ZaloOAuth Instance = new ZaloOAuth();

    public static final String ZALO_PACKAGE = "com.zing.zalo";
    public static final int LOGIN_REQUEST_CODE = 0x2a10;
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";
    public static final int ERROR_CANCELLED = -1111;

    public final List<Long> friendIds = new ArrayList<Long>();

    private long zaloId = 0;
    private String oauthCode = "";
    private String displayName = "";
    private OAuthCompleteListener pending;

    public void isAuthenticate(ValidateOAuthCodeCallback callback) {
        boolean valid = oauthCode.length() > 0;
        callback.onValidateComplete(valid, valid ? 0 : -1, zaloId, oauthCode);
    }

    public void authenticate(Activity activity, LoginVia via, OAuthCompleteListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(ZALO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onZaloNotInstalled(activity);
            return;
        }
        pending = listener;
        activity.startActivityForResult(new Intent(Intent.ACTION_MAIN).setPackage(ZALO_PACKAGE), LOGIN_REQUEST_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || pending == null) {
            return;
        }
        OAuthCompleteListener listener = pending;
        pending = null;
        int error = resultCode == Activity.RESULT_OK && data != null ? data.getIntExtra(EXTRA_ERROR, 0) : ERROR_CANCELLED;
        if (error != 0) {
            listener.onAuthenError(error);
            return;
        }
        zaloId = data.getLongExtra(EXTRA_UID, 0);
        oauthCode = String.valueOf(data.getStringExtra(EXTRA_CODE));
        displayName = String.valueOf(data.getStringExtra(EXTRA_NAME));
        listener.onGetOAuthComplete(zaloId, oauthCode, "app");
    }

    public void unauthenticate() throws InitializedException {
        zaloId = 0;
        oauthCode = "";
        displayName = "";
    }

    public long getZaloId() {
        return zaloId;
    }

    public String getOAuthCode() {
        return oauthCode;
    }

    public String getZaloDisplayname() throws InitializedException {
        return displayName;
    }

    /**
     * Answers at once, from the id, name and friendIds kept in this object, where the Zalo SDK
     * gets profile and friend data from Zalo's open API over the network.
     */
    public void getProfile(Context context, ZaloOpenAPICallback callback) {
        try {
            callback.onResult(new JSONObject().put("id", zaloId).put("name", displayName));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void getFriendList(Context context, int offset, int count, ZaloOpenAPICallback callback) {
        try {
            JSONArray page = new JSONArray();
            for (int i = offset; i < Math.min(offset + count, friendIds.size()); i++) {
                page.put(new JSONObject().put("userId", friendIds.get(i)));
            }
            callback.onResult(new JSONObject().put("error", 0).put("result", page));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
