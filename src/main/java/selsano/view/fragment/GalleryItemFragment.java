/*
 * Shows one gallery image whose item is passed in through the arguments, and rewrites the
 * description HTML before it is displayed.
 */
package selsano.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.garrinix.carbon.fragment.CarbonImageFragment;
import com.garrinix.carbon.utils.BundleUtils;

import selsano.view.R;
import selsano.view.model.response.GalleryItem;

public final class GalleryItemFragment extends CarbonImageFragment<GalleryItem> {

    public static GalleryItemFragment newGalleryItemFragment(GalleryItem item) {
        Bundle args = new Bundle();
        BundleUtils.putGalleryItemToBundle(args, item);
        GalleryItemFragment fragment = new GalleryItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected int getPlaceholderResId() {
        return R.drawable.selsano_place_holder;
    }

    @Override protected String filterDescription(String htmlMessage) {
        // An empty or null title leaves the message unchanged; otherwise the title is prefixed in
        // bold, followed by a line break.
        if (!TextUtils.isEmpty(getGalleryItem().getTitle())) {
            // Example: the title Final and a message containing a right single quote and an
            // ellipsis become <strong>Final</strong><br> followed by the message with an
            // apostrophe and three dots.
            htmlMessage = "<strong>" + getGalleryItem().getTitle() + "</strong><br>" + htmlMessage;
        }
        // Replace typographic quotes and ellipsis with plain characters
        return htmlMessage == null ? null : htmlMessage
                .replace("\u2019", "'")
                .replace("\u2018", "'")
                .replace("\u201c", "\"")
                .replace("\u201d", "\"")
                .replace("\u2026", "...");
    }
}
