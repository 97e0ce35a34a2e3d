/*
 * Converts AdSize to and from JSON strings of the form width x height, such as "300x600", for
 * Gson. Reading splits the text on the letter x and parses both numbers. When the pair matches one
 * of the library's four named sizes checked below, that shared constant comes back; otherwise a
 * new AdSize is built. Malformed text falls back to BANNER, and JSON null maps to a null AdSize in
 * both directions.
 */
package com.garrinix.carbon.seamless.network.typeadapter;

import com.google.android.gms.ads.AdSize;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

public class AdSizeTypeAdapter extends TypeAdapter<AdSize> {

    @Override
    public void write(JsonWriter writer, AdSize adSize) throws IOException {
        if (adSize == null) {
            writer.nullValue();
            return;
        }

        writer.value(toString(adSize));
    }

    @Override
    public AdSize read(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case NULL:
                reader.nextNull();
                return null;
            default:
                return fromString(reader.nextString());
        }
    }

    private AdSize fromString(String adSizeString) {
        // split drops trailing empty parts, so "300x" gives one part and "1x2x3" gives three; both
        // fall back to BANNER.
        String[] size = adSizeString.split("x");
        if (size.length != 2) {
            return AdSize.BANNER;
        }

        int width, height;
        try {
            width = Integer.valueOf(size[0]);
            height = Integer.valueOf(size[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return AdSize.BANNER;
        }

        if (width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight()) {
            return AdSize.BANNER;
        }

        if (width == AdSize.MEDIUM_RECTANGLE.getWidth() &&
                height == AdSize.MEDIUM_RECTANGLE.getHeight()) {
            return AdSize.MEDIUM_RECTANGLE;
        }

        if (width == AdSize.FULL_BANNER.getWidth() && height == AdSize.FULL_BANNER.getHeight()) {
            return AdSize.FULL_BANNER;
        }

        if (width == AdSize.LEADERBOARD.getWidth() && height == AdSize.LEADERBOARD.getHeight()) {
            return AdSize.LEADERBOARD;
        }

        // Any width and height pair that matches none of the four constants becomes a custom size
        // here.
        return new AdSize(width, height);
    }

    private String toString(AdSize adSize) {
        return String.format(Locale.getDefault(), "%dx%d", adSize.getWidth(), adSize.getHeight());
    }

}
