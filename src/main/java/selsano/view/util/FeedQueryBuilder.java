/*
 * Builds a feed request URL by appending percent-encoded query parameters to a base URL. The
 * setters only record flags and values. build writes them in a fixed order: format, rules,
 * select/expand, paging, ordering, filters, then the content type query. build extends one
 * StringBuilder in place, so a second call appends every parameter again after the first result.
 */
package selsano.view.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FeedQueryBuilder {

    private StringBuilder query;

    /**
     * One flag per filter method. build emits a $filter parameter for each set flag, and all of
     * them carry the one shared filter value. Example: filterBySeries followed by filterByContest
     * yields two $filter parameters, both holding the contest filter text.
     */
    private boolean paged, ordered, contestFilter,
            ancestorFilter, selectFields = true, firstParam = true,
            tvShowFilter, seriesFilter, newsShowFilter;

    private int pageNumber;

    /**
     * Used only after setOrdered(true). It is appended as is, so values given to setOrderBy must
     * already be percent-encoded.
     */
    private String orderBy = "Order%20desc,%20IxName%20asc";

    private String filter;

    private String path;

    private boolean contentTypeQuery = true;
    /**
     * Filled by addContentTypes; duplicates are kept, and no q parameter is built while the list
     * is empty.
     */
    private List<String> contentTypes;

    public FeedQueryBuilder(String baseUrl) {
        query = new StringBuilder(baseUrl);
        contentTypes = new ArrayList<>();
    }

    public FeedQueryBuilder setSelectFields(boolean yes) {
        this.selectFields = yes;
        return this;
    }

    public FeedQueryBuilder setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public FeedQueryBuilder filterByPath(String path) {
        // path is inserted unencoded between encoded quotes; build sends it under the series flag.
        seriesFilter = true;
        filter = "Path%20eq%20%27" + path + "%27";
        return this;
    }

    /**
     * Folder whose items (and those below it) the content type query takes.
     */
    public FeedQueryBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public FeedQueryBuilder enablePaging() {
        this.paged = true;
        return this;
    }
    public FeedQueryBuilder filterByNewsShow() {
        newsShowFilter = true;
        filter = "Ancestors/any(a:%20a/SelfPath%20eq%20%27/programlar/guncel/sample-news-show/%27)";
        return this;
    }

    /**
     * The news bouquet: items below the news folder, whatever their category.
     */
    public FeedQueryBuilder filterByBuket() {
        return filterByAncestor("/haberler/");
    }

    public FeedQueryBuilder filterByProgramGuide() {
        tvShowFilter = true;
        filter = "Path%20eq%20%27/programlar/guncel/%27%20and%20ContentType%20eq%20%27TVShowContainer%27";
        return this;
    }
    public FeedQueryBuilder filterByAncestor(String ancestorPath) {
        ancestorFilter = true;
        filter = "Ancestors/any(a:%20a/SelfPath%20eq%20%27" + ancestorPath + "%27)";
        return this;
    }

    public FeedQueryBuilder filterBySeries() {
        seriesFilter = true;
        filter = "Path%20eq%20%27/diziler/guncel/%27%20and%20ContentType%20eq%20%27SerieContainer%27";
        return this;
    }
    public FeedQueryBuilder filterByContest() {
        contestFilter = true;
        filter = "ContentType%20eq%20%27Form%27%20and%20CustomType%20eq%20%27Contest%27";
        return this;
    }

    public FeedQueryBuilder setOrdered(boolean yes) {
        this.ordered = yes;
        return this;
    }

    public FeedQueryBuilder setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public FeedQueryBuilder enableContentTypeQuery() {
        contentTypeQuery = true;
        return this;
    }

    public FeedQueryBuilder addContentTypes(String... contentTypes) {
        this.contentTypes.addAll(Arrays.asList(contentTypes));
        return this;
    }

    public String build() {
        appendParam("format", "json");
        appendParam("applyrules", "true");

        if (selectFields) {
            appendParam("$select", "_Id,Title,IxName,Path,ContentType,Description,Ancestors,Files,Url,Type,Properties");
            appendParam("$expand", "Files,Ancestors,Properties,Properties/SelectValues");
        }
        if (paged) {
            // Pages hold 15 items and are zero-based: page 0 skips 0, and page 2 skips 30 and
            // takes the next 15.
            appendIntParam("$skip", pageNumber * 15);
            appendIntParam("$top", 15);
        }
        if (ordered)
            appendParam("$orderby", orderBy);

        if(newsShowFilter == true){
            appendParam("$filter", filter);
        }

        if(seriesFilter == true){
            appendParam("$filter", filter);
        }

        if(tvShowFilter == true){
            appendParam("$filter", filter);
        }

        if(contestFilter == true){
            appendParam("$filter", filter);
        }

        if(ancestorFilter == true){
            appendParam("$filter", filter);
        }

        // The path form needs a non-empty path; without one, the content types are queried alone.
        // A path such as "/diziler" is sent as "/diziler/".
        if (!TextUtils.isEmpty(path) && !contentTypes.isEmpty() && contentTypeQuery) {

            // A trailing slash is added to path when missing; %% writes a literal percent sign
            // through String.format.
            appendParam("q", String.format("%%7BPath%%3A%%7B%%24in%%3A%%5B%%27%s%%27%%5D%%7D%%2CContentType%%3A%%7B%%24in%%3A%%5B%s%%5D%%7D%%7D", path.lastIndexOf("/") != path.length() -1 ? path+"/" : path, joinContentTypes()));
        } else if (!contentTypes.isEmpty() && contentTypeQuery) {
            appendParam("q", String.format("%%7BContentType%%3A%%7B%%24in%%3A%%5B%s%%5D%%7D%%7D", joinContentTypes()));
        }
        return query.toString();
    }

    private void appendIntParam(String key, int value) {
        appendParam(key, String.valueOf(value));
    }

    private void appendParam(String key, String value) {
        // The first parameter gets '?' and all later ones '&', so the base URL must not already
        // carry a query string.
        query.append(firstParam ? "?" : "&").append(key).append("=").append(value);
        if (firstParam) firstParam = false;
    }

    private String joinContentTypes() {
        StringBuilder contentTypesText = new StringBuilder();
        int len = contentTypes.size();
        for (int i = 0; i < len; i++) {
            if (i != len - 1) {
                // Each type is wrapped in encoded quotes and followed by a space; all but the last
                // also get an encoded comma and space. Example: Episode, Clip gives
                // "%27Episode%27%2C%20 %27Clip%27 ".
                contentTypesText.append(String.format("%%27%s%%27%%2C%%20 ", contentTypes.get(i)));
            } else {
                contentTypesText.append(String.format("%%27%s%%27 ", contentTypes.get(i)));
            }
        }
        return contentTypesText.toString();
    }
}
