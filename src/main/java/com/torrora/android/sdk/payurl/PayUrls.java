/*
 * Builds payment endpoint URLs once, at class load, by appending fixed paths to the first
 * configured server URL.
 */
package com.torrora.android.sdk.payurl;

import com.torrora.android.sdk.config.ServerConfig;

public class PayUrls {
    public static final String payCenterUrl = ServerConfig.serverUrls[0] + "/payH5/payCenter";
    public static final String uorderCenterUrl = ServerConfig.serverUrls[0] + "/secent/uorderCent";
    public static final String fbActiveUrl = ServerConfig.serverUrls[0] + "/payH5/fbActive";
}
