package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 session. Facebook's login is not run here: the host gives its
 * result back as an activity result whose data carries the "access_token" extra, which opens the
 * session; any other result fails the login. Status callbacks hear of either.
 */
public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final String SAVED_TOKEN = "com.facebook.Session.token";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * The context and cachingStrategy are not used here, and the token comes only from the saved
     * bundle. The Facebook SDK gives a restored session the caching strategy passed in.
     */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(SAVED_TOKEN)) {
            return null;
        }
        Session session = new Session(context);
        session.accessToken = bundle.getString(SAVED_TOKEN);
        session.state = session.accessToken != null ? SessionState.OPENED : SessionState.CREATED;
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString(SAVED_TOKEN, session.accessToken);
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        Exception error = null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            accessToken = token;
            state = SessionState.OPENED;
        } else {
            state = SessionState.CLOSED_LOGIN_FAILED;
            error = new Exception("Facebook login failed");
        }
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, error);
        }
        return true;
    }
}
