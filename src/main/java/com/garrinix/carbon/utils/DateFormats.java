/*
 * Shared "HH:mm" and "HH" formatters in the LocaleUtils.TR locale. SimpleDateFormat holds mutable
 * state, so threads must not use them concurrently.
 */
package com.garrinix.carbon.utils;

import java.text.SimpleDateFormat;

public final class DateFormats {

    public static final SimpleDateFormat DATE_FORMAT_HOUR_MINUTE = new SimpleDateFormat("HH:mm", LocaleUtils.TR);
    public static final SimpleDateFormat DATE_FORMAT_HOUR = new SimpleDateFormat("HH", LocaleUtils.TR);


    private DateFormats() {
    }

}
