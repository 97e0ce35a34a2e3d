package selsano.view.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTypeAdapterTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();

    private Date read(String json) {
        return gson.fromJson(json, Date.class);
    }

    @Test
    public void readsLocalTimeZonesAndFractions() {
        // Text without a zone is read in the default local zone.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 1, 20, 30, 5).getTime(), read("\"2024-05-01T20:30:05\""));
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2024, Calendar.MAY, 1, 20, 30, 5);
        assertEquals(utc.getTime(), read("\"2024-05-01T20:30:05Z\""));
        // +03:00 is three hours ahead of UTC, so 20:30:05+03:00 is the instant 17:30:05Z.
        assertEquals(utc.getTimeInMillis() - 3 * 3600_000L, read("\"2024-05-01T20:30:05+03:00\"").getTime());
        // ".25" is a fraction of a second, which is 250 ms.
        assertEquals(utc.getTimeInMillis() + 250, read("\"2024-05-01T20:30:05.25Z\"").getTime());
    }

    @Test
    public void unreadableOrNullGivesNull() {
        // Text in any other format gives null instead of an exception.
        assertNull(read("\"01.05.2024 20:30\""));
        assertNull(read("\"\""));
        assertNull(read("null"));
    }

    @Test
    public void writesWhatItReads() {
        Date date = new GregorianCalendar(2024, Calendar.DECEMBER, 31, 23, 59, 58).getTime();
        // The output has local time with no zone and no fraction, so a round trip only holds for
        // whole seconds.
        assertEquals("\"2024-12-31T23:59:58\"", gson.toJson(date, Date.class));
        assertEquals(date, read(gson.toJson(date, Date.class)));
    }
}
