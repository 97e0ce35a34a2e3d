/*
 * Parcelable comment with a username, the comment text and a date kept as a string.
 */
package com.garrinix.carbon.network.model;

import android.os.Parcelable;

public interface CarbonCommentInterface extends Parcelable {

    String getUsername();

    String getDate();

    String getComment();
}
