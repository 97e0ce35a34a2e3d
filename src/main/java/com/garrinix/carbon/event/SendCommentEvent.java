/*
 * Immutable event carrying the username and comment text of a comment to be sent; both strings are
 * stored as given.
 */
package com.garrinix.carbon.event;

public final class SendCommentEvent {

    private final String username;
    private final String comment;

    public SendCommentEvent(String username, String comment) {
        this.username = username;
        this.comment = comment;
    }

    public final String getUsername() {
        return username;
    }

    public final String getComment() {
        return comment;
    }
}
