package com.torrora.android.sdk.model;

/**
 * The outcome of a login attempt: SUCCESS, or CANCELED when the account screens close without one.
 */
public class QGUserHolder {
    public static final int SUCCESS = 1;
    public static final int CANCELED = 2;

    /**
     * Meant to hold SUCCESS or CANCELED, but the constructor takes any int unchecked.
     */
    private final int stateCode;

    public QGUserHolder(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }
}
