/*
 * Chooses the video ad container for a config from the loaded manifest, fills its gaps from the
 * default container, and rewrites the description_url parameter of an ad tag url. Containers are
 * picked by the same last-to-first category walk as in AdUtils, after the same checks.
 */
package com.garrinix.carbon.seamless.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.network.model.Manifest;
import com.garrinix.carbon.seamless.network.model.VideoAdContainer;

public final class VideoAdUtils {

    private static final String KEY_DESCRIPTION_URL = "description_url";

    private VideoAdUtils() {
    }

    public static VideoAdContainer getVideoAdContainer(AdConfig adConfig) {
        if (AdUtils.adsCannotBeShown(adConfig)) {
            return null;
        }

        return getVideoAdContainer(Manifest.get(), adConfig.getCategoriesArray());
    }

    static VideoAdContainer getVideoAdContainer(Manifest manifest, String... categories) {
        VideoAdContainer videoAdContainer = null;
        for (int i = categories.length - 1; i >= 0; i--) {
            videoAdContainer = RxAdUtils.getVideoAdContainer(manifest, categories[i]);
            if (videoAdContainer != null) {
                break;
            }
        }
        if (videoAdContainer == null) {
            videoAdContainer = manifest.getDefaultVideoAdContainer();
        } else {
            // Each of pre-, mid- and post-roll that is missing or has an empty publisher tag is
            // replaced by the default container's, which may itself be null. The change is made on
            // the matched container through its setters.
            if(manifest.getDefaultVideoAdContainer() != null) {
                VideoAdContainer defaultVideoAdContainer = manifest.getDefaultVideoAdContainer();
                if(videoAdContainer.getPreRoll() == null) {
                    videoAdContainer.setPreRoll(defaultVideoAdContainer.getPreRoll());
                } else if(TextUtils.isEmpty(videoAdContainer.getPreRoll().getPublisherTag())){
                    videoAdContainer.setPreRoll(defaultVideoAdContainer.getPreRoll());
                }

                if(videoAdContainer.getMidRoll() == null) {
                    videoAdContainer.setMidRoll(defaultVideoAdContainer.getMidRoll());
                } else if(TextUtils.isEmpty(videoAdContainer.getMidRoll().getPublisherTag())){
                    videoAdContainer.setMidRoll(defaultVideoAdContainer.getMidRoll());
                }

                if(videoAdContainer.getPostRoll() == null) {
                    videoAdContainer.setPostRoll(defaultVideoAdContainer.getPostRoll());
                } else if(TextUtils.isEmpty(videoAdContainer.getPostRoll().getPublisherTag())){
                    videoAdContainer.setPostRoll(defaultVideoAdContainer.getPostRoll());
                }
            }

        }
        return videoAdContainer;
    }

    public static String replaceDescriptionUrl(String url, String descriptionUrl) {
        // A null url becomes the literal text "null"; a null description url leaves the url
        // untouched.
        if (url == null) {
            url = "null";
        } else if (descriptionUrl != null) {
            Uri uri = Uri.parse(url);
            if (uri.getQueryParameter(KEY_DESCRIPTION_URL) != null) {
                String encodedDescriptionUrl = Uri.encode(descriptionUrl);
                // The parameter's value is replaced as the url holds it (encoded, or empty); the
                // rest of the url is kept as it is.
                url = uri.toString().replaceFirst("([?&]" + KEY_DESCRIPTION_URL + "=)[^&#]*",
                        "$1" + encodedDescriptionUrl);
            } else {
                // Without the parameter, the url is returned as Uri parses it and prints it again.
                url = uri.toString();
            }
        }
        return url;
    }

}
