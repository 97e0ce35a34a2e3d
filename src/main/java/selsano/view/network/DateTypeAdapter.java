package selsano.view.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the CMS dates, yyyy-MM-dd'T'HH:mm:ss with optional fractional seconds and an optional zone
 * ("Z" or +hh:mm; without one the time is local). A date it cannot read becomes null.
 */
public final class DateTypeAdapter extends TypeAdapter<Date> {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Group 1 is the date and time, group 2 the optional fraction, group 3 the optional zone.
     * "+0300" is accepted as well as "+03:00".
     */
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    @Override public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            // Written without a zone, in the default time zone; parse reads a zoneless value as
            // local, so the instant survives. Milliseconds are dropped.
            out.value(new SimpleDateFormat(PATTERN, Locale.US).format(date));
        }
    }

    @Override public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return parse(in.nextString());
    }

    public static Date parse(String text) {
        // text must not be null. matches() needs the whole string, so trailing text gives null.
        Matcher matcher = DATE.matcher(text.trim());
        if (!matcher.matches()) return null;
        // A new formatter per call: SimpleDateFormat is not thread-safe and Gson runs on io threads.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        String zone = matcher.group(3);
        if (zone != null) {
            // "Z" maps to UTC; "+03:00" maps to GMT+03:00, and "+0300" to GMT+0300.
            format.setTimeZone(TimeZone.getTimeZone(zone.equals("Z") ? "UTC" : "GMT" + zone));
        }
        try {
            long time = format.parse(matcher.group(1)).getTime();
            String fraction = matcher.group(2);
            if (fraction != null) {
                // The fraction is padded, then cut to milliseconds: ".5" gives 500 and ".1234567"
                // gives 123.
                time += Long.parseLong((fraction + "00").substring(0, 3));
            }
            return new Date(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
