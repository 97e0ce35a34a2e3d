package selsano.view.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import selsano.view.model.raw.Ancestor;

/**
 * A contest form; its ancestors name the series it belongs to.
 */
public final class Competition {

    @SerializedName("_Id") private String id;
    @SerializedName("Title") private String title;
    @SerializedName("Ancestors") private List<Ancestor> ancestorList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null when "Ancestors" is missing; the order is as the server sends it.
     */
    public List<Ancestor> getAncestorList() {
        return ancestorList;
    }
}
