package com.garrinix.carbon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {
    @Test
    public void dayOfWeekStartsWithMonday() {
        // Monday is 0 and Sunday 6, one below the ISO value of 1..7.
        assertEquals(LocalDate.now().getDayOfWeek().getValue() - 1, DateUtils.getCurrentDayOfWeek());
    }

    @Test
    public void addingDaysKeepsWallClockAcrossDstAndLeavesArgument() {
        TimeZone saved = TimeZone.getDefault();
        // In this zone the clocks go forward overnight. The default zone is restored in finally,
        // so later tests keep their own.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Date before = new GregorianCalendar(2020, Calendar.MARCH, 28, 20, 0).getTime();
            long millis = before.getTime();
            Date after = DateUtils.addDaysToDate(before, 1);
            Calendar c = Calendar.getInstance();
            c.setTime(after);
            // A day step keeps 20:00 on the wall clock, although that day has only 23 hours.
            assertEquals(20, c.get(Calendar.HOUR_OF_DAY));
            assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
            // The argument is left unchanged.
            assertEquals(millis, before.getTime());
            // hours are elapsed time: 24 h over the switch lands at 21:00
            c.setTime(DateUtils.addHoursToDate(before, 24));
            assertEquals(21, c.get(Calendar.HOUR_OF_DAY));
            // Null in gives null out.
            assertNull(DateUtils.addDaysToDate(null, 1));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
