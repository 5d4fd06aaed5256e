package com.facebook.widget;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3 native dialogs: a dialog's result is an activity result whose
 * data carries EXTRA_CALL_ID, and EXTRA_ERROR or EXTRA_COMPLETION_GESTURE.
 */
public class FacebookDialog {

    public static final String EXTRA_CALL_ID = "call_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_COMPLETION_GESTURE = "completionGesture";

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
    }

    public static String getNativeDialogCompletionGesture(Bundle result) {
        return result.getString(EXTRA_COMPLETION_GESTURE);
    }
}
