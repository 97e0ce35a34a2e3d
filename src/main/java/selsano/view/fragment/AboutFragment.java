/*
 * Supplies the base about screen with its content and colours: a toolbar titled from a string
 * resource, three title/description rows built from string resources, and colour resource ids for
 * the screen background, row titles and description background. The base class calls these hooks,
 * so nothing here holds state.
 */
package selsano.view.fragment;

import android.support.annotation.ColorRes;

import com.garrinix.carbon.fragment.CarbonAboutFragment;
import com.garrinix.carbon.network.model.CarbonAboutInterface;

import java.util.ArrayList;

import selsano.view.R;
import selsano.view.model.response.AboutItem;

public final class AboutFragment extends CarbonAboutFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected boolean isToolbarCustomized() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.info);
    }

    @Override
    protected ArrayList<? extends CarbonAboutInterface> getAboutItems() {
        // A new list is built on every call, and rows appear in insertion order: website, then
        // phone, then address.
        final ArrayList<AboutItem> aboutItems = new ArrayList<>();

        final AboutItem aboutItem = new AboutItem();
        aboutItem.setTitle(R.string.about);
        aboutItem.setDescription(R.string.website);

        final AboutItem phoneItem = new AboutItem();
        phoneItem.setTitle(R.string.alo);
        phoneItem.setDescription(R.string.phone);

        final AboutItem addressItem = new AboutItem();
        addressItem.setTitle(R.string.address_title);
        addressItem.setDescription(R.string.address);

        aboutItems.add(aboutItem);
        aboutItems.add(phoneItem);
        aboutItems.add(addressItem);

        return aboutItems;
    }

    /**
     * Each colour hook returns a resource id, not a resolved colour value.
     */
    @ColorRes
    @Override
    protected int getAboutScreenBackgroundColorResId() {
        return R.color.about_screen_background_color;
    }

    @ColorRes
    @Override
    protected int getTitleTextColor() {
        return R.color.accent_color;
    }

    @ColorRes
    @Override
    protected int getDescriptionBackgroundColor() {
        return android.R.color.white;
    }
}
