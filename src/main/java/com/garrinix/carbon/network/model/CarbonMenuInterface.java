/*
 * Parcelable menu entry with an id, title, category and an image given either as a URL or as a
 * resource id. It has a mutable selected flag and a list of sub-menus whose element type the
 * caller chooses.
 */
package com.garrinix.carbon.network.model;

import android.os.Parcelable;

import java.util.List;

public interface CarbonMenuInterface extends Parcelable {

    String getId();

    String getTitle();

    String getCategoryId();

    String getImageUrl();

    int getImageResId();

    boolean isSelectable();

    boolean isSelected();

    void setSelected(boolean selected);

    <T extends CarbonMenuInterface> List<T> getSubMenuList();
}
