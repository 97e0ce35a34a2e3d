package selsano.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.garrinix.carbon.activity.CarbonGalleryActivity;
import com.garrinix.carbon.utils.IntentUtils;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import selsano.view.adapter.GalleryPagerAdapter;
import selsano.view.core.SelsanoApp;
import selsano.view.model.response.GalleryItem;

/**
 * A photo gallery read by its id: the gallery's pictures, one a page.
 */
public final class GalleryActivity extends CarbonGalleryActivity<GalleryPagerAdapter, GalleryItem> {

    /**
     * id selects the gallery to fetch; the title travels in the intent with it.
     */
    public static void start(Activity activity, String id, String title) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        IntentUtils.putGalleryIdToIntent(intent, id);
        IntentUtils.putGalleryTitleToIntent(intent, title);
        activity.startActivity(intent);
    }

    @Override protected GalleryPagerAdapter createViewPagerAdapter(ArrayList<GalleryItem> galleryItems) {
        return new GalleryPagerAdapter(getSupportFragmentManager(), galleryItems);
    }

    /**
     * The response is one gallery object, and only its item list reaches the subscriber.
     */
    @Override protected void fetchGallery() {
        SelsanoApp.getApp().obtainNetworkManager()
                .getGalleryApi()
                .getGalleryItems(getId())
                .map(new Func1<GalleryItem, ArrayList<GalleryItem>>() {
                    @Override public ArrayList<GalleryItem> call(GalleryItem gallery) {
                        return gallery.getItems();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(galleryItemListSubscriber());
    }
}
