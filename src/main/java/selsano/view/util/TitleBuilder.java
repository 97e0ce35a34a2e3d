/*
 * Builds readable titles for sub menus, feeds and articles from the stored category and sub menu
 * names and from an item's ancestors. Feed and article titles use the name of the first ancestor
 * that is a TV show or series container, with dashes turned into spaces, or "diger" when none
 * exists. Article titles then add a word chosen from the item's type and path.
 */
package selsano.view.util;

import android.content.Context;
import android.text.TextUtils;

import com.garrinix.carbon.utils.CarbonTextUtils;

import java.util.List;

import selsano.view.R;
import selsano.view.core.SelsanoApp;
import selsano.view.model.raw.Ancestor;
import selsano.view.model.response.ArticleItem;
import selsano.view.model.response.FeedItem;
import selsano.view.model.response.SubMenuItem;

public final class TitleBuilder {

    public static String buildSubMenuTitle(Context context, SubMenuItem subMenuItem, boolean isHome) {
        // A null item or name adds an empty string; a sub menu name such as "yeni-dizi" is
        // shown as "yeni dizi".
        return CarbonTextUtils.joinWithDash(subMenuItem != null ?
                        joinWords(SelsanoApp.getApp().getParentCategory(), isHome ? context.getString(R.string.home_page) : subMenuItem.getTitle())
                        : "",
                SelsanoApp.getApp().getSubMenuName() != null ?
                        SelsanoApp.getApp().getSubMenuName().replace("-", " ")
                        : ""
        );
    }

    public static String buildFeedTitle(Context context, FeedItem feedItem) {
        return findContainerName(context, feedItem.getAncestors());
    }

    public static String buildArticleTitle(Context context, ArticleItem articleItem) {
        String type = articleItem.getType();
        String path = articleItem.getPathString();
        List<Ancestor> ancestorList = articleItem.getAncestors();
        String articleType = "";
        String showName = findContainerName(context, ancestorList);

        // Example: a Clip whose path contains "fragman", under a show ancestor named "yeni-dizi",
        // gives "yeni dizi fragman". "fragman" is checked before "klip". Other types, and clips
        // with neither word, add nothing.
        if (type.equals("Episode") || type.equals("TVShow")) {
            articleType = "bolum";
        } else if (type.equals("Clip")) {
            if (path.contains("fragman")) {
                articleType = "fragman";
            } else if (path.contains("klip")) {
                articleType = "klip";
            }
        }
        return joinWords(showName, articleType);
    }

    /**
     * Joins the first two given words using space, skipping empty ones.
     */
    private static String joinWords(String... args) {
        StringBuilder stringBuilder = new StringBuilder();
        // Only args[0] and args[1] are read, so callers must pass at least two. ("", "klip") gives
        // "klip", and ("a", "b") gives "a b".
        int wordsLength = 2;
        boolean isLeftPartEmpty = true;
        for (int i = 0; i < wordsLength; i++) {
            String word = args[i];
            if (!TextUtils.isEmpty(word)) {
                if (isLeftPartEmpty) {
                    isLeftPartEmpty = false;
                } else {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(word);
            }
        }
        return stringBuilder.toString();
    }

    private static String findContainerName(Context context, List<Ancestor> ancestorList) {
        if (ancestorList != null) {
            for (Ancestor ancestor : ancestorList) {
                // Ancestors that are null or have no content type are skipped.
                if (ancestor != null && ancestor.getContentType() != null) {
                    if (ancestor.getContentType().equals(context.getString(R.string.tv_show_container)) || ancestor.getContentType().equals(context.getString(R.string.serie_container))) {
                        return ancestor.getName().replace("-", " ");
                    }
                }
            }
        }
        return "diger";
    }
}
