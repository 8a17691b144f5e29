/*
 * Immutable user data from a login. The four values are fixed by the constructor, and any of them
 * may be null.
 */
package com.torrora.android.sdk.bean;

public class QGUserData {
    private final String uid;
    private final String displayUid;
    private final String userName;
    private final String token;

    public QGUserData(String uid, String displayUid, String userName, String token) {
        this.uid = uid;
        this.displayUid = displayUid;
        this.userName = userName;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns displayUid; the lower-case d is part of the name that callers use.
     */
    public String getdisplayUid() {
        return displayUid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
