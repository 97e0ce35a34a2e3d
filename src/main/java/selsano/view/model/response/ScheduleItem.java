package selsano.view.model.response;

import com.garrinix.carbon.network.model.CarbonScheduleInterface;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import selsano.view.model.GsonParcelable;
import selsano.view.util.ImageUrls;

/**
 * The week's guide is a list of days, Monday first; a day holds its programmes, each a ScheduleItem
 * with title, start and image.
 */
public final class ScheduleItem extends GsonParcelable implements CarbonScheduleInterface {

    public static final Creator<ScheduleItem> CREATOR = creator(ScheduleItem.class);

    @SerializedName("Title") private String title;
    @SerializedName("StartDate") private Date date;
    @SerializedName("ImageId") private String imageId;
    @SerializedName("Programs") private ArrayList<ScheduleItem> programs;

    /**
     * Returns the day's own list, not a copy. The result is null when "Programs" is missing, and
     * day must not be null.
     */
    public static ArrayList<ScheduleItem> getScheduleItems(ScheduleItem day) {
        return day.programs;
    }

    @Override public String getImageUrl() {
        // Null when the JSON has no "ImageId".
        return imageId == null ? null : ImageUrls.buildImageUrl(imageId);
    }

    @Override public Date getDate() {
        return date;
    }

    @Override public String getTitle() {
        return title;
    }
}
