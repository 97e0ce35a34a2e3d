// Stand-in for Hawk 1.x: a key-value store over SharedPreferences; each value is kept as its class name and its Gson JSON.
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class Hawk {
    private static final String SEPARATOR = "##";
    private static final Gson GSON = new Gson();
    private static SharedPreferences prefs;

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    static void open(Context context) {
        prefs = context.getSharedPreferences("Hawk", Context.MODE_PRIVATE);
    }

    /** A null value removes the key. */
    public static <T> boolean put(String key, T value) {
        if (value == null) {
            return remove(key);
        }
        return store().edit().putString(key, value.getClass().getName() + SEPARATOR + GSON.toJson(value)).commit();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String stored = store().getString(key, null);
        if (stored == null) {
            return null;
        }
        int at = stored.indexOf(SEPARATOR);
        try {
            return (T) GSON.fromJson(stored.substring(at + SEPARATOR.length()), Class.forName(stored.substring(0, at)));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static <T> T get(String key, T defaultValue) {
        T value = get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean contains(String key) {
        return store().contains(key);
    }

    public static boolean remove(String key) {
        return store().edit().remove(key).commit();
    }

    private static SharedPreferences store() {
        if (prefs == null) {
            throw new IllegalStateException("Hawk.init(context).build() must be called first");
        }
        return prefs;
    }
}
