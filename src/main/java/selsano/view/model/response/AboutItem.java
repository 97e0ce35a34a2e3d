package selsano.view.model.response;

import android.view.View;

import com.garrinix.carbon.network.model.CarbonAboutInterface;

import selsano.view.model.GsonParcelable;

/**
 * An about-screen row made of two string resources.
 */
public final class AboutItem extends GsonParcelable implements CarbonAboutInterface {

    public static final Creator<AboutItem> CREATOR = creator(AboutItem.class);

    /**
     * These hold string resource ids, not text. They travel in the parcel as plain numbers and
     * only hold within the same app build.
     */
    private int title;
    private int description;

    public void setTitle(int title) {
        this.title = title;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    @Override public int getTitleTextResId() {
        return title;
    }

    @Override public int getDescriptionTextResId() {
        return description;
    }

    /**
     * These rows have no click action.
     */
    @Override public View.OnClickListener getClickListener() {
        return null;
    }
}
