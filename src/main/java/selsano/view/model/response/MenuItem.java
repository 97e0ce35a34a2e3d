package selsano.view.model.response;

import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import selsano.view.model.GsonParcelable;

/**
 * A drawer group; its title names the screen it opens. The drawer hangs the series and the
 * programmes under their groups.
 */
public final class MenuItem extends GsonParcelable implements CarbonMenuInterface {

    public static final Creator<MenuItem> CREATOR = creator(MenuItem.class);

    @SerializedName("_Id") private String id;
    @SerializedName("Title") private String title;
    /**
     * This is not in the JSON and is filled by setMenuItemList. Like selected, it travels in the
     * parcel with its SubMenuItems.
     */
    private List<SubMenuItem> menuItemList;
    private boolean selected;

    @Override public String getId() {
        return id;
    }

    @Override public String getTitle() {
        return title;
    }

    public void setMenuItemList(List<SubMenuItem> menuItemList) {
        this.menuItemList = menuItemList;
    }

    @Override public String getCategoryId() {
        return null;
    }

    @Override public String getImageUrl() {
        return null;
    }

    @Override public int getImageResId() {
        return 0;
    }

    @Override public boolean isSelectable() {
        return true;
    }

    @Override public boolean isSelected() {
        return selected;
    }

    @Override public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @SuppressWarnings("unchecked")
    @Override public <T extends CarbonMenuInterface> List<T> getSubMenuList() {
        // The cast is unchecked, so callers must ask for SubMenuItem or meet a ClassCastException
        // on element access. It is null until setMenuItemList runs.
        return (List<T>) menuItemList;
    }
}
