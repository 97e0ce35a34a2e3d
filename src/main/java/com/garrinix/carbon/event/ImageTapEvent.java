/*
 * Field-free event that signals a tap on an image.
 */
package com.garrinix.carbon.event;

public final class ImageTapEvent {
    public ImageTapEvent() {}
}
