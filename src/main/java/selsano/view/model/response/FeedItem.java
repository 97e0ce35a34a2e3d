package selsano.view.model.response;

import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import selsano.view.model.GsonParcelable;
import selsano.view.model.raw.Ancestor;
import selsano.view.model.raw.MediaFile;
import selsano.view.model.raw.Property;
import selsano.view.util.ImageUrls;

/**
 * A content item of a feed list. Equality stays identity: lists are searched for the same instance.
 */
public class FeedItem extends GsonParcelable implements CarbonFeedInterface {

    /**
     * Subclasses declare their own CREATOR, so a parcel rebuilds them as their own type.
     */
    public static final Creator<FeedItem> CREATOR = creator(FeedItem.class);

    public static final String CONTENT_TYPE_GALLERY = "PhotoGallery";
    public static final String CONTENT_TYPE_VIDEO = "Video";

    @SerializedName("_Id") private String id;
    @SerializedName("Title") private String title;
    @SerializedName("Description") private String spot;
    @SerializedName("Path") private String path;
    @SerializedName("Url") private String url;
    @SerializedName("Type") private String type;
    @SerializedName("ContentType") private String contentType;
    @SerializedName("Ancestors") private List<Ancestor> ancestors;
    @SerializedName("Files") private List<MediaFile> files;
    @SerializedName("Properties") private List<Property> properties;
    /** Set on the client (episodes past the redirect count); it travels in the parcel too. */
    private boolean showBluTv;

    public FeedItem() {
    }

    /**
     * For items built on the client. Files, type and properties stay null, so there is no image
     * URL, isGallery() and isVideo() are false, and ads stay on.
     */
    public FeedItem(String id, String title, String spot) {
        this.id = id;
        this.title = title;
        this.spot = spot;
    }

    @Override public String getId() {
        return id;
    }

    @Override public String getTitle() {
        return title;
    }

    @Override public String getSpot() {
        return spot;
    }

    /**
     * Null when no file is an image; otherwise the first image id goes through
     * ImageUrls.buildImageUrl.
     */
    @Override public String getImageUrl() {
        String imageId = getImageId();
        return imageId == null ? null : ImageUrls.buildImageUrl(imageId);
    }

    @Override public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public List<Ancestor> getAncestors() {
        return ancestors;
    }

    /** Id of the first image among the files, or null. */
    public String getImageId() {
        if (files != null) {
            for (MediaFile file : files) {
                // The first image wins; any later image file is ignored.
                if (file.isImage()) return file.getId();
            }
        }
        return null;
    }

    /** The video files, in the order the server sends them. */
    public List<MediaFile> getMediaFiles() {
        // Never null: the list is empty when files is missing or holds only images.
        List<MediaFile> mediaFiles = new ArrayList<>();
        if (files != null) {
            for (MediaFile file : files) {
                if (!file.isImage()) mediaFiles.add(file);
            }
        }
        return mediaFiles;
    }

    /**
     * Exact, case-sensitive match on "ContentType"; a null contentType gives false.
     */
    public boolean isGallery() {
        return CONTENT_TYPE_GALLERY.equals(contentType);
    }

    public boolean isVideo() {
        return CONTENT_TYPE_VIDEO.equals(contentType);
    }

    public boolean is360Enabled() {
        // Only a case-insensitive "true" turns this on; a missing property means off.
        return "true".equalsIgnoreCase(getProperty("Is360"));
    }

    /** On unless the item's "AdsEnabled" property says false. */
    public boolean isAdsEnabled() {
        // Defaults the opposite way to is360Enabled(): a missing property keeps ads on.
        return !"false".equalsIgnoreCase(getProperty("AdsEnabled"));
    }

    public boolean showBluTv() {
        return showBluTv;
    }

    public void setShowBluTv(boolean showBluTv) {
        this.showBluTv = showBluTv;
    }

    private String getProperty(String name) {
        if (properties != null) {
            for (Property property : properties) {
                // The first property with the name wins. name must not be null, but a null
                // property name is skipped.
                if (name.equals(property.getName())) return property.getValue();
            }
        }
        return null;
    }
}
