/*
 * Mirrors SharedPreferences writes into a JSON file, info.qg under a quickgame/linfo folder on
 * external storage, with one section per preferences name. The constructor turns the file mirror
 * on only when storage is mounted and write permission is granted. It loads the file and compares
 * each side's stored update_time to decide whether reads prefer SharedPreferences or the file
 * section. Writes need beginEdit first; put and remove calls then go to the editor and, when the
 * mirror is on, to the in-memory section. commit stamps update_time, commits the editor and
 * rewrites the whole file.
 */
package com.torrora.android.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.utils.log.QGLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsCache {
    Context context;
    String prefsName;
    /**
     * fileJson is the whole parsed file and section is the very object stored under prefsName
     * inside it, so edits to section are included when fileJson is written.
     */
    JSONObject section,fileJson;
    /**
     * True only when the constructor found storage mounted and permission granted; every file step
     * is skipped otherwise.
     */
    boolean cacheReady = false;
    /**
     * Stays true unless the file's update_time is strictly newer than the SharedPreferences one.
     * For example, a file stamp of 200 against 150 switches reads to the file, while equal stamps
     * keep SharedPreferences.
     */
    boolean useSharedPrefs = true;
    SharedPreferences prefs;
    /**
     * Null until beginEdit, so putString, putLong, remove and commit must come after a beginEdit
     * call.
     */
    SharedPreferences.Editor editor;

    public PrefsCache(Context context, String prefsname) {
        this.context = context;
        prefsName = prefsname;
        prefs = context.getSharedPreferences(prefsname, Context.MODE_PRIVATE);

        // This is 0 when SharedPreferences was never committed, so any positive file stamp is
        // newer.
        long spLastUpdateTime = prefs.getLong("update_time",0);
        boolean isAllowed = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Log.d("QGSP","isAllowed" + isAllowed);
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&isAllowed) {
            cacheReady = true;
            Log.e("QGSP","11111111111111");
            // readJsonFile returns an empty object for a missing, empty or unparsable file, so
            // fileJson is non-null in the branches below.
            fileJson = readJsonFile();
            if(fileJson.has(prefsname)) {
                try {
                    section = fileJson.getJSONObject(prefsname);
                    //check update_time from file
                    if(section.has("update_time")) {
                        long lastCacheTime = section.getLong("update_time");
                        if(lastCacheTime > spLastUpdateTime) {
                            useSharedPrefs = false;
                        }
                    }
                } catch (JSONException e) {
                    // A value under prefsName that is not an object, or an unreadable update_time,
                    // resets the section to a new empty object, which replaces the old one in the
                    // file on the next write.
                    section = new JSONObject();
                    try {
                        fileJson.put(prefsname,section);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                section = new JSONObject();
                try {
                    fileJson.put(prefsname,section);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void beginEdit() {
        editor = prefs.edit();
    }

    /**
     * The folder is a fixed shared name when QuickGameSDKImpl.isUseSharePath is set and the
     * package name otherwise. commit builds the same path, so both must change together. The
     * folder is created even when no file is then read.
     */
    public JSONObject readJsonFile() {
        if(!cacheReady) return null;

        String path = "";
        //加载分包路径
        if(QuickGameSDKImpl.isUseSharePath) {
            path = "quickgame/linfo/com.torrora.sharepath";
        } else {
            path = "quickgame/linfo/" + context.getPackageName();
        }
        Log.d("QGSp","final_path="+path);
        File f = new File(Environment.getExternalStorageDirectory(), path);
        if (!f.exists()) {
            Log.d("QGSp","dir not exists,start mkdirs.");
            f.mkdirs();
        }
        JSONObject ret = new JSONObject();
        File infoFile = new File(f, "info.qg");
        if(!infoFile.exists() || infoFile.length() == 0) return new JSONObject();
        try {
        FileInputStream is = new FileInputStream(infoFile);
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] bbuf = new byte[1024];
        int ch = -1;
        // All bytes are gathered before decoding, then decoded with the platform default charset
        // by ByteArrayOutputStream.toString.
        while((ch = is.read(bbuf)) != -1) {
              sb.write(bbuf,0,ch);
        }
        is.close();
        ret = new JSONObject(sb.toString());
    } catch (Exception e) {
        e.printStackTrace();
    }
        return ret;
    }

    /**
     * With the mirror off, the value goes only to the editor. Nothing is stored until commit.
     */
    public void putString(String key, String value) {
        Log.d("QGSp","putString -- key:" + key + ",value:" + value);
        editor.putString(key, value);
        if(!cacheReady) return;
        section.remove(key);
        try {
            section.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file section is consulted only when useSharedPrefs is false. A key missing from the
     * section still falls back to SharedPreferences, and a read error returns the given default.
     */
    public String getString(String key, String value) {
        Log.d("QGSp","getString -- key:" + key + ",value:" + value);
        if(useSharedPrefs) {
            return prefs.getString(key, value);
        }

        if(!cacheReady) return value;
        if(section.has(key)) {
            try {
                return section.getString(key);
            } catch (JSONException e) {
                QGLog.LogException(e);
                return value;
            }
        }
        return prefs.getString(key,value);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        if(!cacheReady) return;
        section.remove(key);
        try {
            section.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is also dropped from the section, so it leaves the file at the next commit.
     */
    public void remove(String key) {
        Log.e("QGSP","remove");
        editor.remove(key);
        if(!cacheReady) return;
        if(section.has(key)) {
          section.remove(key);
        }
    }

    /**
     * putLong runs before editor.commit so the same update_time lands in both SharedPreferences
     * and the section, leaving the two stamps equal after this commit.
     */
    public void commit() {
        Log.e("QGSP","commit");
        putLong("update_time",System.currentTimeMillis());
        editor.commit();
        if(!cacheReady) return;
        if(section.length() == 0) {
            return;
        }

        String path = "";
        if(QuickGameSDKImpl.isUseSharePath) {
            path = "quickgame/linfo/com.torrora.sharepath";
        } else {
            path = "quickgame/linfo/" + context.getPackageName();
        }
        Log.d("QGSp","final_path="+path);
        File f = new File(Environment.getExternalStorageDirectory(), path);
        if (!f.exists()) {
            f.mkdirs();
        }
        File infoFile = new File(f, "info.qg");
        try {
            FileOutputStream fs = new FileOutputStream(infoFile);
            // The whole fileJson is rewritten, including other preferences names' sections, as
            // bytes in the platform default charset.
            fs.write(fileJson.toString().getBytes());
            fs.flush();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
