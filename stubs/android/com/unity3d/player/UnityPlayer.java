package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view (the engine is not part of this project). It keeps
 * the activity Unity would keep, writes one log line (tag "UnitySendMessage") per message the game would
 * receive, and takes the engine's lifecycle and input calls without showing anything.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        Log.i("UnitySendMessage", object + "." + method + "(" + arg + ")");
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** The engine takes every event it is given. */
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
