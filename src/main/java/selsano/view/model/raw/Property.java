package selsano.view.model.raw;

import com.google.gson.annotations.SerializedName;

/**
 * A named setting of a content item; the value is text even for numbers and flags.
 */
public final class Property {

    @SerializedName("Name") private String name;
    @SerializedName("Value") private String value;

    public String getName() {
        return name;
    }

    /**
     * The text is compared by callers, as FeedItem does with "true"/"false" ignoring case.
     */
    public String getValue() {
        return value;
    }
}
