package selsano.view.model.response;

import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A content item read whole by its id: the feed fields plus date, HTML body and view count.
 */
public final class ArticleItem extends FeedItem implements CarbonArticleInterface {

    /**
     * This needs its own CREATOR, because the inherited one would rebuild a plain FeedItem.
     */
    public static final Creator<ArticleItem> CREATOR = creator(ArticleItem.class);

    @SerializedName("StartDate") private Date date;
    @SerializedName("Body") private String content;
    /**
     * This is 0 when "ViewCount" is missing.
     */
    @SerializedName("ViewCount") private int viewCount;

    @Override public Date getDate() {
        return date;
    }

    @Override public String getContent() {
        return content;
    }

    public String getPathString() {
        return getPath();
    }

    public int getViewCount() {
        return viewCount;
    }

    /** A clip under a trailer ("fragman") path. */
    public boolean isTrailer() {
        // This checks type, not contentType. A null path is never a trailer, and the match is
        // case-sensitive.
        return "Clip".equals(getType()) && getPath() != null && getPath().contains("fragman");
    }
}
