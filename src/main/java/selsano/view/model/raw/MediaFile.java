package selsano.view.model.raw;

import com.google.gson.annotations.SerializedName;

/**
 * One of a content item's "Files": an image ("Type" Image, shown by its id) or a video stream
 * (its "Path" goes to the media link service; live streams carry an "EndDate").
 */
public final class MediaFile {

    public static final String TYPE_IMAGE = "Image";

    @SerializedName("_Id") private String id;
    @SerializedName("Type") private String type;
    @SerializedName("Path") private String path;
    /** yyyy-MM-dd'T'HH:mm:ss'Z', null for on-demand videos. */
    @SerializedName("EndDate") private String endDate;

    public String getId() {
        return id;
    }

    /**
     * Only an exact, case-sensitive "Image" counts as an image; any other type, null included,
     * counts as a video.
     */
    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    public String getPath() {
        return path;
    }

    /**
     * Kept as text, not as a Date; DateTypeAdapter.parse reads this form.
     */
    public String getEndDate() {
        return endDate;
    }
}
