/*
 * Parcelable item that exposes its title and description text as resource ids, plus a click
 * listener.
 */
package com.garrinix.carbon.network.model;

import android.os.Parcelable;
import android.view.View;

public interface CarbonAboutInterface extends Parcelable {

    int getTitleTextResId();

    int getDescriptionTextResId();

    View.OnClickListener getClickListener();
}
