package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for the Facebook SDK 3 UI lifecycle helper: its lifecycle calls do nothing here, and a
 * result that carries a dialog's call reaches the dialog callback.
 */
public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        if (data == null || callback == null || !data.hasExtra(FacebookDialog.EXTRA_CALL_ID)) {
            return;
        }
        FacebookDialog.PendingCall call = new FacebookDialog.PendingCall();
        String error = data.getStringExtra(FacebookDialog.EXTRA_ERROR);
        if (error != null) {
            callback.onError(call, new Exception(error), data.getExtras());
        } else {
            callback.onComplete(call, data.getExtras());
        }
    }
}
