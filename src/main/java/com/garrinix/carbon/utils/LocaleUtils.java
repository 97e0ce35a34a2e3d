/*
 * Holds one shared Turkish locale constant; the class cannot be instantiated.
 */
package com.garrinix.carbon.utils;

import java.util.Locale;

public final class LocaleUtils {
    public static final Locale TR = new Locale("TR", "tr");

    private LocaleUtils() { /*non instantiable*/ }
}
