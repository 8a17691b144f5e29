/*
 * Reads a text asset, chooses a character set from its first two bytes, and returns at most its
 * first 200 lines joined by newlines.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetTextReader {
    /**
     * The IOException is only logged, so a failure to open returns an empty string and a failure
     * while reading returns the lines read so far. The asset is opened twice because
     * detectEncoding closes the stream it inspects.
     */
    public static String readAssetText(Context context, String filePath) {
        StringBuffer stringBuffer = new StringBuffer();
        String line;
        AssetManager assetManager = context.getAssets();
        BufferedReader bf;
        try {
            String encoding = detectEncoding(assetManager.open(filePath));
            InputStream inputStream = assetManager.open(filePath);
            bf = new BufferedReader(new InputStreamReader(inputStream, encoding));
            line = bf.readLine();
            int index = 0;
            while (line != null) {
                index++;
                // A newline is added before each line after the first, so there is no trailing
                // newline; lines a, b, c give "a\nb\nc".
                if (index >= 2) {
                    stringBuffer.append("\n");
                }
                stringBuffer.append(line);
                line = bf.readLine();
                // read at most 200 lines
                if (index == 200) break;
            }
            bf.close();
        } catch (IOException e) {
            Log.e("QuickGame", e.getMessage());
        }
        return stringBuffer.toString();
    }

    /**
     * Combines the first two bytes into one value, high byte first. Bytes 0xEF 0xBB give 0xefbb
     * and UTF-8, 0xFF 0xFE give "Unicode", and 0xFE 0xFF give UTF-16BE. Anything else gives GBK,
     * including a stream under two bytes, where read returns -1 and p turns negative. The passed
     * stream is closed here.
     */
    public static String detectEncoding(InputStream inputStream) {
        String encoding;
        try {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            int p = (bis.read() << 8) + bis.read();
            switch (p) {
                case 0xefbb:
                    encoding = "UTF-8";
                    break;
                case 0xfffe:
                    encoding = "Unicode";
                    break;
                case 0xfeff:
                    encoding = "UTF-16BE";
                    break;
                default:
                    encoding = "GBK";
            }
            inputStream.close();
        } catch (IOException e) {
            Log.e("QuickGame", e.getMessage());
            return "";
        }
        return encoding;
    }
}
