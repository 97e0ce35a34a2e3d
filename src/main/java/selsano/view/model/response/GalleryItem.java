package selsano.view.model.response;

import com.garrinix.carbon.network.model.CarbonGalleryInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import selsano.view.model.GsonParcelable;
import selsano.view.util.ImageUrls;

/**
 * A photo gallery read by its id, whose "Files" are its pictures; each picture is a GalleryItem too,
 * shown by its id.
 */
public final class GalleryItem extends GsonParcelable implements CarbonGalleryInterface {

    public static final Creator<GalleryItem> CREATOR = creator(GalleryItem.class);

    @SerializedName("_Id") private String id;
    @SerializedName("Title") private String title;
    @SerializedName("Description") private String description;
    /**
     * Pictures are GalleryItems too; this is null when "Files" is missing.
     */
    @SerializedName("Files") private ArrayList<GalleryItem> items;

    @Override public String getId() {
        return id;
    }

    @Override public String getTitle() {
        return title;
    }

    @Override public String getDescription() {
        return description;
    }

    @Override public String getImageUrl() {
        // The item's own id is its image id; no other field is consulted.
        return ImageUrls.buildImageUrl(id);
    }

    public ArrayList<GalleryItem> getItems() {
        return items;
    }
}
