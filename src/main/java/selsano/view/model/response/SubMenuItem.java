package selsano.view.model.response;

import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import selsano.view.model.GsonParcelable;

/**
 * A drawer sub entry: a series or show container (its "SelfPath" holds its sections), one of its
 * sections (tabs), or a competition the drawer adds under its series.
 */
public final class SubMenuItem extends GsonParcelable implements CarbonMenuInterface {

    public static final Creator<SubMenuItem> CREATOR = creator(SubMenuItem.class);

    /**
     * Name, path and selfPath come only from JSON. Id, title and contentType also have setters for
     * entries built on the client.
     */
    @SerializedName("_Id") private String id;
    @SerializedName("Title") private String title;
    @SerializedName("IxName") private String name;
    @SerializedName("Path") private String path;
    @SerializedName("SelfPath") private String selfPath;
    @SerializedName("ContentType") private String contentType;
    /** Id of the series whose section this is; set by the pager, the server does not send it. */
    private String parentId;
    /**
     * The selection state is serialized too, so a parceled copy keeps it.
     */
    private boolean selected;

    @Override public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSelfPath() {
        return selfPath;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    /**
     * Always null, not an empty list: a sub entry has no children, so callers must check for null.
     */
    @Override public <T extends CarbonMenuInterface> List<T> getSubMenuList() {
        return null;
    }
}
