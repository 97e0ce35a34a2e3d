/*
 * Parcelable push message with an id, title, body and type, all as strings.
 */
package com.garrinix.carbon.network.model;

import android.os.Parcelable;

public interface CarbonPushInterface extends Parcelable {

    String getId();

    String getTitle();

    String getBody();

    String getType();
}
