/*
 * Reads one value from a properties file in the app's assets, opening and parsing the file again
 * on every call. It returns null when the key is absent or the file cannot be opened or read, and
 * it prints the IOException instead of throwing it. A null context fails at checkNotNull with
 * NullPointerException.
 */
package com.garrinix.carbon.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertyUtils {

    private PropertyUtils() { }

    public static String getValueForKey(Context context, String path, String key) {
        Preconditions.checkNotNull(context);
        AssetManager assetManager = context.getResources().getAssets();
        String value = null;
        try {
            InputStream inputStream = assetManager.open(path);
            Properties properties = new Properties();
            properties.load(inputStream);
            inputStream.close();
            value = (String) properties.get(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }
}
