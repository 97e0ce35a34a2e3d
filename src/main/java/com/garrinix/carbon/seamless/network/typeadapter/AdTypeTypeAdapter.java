/*
 * Maps AdType to and from its string identifier for Gson, writing the identifier and reading it
 * back through AdType.from; JSON null stays null in both directions.
 */
package com.garrinix.carbon.seamless.network.typeadapter;

import com.garrinix.carbon.seamless.network.model.AdType;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AdTypeTypeAdapter extends TypeAdapter<AdType> {

    @Override
    public void write(JsonWriter writer, AdType adType) throws IOException {
        if (adType == null) {
            writer.nullValue();
            return;
        }

        writer.value(adType.getIdentifier());
    }

    @Override
    public AdType read(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case NULL:
                reader.nextNull();
                return null;
            default:
                // Any non-null token, numbers included, is read in its string form before the
                // lookup.
                return AdType.from(reader.nextString());
        }
    }

}
