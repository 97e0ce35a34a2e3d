/*
 * Immutable body for posting a comment, built only through its nested Builder. Gson writes the
 * article id under the JSON name item_id and the username and comment under their own field names.
 */
package com.garrinix.carbon.network.model;

import com.google.gson.annotations.SerializedName;

public final class CarbonSendComment {

    @SerializedName(value = "item_id")
    private final String articleId;

    private final String username;

    private final String comment;

    /**
     * Private, so the only way to get an instance is Builder.build().
     */
    private CarbonSendComment(String articleId, String username, String comment) {
        this.articleId = articleId;
        this.username = username;
        this.comment = comment;
    }

    public final String getArticleId() {
        return articleId;
    }

    public final String getUsername() {
        return username;
    }

    public final String getComment() {
        return comment;
    }

    public static class Builder {
        private String articleId;

        private String username;

        private String comment;

        public Builder() {
        }

        public Builder articleId(String articleId) {
            this.articleId = articleId;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * No field is checked, so any value that was never set is passed on as null; with Gson's
         * default settings a null field is left out of the JSON.
         */
        public CarbonSendComment build() {
            return new CarbonSendComment(articleId, username, comment);
        }
    }
}
