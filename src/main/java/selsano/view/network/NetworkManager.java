package selsano.view.network;

import android.content.Context;

import com.garrinix.carbon.network.CarbonNetworkManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import selsano.view.network.service.ArticleApi;
import selsano.view.network.service.FeedApi;
import selsano.view.network.service.GalleryApi;
import selsano.view.network.service.MediaApi;
import selsano.view.network.service.MenuApi;
import selsano.view.network.service.ScheduleApi;

/**
 * The app's content services on the base url of url.properties, and their OkHttp client.
 */
public final class NetworkManager extends CarbonNetworkManager {

    // Set from the super constructor (createOkHttpClient, createServices): no initialisers here,
    // or they would reset these afterwards.
    private OkHttpClient okHttpClient;
    private FeedApi feedApi;
    private MenuApi menuApi;
    private ArticleApi articleApi;
    private GalleryApi galleryApi;
    private MediaApi mediaApi;
    private ScheduleApi scheduleApi;

    /**
     * Only Builder.build() creates an instance.
     */
    private NetworkManager(Builder builder) {
        super(builder);
    }

    @Override protected OkHttpClient createOkHttpClient() {
        // Keeps the client this method returns, so getOkHttpClient() hands out the same instance.
        okHttpClient = super.createOkHttpClient();
        return okHttpClient;
    }

    @Override protected void createServices(Retrofit retrofit) {
        // Called during the super constructor; until then every getter returns null.
        feedApi = retrofit.create(FeedApi.class);
        menuApi = retrofit.create(MenuApi.class);
        articleApi = retrofit.create(ArticleApi.class);
        galleryApi = retrofit.create(GalleryApi.class);
        mediaApi = retrofit.create(MediaApi.class);
        scheduleApi = retrofit.create(ScheduleApi.class);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public FeedApi getFeedApi() {
        return feedApi;
    }

    public MenuApi getMenuApi() {
        return menuApi;
    }

    public ArticleApi getArticleApi() {
        return articleApi;
    }

    public GalleryApi getGalleryApi() {
        return galleryApi;
    }

    public MediaApi getMediaApi() {
        return mediaApi;
    }

    public ScheduleApi getScheduleApi() {
        return scheduleApi;
    }

    public static final class Builder extends CarbonNetworkManager.Builder<NetworkManager> {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Each call makes a new manager, with a new client and new services.
         */
        @Override public NetworkManager build() {
            return new NetworkManager(this);
        }
    }
}
