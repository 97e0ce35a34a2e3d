/*
 * Shared date formats in a Turkish locale, so month and weekday names come out in Turkish. The
 * date-time pattern has a literal T and no time zone part.
 */
package selsano.view.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AppDateFormats {
    /**
     * Date format constants.
     */
    public static final SimpleDateFormat DATE_FORMAT_HOUR_MINUTE = new SimpleDateFormat("HH:mm", new Locale("TR", "tr"));
    public static final SimpleDateFormat DATE_FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("TR", "tr"));
    public static final SimpleDateFormat DATE_FORMAT_DAY_NAME = new SimpleDateFormat("dd MMMM EEEE HH:mm", new Locale("TR", "tr"));
}
