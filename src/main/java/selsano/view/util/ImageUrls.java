package selsano.view.util;

public final class ImageUrls {
    /**
     * Returns the 900x540 image url for the given image id.
     */
    public static String buildImageUrl(String imageId) {
        return "http://img.tvchannel.example/ps/channel/98/900x540/" + imageId + ".jpg";
    }

    /**
     * Same path as buildImageUrl plus an extra "f" segment; imageId is inserted as given, without
     * encoding.
     */
    public static String buildFeaturedImageUrl(String imageId) {
        return "http://img.tvchannel.example/ps/channel/98/900x540/f/" + imageId + ".jpg";
    }
}
