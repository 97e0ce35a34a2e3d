/*
 * Builds tracking keywords from menu, feed and article data and from the device's hotspot state.
 * Category and tethering values are returned as single-entry CustomKeyword lists, while the
 * path-based builders return comma-separated strings. Each segment or keyword is cut to 40
 * characters, and empty ones are skipped.
 */
package selsano.view.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.garrinix.carbon.seamless.utils.CustomKeyword;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import selsano.view.R;
import selsano.view.model.raw.Ancestor;
import selsano.view.model.response.ArticleItem;
import selsano.view.model.response.FeedItem;
import selsano.view.model.response.SubMenuItem;

public final class TrackingKeywords {
    /**
     * Example: a 50-character category is sent as its first 40 characters under the key
     * selsano_kategori.
     */
    public static List<CustomKeyword> buildCategoryKeywords(String category) {
        String categoryKeyword = category;
        if (category.length() > 40)
            categoryKeyword = category.substring(0, 40);
        CustomKeyword categoryCustomKeyword = new CustomKeyword.Builder().withKey("selsano_kategori").addValue(categoryKeyword).build();
        List<CustomKeyword> customKeywordList = new ArrayList<>();
        customKeywordList.add(categoryCustomKeyword);
        return customKeywordList;
    }

    public static String buildSubMenuKeywords(SubMenuItem subMenuItem) {
        String keywords = "";
        // Example: "/diziler/yeni-dizi/" splits to ["", "diziler", "yeni-dizi"], because
        // String.split drops trailing empty parts. The leading empty part is skipped, giving
        // "diziler,yeni-dizi". The name and then the id are each appended after a comma when
        // longer than one character.
        String[] paths = subMenuItem.getPath().split("/");
        for (int i = 0; i < paths.length; i++) {
            if (!paths[i].equals("")) {
                String substring = paths[i];
                if (substring.length() > 40) {
                    substring = paths[i].substring(0, 40);
                }
                keywords = keywords + substring;
                if (i != paths.length - 1)
                    keywords += ",";
            }
        }

        if (subMenuItem.getName().length() > 1)
            keywords += "," + subMenuItem.getName();
        if (subMenuItem.getId().length() > 1)
            keywords += "," + subMenuItem.getId();
        return keywords;
    }

    public static String buildFeedKeywords(FeedItem feedItem) {
        String keywords = "";
        // A feed item without a path gets an empty string, and its id is not added either.
        if (feedItem.getPath() != null) {
            String[] paths = feedItem.getPath().split("/");
            for (int i = 0; i < paths.length; i++) {
                if (!paths[i].equals("")) {
                    String substring = paths[i];
                    if (substring.length() > 40) {
                        substring = paths[i].substring(0, 40);
                    }
                    keywords = keywords + substring;
                    if (i != paths.length - 1)
                        keywords += ",";
                }
            }
            if (feedItem.getId().length() > 1)
                keywords += "," + feedItem.getId();
        }
        return keywords;
    }

    public static String buildArticleKeywords(Context context, ArticleItem articleItem) {
        String keywords = "";
        String type = articleItem.getType();
        String path = articleItem.getPathString();
        List<Ancestor> ancestors = articleItem.getAncestors();
        List<String> keywordList = new ArrayList<>();

        String contentTypeKey = "";

        if (type.equals("Episode") || type.equals("TVShow")) {
            contentTypeKey = "bolum";
        } else if (type.equals("Clip")) {
            if (path.contains("fragman"))
                contentTypeKey = "fragman";
            else if (path.contains("klip"))
                contentTypeKey = "klip";
        }

        // The path must start with a slash so that index 1 is its first folder;
        // "/diziler/yeni-dizi/x" gives "diziler". A path with no slash throws here.
        String categoryKey = path.split("/")[1];
        keywordList.add(categoryKey);

        String showKey = findShowName(context, ancestors);

        // With no content type key, this entry ends in a bare dash, such as "yeni-dizi-", and the
        // empty key entry after it is skipped in the join.
        keywordList.add(showKey + "-" + contentTypeKey);
        keywordList.add(contentTypeKey);
        keywordList.add(showKey);

        // Only episode-like items add the last URL segment. The == comparison matches because
        // contentTypeKey was assigned this same string literal.
        if(contentTypeKey == "bolum"){
            String urlParam = "";
            String[] urlParts = articleItem.getUrl().split("/");
            urlParam = urlParts[urlParts.length - 1];
            urlParam = urlParam.replace("/","");
            keywordList.add(urlParam);
        }
        keywordList.add(articleItem.getId());

        // A skipped empty entry adds no comma, while the entry before it keeps its own, so [cat,
        // show-, "", show, id] joins to "cat,show-,show,id".
        for (int i = 0; i < keywordList.size(); i++) {
            if (!keywordList.get(i).equals("")) {
                String substring = keywordList.get(i);
                if (keywordList.get(i).length() > 40) {
                    substring = keywordList.get(i).substring(0, 40);
                }
                keywords = keywords + substring;
                if (i != keywordList.size() - 1)
                    keywords += ",";
            }
        }
        return keywords;
    }

    public static List<CustomKeyword> buildTetheringKeywords(Context context) {
        boolean isTethering = isTetheringEnabled(context);
        CustomKeyword tethering = new CustomKeyword.Builder().withKey("tethering").addValue(isTethering ? "1" : "0").build();
        List<CustomKeyword> customKeywordList = new ArrayList<>();
        customKeywordList.add(tethering);
        return customKeywordList;
    }

    /**
     * Finds the WifiManager method isWifiApEnabled by name through reflection and calls it with no
     * arguments. If the method is absent or the call throws, the result is false.
     */
    private static boolean isTetheringEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        for (Method method : wifiManager.getClass().getDeclaredMethods()) {
            if (method.getName().equals("isWifiApEnabled")) {
                boolean isEnable = false;
                try {
                    isEnable = (boolean) method.invoke(wifiManager);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return isEnable;
            }
        }
        return false;
    }

    /**
     * Unlike TitleBuilder's lookup, keeps the dashes in the name and does not skip ancestors that
     * have no content type.
     */
    private static String findShowName(Context context, List<Ancestor> ancestorList) {
        if (ancestorList != null) {
            for (Ancestor ancestor : ancestorList) {
                if (ancestor != null) {
                    if (ancestor.getContentType().equals(context.getString(R.string.tv_show_container)) || ancestor.getContentType().equals(context.getString(R.string.serie_container))) {
                        return ancestor.getName();
                    }
                }
            }
        }
        return "diger";
    }

}
