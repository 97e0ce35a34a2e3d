/*
 * Parcelable schedule entry with an image URL, a date and a title.
 */
package com.garrinix.carbon.network.model;

import android.os.Parcelable;

import java.util.Date;

public interface CarbonScheduleInterface extends Parcelable {

    String getImageUrl();

    Date getDate();

    String getTitle();
}
