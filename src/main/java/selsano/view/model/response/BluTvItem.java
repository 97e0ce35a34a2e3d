package selsano.view.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import selsano.view.model.raw.Property;

/**
 * A series read by its id for its properties (the redirect episode count).
 */
public final class BluTvItem {

    @SerializedName("Properties") private List<Property> properties;

    /**
     * Null when the JSON has no "Properties", so check it before iterating.
     */
    public List<Property> getProperties() {
        return properties;
    }
}
