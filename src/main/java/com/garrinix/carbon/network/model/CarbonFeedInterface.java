/*
 * Parcelable feed entry with an id, title, spot, image URL and type, all as strings.
 */
package com.garrinix.carbon.network.model;

import android.os.Parcelable;

public interface CarbonFeedInterface extends Parcelable {

    String getId();

    String getTitle();

    String getSpot();

    String getImageUrl();

    String getType();
}
