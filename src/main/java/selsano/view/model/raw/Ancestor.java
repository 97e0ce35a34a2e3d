package selsano.view.model.raw;

import com.google.gson.annotations.SerializedName;

/**
 * A container above a content item (series, show, section), as the CMS lists it in "Ancestors".
 */
public final class Ancestor {

    /**
     * Filled only by Gson; there are no setters, and a missing key leaves its field null.
     */
    @SerializedName("_Id") private String id;
    /** Slug with dashes, e.g. "yeni-dizi". */
    @SerializedName("IxName") private String name;
    @SerializedName("ContentType") private String contentType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }
}
