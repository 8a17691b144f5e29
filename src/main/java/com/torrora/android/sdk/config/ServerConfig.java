package com.torrora.android.sdk.config;

/**
 * Public and mutable, so changing serverUrls[0] redirects every later request.
 */
public class ServerConfig {
    /** The account and payment server; requests go to the first entry. */
    public static String[] serverUrls = {"https://game.account.example"};
}
