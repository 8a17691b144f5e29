/*
 * Extends the Unity player activity so that, after normal creation, FileTool's shared instance
 * runs on its own thread.
 */
package com.ray.lhsl;

import android.os.Bundle;

import com.gameupdate.tool.FileTool;
import com.dalritro.pmdg.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(FileTool.getInstance()).start();
    }
}
