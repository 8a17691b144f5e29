package com.gameupdate.tool;

import android.util.Log;

/**
 * Stand-in for the game-update plug-in (not part of this project): the singleton MainActivity runs
 * on its own thread. It has no update server to talk to here, so a run only logs that it started.
 */
public class FileTool implements Runnable {
    private static final FileTool instance = new FileTool();

    public static FileTool getInstance() {
        return instance;
    }

    @Override
    public void run() {
        Log.i("FileTool", "update check started");
    }
}
