package selsano.view.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The media link service's answer: the playable stream url of a media path.
 */
public final class MediaConfig {

    @SerializedName("Url") private String mediaUrl;

    /**
     * Null when the answer has no "Url".
     */
    public String getMediaUrl() {
        return mediaUrl;
    }
}
