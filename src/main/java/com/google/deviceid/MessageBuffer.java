/*
 * Collects tagged varint and string fields. reset starts a new message and takeBytes returns what
 * was written since.
 */
package com.google.deviceid;

import java.io.IOException;

interface MessageBuffer {
    void writeVarint64(int fieldNumber, long value) throws IOException;

    void writeString(int fieldNumber, String value) throws IOException;

    void reset();

    byte[] takeBytes() throws IOException;
}
