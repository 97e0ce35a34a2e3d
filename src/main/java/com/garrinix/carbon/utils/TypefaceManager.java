/*
 * Caches typefaces loaded from the assets' fonts folder in a static map, so later requests for the
 * same name reuse the loaded typeface.
 */
package com.garrinix.carbon.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;

@SuppressWarnings("unused")
public final class TypefaceManager {

    private static final ArrayMap<String, Typeface> TYPEFACE_MAP = new ArrayMap<>();

    private TypefaceManager() {
        //no instance
    }

    public static Typeface getTypeface(Context context, String typefaceName) {
        // On a miss, "fonts/" plus the name is loaded, so "Regular.ttf" becomes
        // "fonts/Regular.ttf". The result is stored under the name for later calls.
        Typeface typeface = TYPEFACE_MAP.get(typefaceName);
        if (typeface == null) {
            typeface = createTypeface(context, typefaceName);
            TYPEFACE_MAP.put(typefaceName, typeface);
        }
        return typeface;
    }

    private static Typeface createTypeface(Context context, String typefaceName) {
        String fontPath = "fonts/".concat(typefaceName);
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }
}
