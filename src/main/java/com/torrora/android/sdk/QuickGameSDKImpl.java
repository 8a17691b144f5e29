package com.torrora.android.sdk;

/**
 * SDK-wide settings: the layout variant, the shared cache path, the cached agreement text and the
 * product code given to QuickGameManager.init.
 */
public class QuickGameSDKImpl {
    public static boolean isTwTomato = false;
    public static boolean isUseSharePath = false;
    public static String agreementContent = null;

    private static final QuickGameSDKImpl instance = new QuickGameSDKImpl();
    private String productCode = "";

    public static QuickGameSDKImpl getInstance() {
        return instance;
    }

    void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    /** This build is not distributed through a sub-channel. */
    public String getChannelCode() {
        return "";
    }
}
