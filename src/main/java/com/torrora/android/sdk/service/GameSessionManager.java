package com.torrora.android.sdk.service;

import android.content.Context;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.LoginSession;
import com.torrora.android.sdk.utils.PrefsCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's session. The last login is kept with PrefsCache so that the next start can
 * log in again with its token.
 */
public class GameSessionManager {
    private static final String PREFS_NAME = "qg_session";
    /**
     * Same order as the values array in login. logout removes exactly these keys.
     */
    private static final String[] KEYS = {"uid", "displayUid", "userName", "token"};
    /**
     * One instance per process, created when the class loads.
     */
    private static final GameSessionManager instance = new GameSessionManager();

    private LoginSession loginSession;

    public static GameSessionManager getInstance() {
        return instance;
    }

    /** The current session, or null before a login. */
    public LoginSession getLoginSession() {
        return loginSession;
    }

    /** Starts a session from the user data of a login answer and keeps it for the next start. */
    public QGUserData login(Context context, JSONObject data) throws JSONException {
        // uid and token are required, and getString throws JSONException when either is missing. A
        // missing displayUid or userName becomes "".
        QGUserData user = new QGUserData(data.getString("uid"), data.optString("displayUid"),
                data.optString("userName"), data.getString("token"));
        // The session is set before the prefs are written, so it is current for this run whatever
        // the write does.
        loginSession = new LoginSession(user);
        String[] values = {user.getUid(), user.getdisplayUid(), user.getUserName(), user.getToken()};
        PrefsCache cache = new PrefsCache(context, PREFS_NAME);
        cache.beginEdit();
        // All four keys are written in one edit with one commit.
        for (int i = 0; i < KEYS.length; i++) {
            cache.putString(KEYS[i], values[i]);
        }
        cache.commit();
        return user;
    }

    /** Makes the kept session current; false when no login was kept. */
    public boolean restore(Context context) {
        PrefsCache cache = new PrefsCache(context, PREFS_NAME);
        String uid = cache.getString("uid", "");
        String token = cache.getString("token", "");
        // An empty uid or token means no usable login was kept. The other two fields may be empty.
        if (uid.isEmpty() || token.isEmpty()) {
            return false;
        }
        // The kept token is not checked here. A stale token fails only at the server.
        loginSession = new LoginSession(new QGUserData(uid, cache.getString("displayUid", ""),
                cache.getString("userName", ""), token));
        return true;
    }

    /** Ends the session, the kept one too. */
    public void logout(Context context) {
        // Clears memory first, then removes the kept keys in one commit.
        loginSession = null;
        PrefsCache cache = new PrefsCache(context, PREFS_NAME);
        cache.beginEdit();
        for (String key : KEYS) {
            cache.remove(key);
        }
        cache.commit();
    }

    /** Refreshes the session's user data from the server's profile; false without a session or uid. */
    public boolean parseUserInfo(JSONObject profile) {
        LoginSession session = loginSession;
        // A profile without "uid" is ignored entirely.
        if (session == null || !profile.has("uid")) {
            return false;
        }
        QGUserData old = session.getUserData();
        // The uid always comes from the profile, and the token is always kept. For example,
        // {"uid":"42","userName":"A"} keeps the old displayUid.
        loginSession = new LoginSession(new QGUserData(profile.optString("uid"),
                profile.optString("displayUid", old.getdisplayUid()),
                profile.optString("userName", old.getUserName()), old.getToken()));
        return true;
    }
}
