/*
 * Converts between raw bytes and text; decode rejects malformed text with
 * IllegalArgumentException.
 */
package com.google.deviceid;

public interface BinaryTextCodec {
    String encode(byte[] bytes);

    byte[] decode(String source) throws IllegalArgumentException;
}
