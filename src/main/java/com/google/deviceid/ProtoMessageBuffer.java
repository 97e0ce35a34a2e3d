/*
 * Writes protobuf wire-format fields into a fixed 239-byte array through CodedOutputByteBufferNano
 * and returns the written prefix. Each reset allocates a new array and writer, so results taken
 * earlier keep their bytes.
 */
package com.google.deviceid;

import java.io.IOException;

final class ProtoMessageBuffer implements MessageBuffer {
    /**
     * 239 plus the one-byte length prefix fills the 240-byte block that AbstractDeviceIdProvider
     * builds.
     */
    private final int capacity = 239;
    private com.google.protobuf.nano.CodedOutputByteBufferNano output;
    private byte[] buffer;

    public ProtoMessageBuffer() {
        reset();
    }

    @Override
    public final void reset() {
        buffer = new byte[capacity];
        output = com.google.protobuf.nano.CodedOutputByteBufferNano.newInstance(buffer, 0, buffer.length);
    }

    @Override
    public final void writeVarint64(int fieldNumber, long value) throws IOException {
        com.google.protobuf.nano.CodedOutputByteBufferNano outputStream = output;
        // Wire type 0 marks a varint field.
        outputStream.writeTag(fieldNumber, 0);
        // Base-128 varint: 7 bits per byte, high bit set while more bytes follow
        for (long bits = (value & 0xFFFFFFFFFFFFFF80L); bits != 0;
             bits = (value & 0xFFFFFFFFFFFFFF80L)) {
            // Example: for 300, the low 7 bits 0x2C get the high bit to make 0xAC. Then 300 >>> 7
            // = 2 has no bits above 7, so the loop ends and 0x02 is written.
            outputStream.writeRawByte(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        outputStream.writeRawByte((int) value);
    }

    @Override
    public final void writeString(int fieldNumber, String value) throws IOException {
        com.google.protobuf.nano.CodedOutputByteBufferNano outputStream = output;
        // Wire type 2 is length-delimited: writeStringNoTag writes the byte length, then the UTF-8
        // bytes.
        outputStream.writeTag(fieldNumber, 2);
        outputStream.writeStringNoTag(value);
    }

    @Override
    public final byte[] takeBytes() throws IOException {
        // spaceLeft is the capacity minus the bytes written. With 100 bytes written it is 139, and
        // the copy is 239 - 139 = 100 bytes.
        int remaining = this.output.spaceLeft();
        if (remaining < 0) {
            throw new IOException();
        }
        byte[] result;
        if (remaining == 0) {
            // A full buffer is returned itself, without a copy; the next reset replaces it instead
            // of overwriting it.
            result = buffer;
        } else {
            result = new byte[buffer.length - remaining];
            System.arraycopy(buffer, 0, result, 0, result.length);
        }
        return result;
    }
}
