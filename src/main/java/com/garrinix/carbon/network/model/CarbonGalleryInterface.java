/*
 * Parcelable gallery entry with an id, title, description and image URL, all as strings.
 */
package com.garrinix.carbon.network.model;

import android.os.Parcelable;

public interface CarbonGalleryInterface extends Parcelable {

    String getId();

    String getTitle();

    String getDescription();

    String getImageUrl();
}
