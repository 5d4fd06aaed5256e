/*
 * Ties the Facebook SDK's active session to the activity lifecycle and reports results to the game
 * as JSON through HandleHelper. initSessionSocial must run first: it stores the activity and
 * installs a restored or new session as active, and every other method then reads that session.
 * onStart and onStop attach and detach the status callback. Login answers go to the login_facebook
 * handler and share-dialog answers to share_facebook.
 */
package gsn.zingplay.utils.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

import gsn.zingplay.utils.HandleHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Facebook session and tells the game of logins and shares.
 */
public class FacebookUtils {

    private static Activity activity;

    // Answers "login_facebook" when the session opens or fails to open
    private static final Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            JSONObject data = new JSONObject();
            try {
                if (session.isOpened()) {
                    data.put("error", 0);
                    data.put("access_token", session.getAccessToken());
                } else if (exception != null) {
                    data.put("error", 1);
                } else {
                    // States that are neither open nor failed send nothing to the game.
                    return;
                }
            } catch (JSONException e) {
                // A failed put is only logged; the partial object is still sent.
                e.printStackTrace();
            }
            HandleHelper.stopHandler("login_facebook", data.toString());
        }
    };

    public static void initSessionSocial(Activity act, Bundle savedInstanceState) {
        activity = act;
        // restoreSession gives back the session saved by onSaveInstanceState when the bundle holds
        // one; otherwise a new, unopened session becomes active.
        Session session = Session.restoreSession(act, null, null, savedInstanceState);
        Session.setActiveSession(session != null ? session : new Session(act));
    }

    public static void onStart() {
        Session.getActiveSession().addCallback(statusCallback);
    }

    public static void onStop() {
        Session.getActiveSession().removeCallback(statusCallback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }

    /**
     * @param result 0 posted, 1 no or another gesture, 2 error
     */
    public static void onDialogShareResult(int result) {
        JSONObject data = new JSONObject();
        try {
            data.put("error", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HandleHelper.stopHandler("share_facebook", data.toString());
    }
}
