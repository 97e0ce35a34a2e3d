/*
 * String helpers that join non-empty parts with a separator and upper-case a first letter.
 */
package com.garrinix.carbon.utils;

import android.text.TextUtils;

public final class CarbonTextUtils {

    private CarbonTextUtils() {
    }

    public static String joinWithUnderscore(final String... items) {
        return join("_", items);
    }

    public static String joinWithDash(final String... items) {
        return join(" - ", items);
    }

    public static String joinWithDashNoSpace(final String... items) {
        return join("-", items);
    }

    @SuppressWarnings("PMD.ConsecutiveLiteralAppends")
    public static String join(final CharSequence separator, final String... items) {
        final StringBuilder builder = new StringBuilder();
        int i = 0;
        // Null and empty items are skipped, and the counter i counts only kept items, so
        // separators appear only between them. join("_", "a", "", "b") gives "a_b", and all-empty
        // input gives "".
        for (final String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if (i++ == 0) {
                builder.append(item);
            } else {
                builder
                        .append(separator)
                        .append(item);
            }
        }
        return builder.toString();
    }

    /**
     * Only the first char changes, so "samsung" gives "Samsung". Null or empty input gives "".
     */
    public static String capitalizeFirstChar(final String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        final StringBuilder stringBuilder = new StringBuilder(text);
        stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
        return stringBuilder.toString();
    }

}
