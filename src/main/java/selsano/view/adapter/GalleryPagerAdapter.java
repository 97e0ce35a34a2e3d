package selsano.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrinix.carbon.adapter.CarbonGalleryFragmentPagerAdapter;

import java.util.List;

import selsano.view.fragment.GalleryItemFragment;
import selsano.view.model.response.GalleryItem;

/**
 * One page per gallery picture, each built as a new GalleryItemFragment.
 */
public final class GalleryPagerAdapter extends CarbonGalleryFragmentPagerAdapter<GalleryItem> {

    public GalleryPagerAdapter(FragmentManager fragmentManager, List<GalleryItem> items) {
        super(fragmentManager, items);
    }

    /**
     * The picture at position becomes the page; an out-of-range position throws from List.get.
     */
    @Override public Fragment getItem(int position) {
        return GalleryItemFragment.newGalleryItemFragment(items.get(position));
    }
}
