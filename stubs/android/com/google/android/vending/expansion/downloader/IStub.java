package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library's client connection (the library is not
 * available here).
 */
public interface IStub {
    void connect(Context c);

    void disconnect(Context c);

    Messenger getMessenger();
}
