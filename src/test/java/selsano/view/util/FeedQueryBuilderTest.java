package selsano.view.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedQueryBuilderTest {
    /**
     * The field list and expand list that setSelectFields(true) appends.
     */
    private static final String FIELDS = "&$select=_Id,Title,IxName,Path,ContentType,Description,Ancestors,Files,Url,Type,Properties"
            + "&$expand=Files,Ancestors,Properties,Properties/SelectValues";

    @Test
    public void pagedOrderedContentTypeQuery() {
        // as the video and gallery lists ask for page 2
        String url = new FeedQueryBuilder("http://api/videos").setPageNumber(2).setSelectFields(false)
                .setOrdered(true).enableContentTypeQuery().enablePaging().setOrderBy("StartDate%20desc")
                .addContentTypes("Video", "Gallery").build();
        // Page 2 at 15 items per page skips 2 × 15 = 30. The q value is the URL-encoded
        // content-type filter, including its odd spaces.
        assertEquals("http://api/videos?format=json&applyrules=true&$skip=30&$top=15&$orderby=StartDate%20desc"
                + "&q=%7BContentType%3A%7B%24in%3A%5B%27Video%27%2C%20 %27Gallery%27 %5D%7D%7D", url);
    }

    @Test
    public void filters() {
        // the last filter text wins; the series flag makes it sent
        assertEquals("http://api/s?format=json&applyrules=true" + FIELDS
                        + "&$orderby=Order%20desc,%20IxName%20asc&$filter=Path%20eq%20%27/diziler/x/%27",
                new FeedQueryBuilder("http://api/s").filterBySeries().filterByPath("/diziler/x/")
                        .setOrdered(true).setSelectFields(true).build());
        // With setOrdered(false) there is no $orderby; the contest filter joins two conditions
        // with "and".
        assertEquals("http://api/c?format=json&applyrules=true" + FIELDS
                        + "&$filter=ContentType%20eq%20%27Form%27%20and%20CustomType%20eq%20%27Contest%27",
                new FeedQueryBuilder("http://api/c").filterByContest().setSelectFields(true).setOrdered(false).build());
    }

    @Test
    public void pathFilterAloneIsSent() {
        // No setOrdered call means no $orderby in the query.
        assertEquals("http://api/s?format=json&applyrules=true&$filter=Path%20eq%20%27/diziler/x/%27",
                new FeedQueryBuilder("http://api/s").filterByPath("/diziler/x/").setSelectFields(false).build());
    }
}
