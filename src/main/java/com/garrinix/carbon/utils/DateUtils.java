/*
 * Day-of-week and date arithmetic on Calendar in the default time zone. A null date comes back as
 * null.
 */
package com.garrinix.carbon.utils;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * @return day of week starting with Monday as 0
     */
    public static int getCurrentDayOfWeek() {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Adding 5 mod 7 maps Monday 2 to 0,
        // Saturday 7 to 5 and Sunday 1 to 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public static Date addHoursToDate(final Date date, final int hours) {
        if (date == null) {
            return null;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, hours);
        return cal.getTime();
    }

    public static Date addDaysToDate(final Date date, final int days) {
        if (date == null) {
            return null;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

}
