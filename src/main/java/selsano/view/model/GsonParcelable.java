package selsano.view.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Array;
import java.util.Date;

import selsano.view.network.DateTypeAdapter;

/**
 * Base of the models that travel in intents and bundles: the parcel carries the model as JSON,
 * nested lists included.
 */
public abstract class GsonParcelable implements Parcelable {

    /**
     * The same Gson, with the same date adapter, writes and reads every parcel, so dates make the
     * round trip.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes out as one JSON string, so every non-transient field travels,
        // client-set flags included.
        dest.writeString(GSON.toJson(this));
    }

    /**
     * Each subclass passes its own class, so createFromParcel rebuilds the concrete type and not
     * the base.
     */
    protected static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override public T createFromParcel(Parcel source) {
                return GSON.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override public T[] newArray(int size) {
                // The array is made with the runtime type, so the cast to T[] holds.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
