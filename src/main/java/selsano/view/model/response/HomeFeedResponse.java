package selsano.view.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The home page: an object holding its feed list.
 */
public final class HomeFeedResponse {

    @SerializedName("Items") private ArrayList<FeedItem> feedList;

    /**
     * Null when the JSON has no "Items".
     */
    public ArrayList<FeedItem> getFeedList() {
        return feedList;
    }
}
