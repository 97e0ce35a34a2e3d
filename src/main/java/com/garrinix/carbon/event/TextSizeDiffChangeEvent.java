/*
 * Immutable event carrying the new text size difference as an integer, for receivers that resize
 * text.
 */
package com.garrinix.carbon.event;

public final class TextSizeDiffChangeEvent {

    private final int textSizeDiff;

    public TextSizeDiffChangeEvent(int textSizeDiff) {
        this.textSizeDiff = textSizeDiff;
    }

    public final int getTextSizeDiff() {
        return textSizeDiff;
    }
}
