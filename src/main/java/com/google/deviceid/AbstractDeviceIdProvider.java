/*
 * Builds an encoded device identifier. A subclass writes protobuf-style fields into a
 * MessageBuffer from prepareContext. The resulting bytes are length-prefixed and padded to a fixed
 * 240-byte block, then prefixed with their MD5 hash, scrambled into 256 bytes and turned into text
 * by the codec. Failures come back as short numeric strings instead of exceptions.
 */
package com.google.deviceid;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

public abstract class AbstractDeviceIdProvider implements DeviceIdProvider {
    protected BinaryTextCodec codec;
    protected DisplayMetrics displayMetrics;
    private MessageBuffer buffer;

    protected AbstractDeviceIdProvider(Context context, BinaryTextCodec codec,
                                       MessageBuffer buffer) {
        this.codec = codec;
        this.buffer = buffer;
        // When the resources cannot supply display metrics, a default instance with density 1 is
        // used, so subclasses can read density without a null check.
        try {
            this.displayMetrics = context.getResources().getDisplayMetrics();
        } catch (UnsupportedOperationException ignored) {
            this.displayMetrics = new DisplayMetrics();
            this.displayMetrics.density = 1f;
        }
    }

    @Override
    public final String getDeviceId(Context context) {
        return computeDeviceId(context);
    }

    private String computeDeviceId(Context context) {
        try {
            byte[] data;
            // Reset, fill and drain all touch the one shared buffer, so they run under a single
            // lock to keep concurrent callers from interleaving fields.
            synchronized (this) {
                reset();
                prepareContext(context);
                data = takeBytes();
            }
            // An empty message returns the string "5" instead of an identifier.
            if (data.length == 0) {
                return Integer.toString(5);
            }
            // A message longer than 239 bytes cannot fit behind the one-byte length in a 240-byte
            // block. It is replaced by a single varint field 20 with value 1.
            if (data.length > 239) {
                reset();
                writeVarint64(20, 1L);
                data = takeBytes();
            }
            // Length prefix plus payload, padded with random bytes to a fixed 240-byte block
            if (data.length < 239) {
                // Example: a 100-byte message becomes length byte 100, the 100 bytes, then 139
                // random bytes, 240 in all. Fresh randomness makes each result differ even for the
                // same fields.
                byte[] randomNoise = new byte[239 - data.length];
                new SecureRandom().nextBytes(randomNoise);
                data = ByteBuffer.allocate(240).put((byte) data.length)
                        .put(data).put(randomNoise).array();
            } else
                data = ByteBuffer.allocate(240).put((byte) data.length)
                        .put(data).array();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] hash = messageDigest.digest();
            // The 16-byte MD5 goes in front of the 240-byte block, giving exactly the 256 bytes
            // the scrambler fills.
            data = ByteBuffer.allocate(256).put(hash).put(data).array();
            byte[] scrambled = new byte[256];
            new ByteScrambler().scramble(data, scrambled);
            return this.codec.encode(scrambled);
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 or an encoding error gives "7". An IOException from the buffer, such
            // as an overflow, gives "3".
            return Integer.toString(7);
        } catch (UnsupportedEncodingException e) {
            return Integer.toString(7);
        } catch (IOException e) {
            return Integer.toString(3);
        }
    }

    protected abstract void prepareContext(Context context);

    protected final void writeVarint64(int fieldNumber, long value) throws IOException {
        this.buffer.writeVarint64(fieldNumber, value);
    }

    protected final void writeString(int fieldNumber, String value) throws IOException {
        this.buffer.writeString(fieldNumber, value);
    }

    private void reset() {
        this.buffer.reset();
    }

    private byte[] takeBytes() throws IOException {
        return this.buffer.takeBytes();
    }

    /**
     * A canonical UUID string is packed into its 16 raw bytes, high 64 bits first, and encoded.
     * With the Base64 codec that is 22 characters instead of 36. Null or any other shape is
     * returned unchanged.
     */
    protected final String normalizeUuid(String uuid) {
        if (uuid != null && uuid.matches(
                "^[a-fA-F0-9]{8}-([a-fA-F0-9]{4}-){3}[a-fA-F0-9]{12}$")) {
            UUID parsedUuid = UUID.fromString(uuid);
            byte[] idBytes = new byte[16];
            ByteBuffer byteBuffer = ByteBuffer.wrap(idBytes);
            byteBuffer.putLong(parsedUuid.getMostSignificantBits());
            byteBuffer.putLong(parsedUuid.getLeastSignificantBits());
            return this.codec.encode(idBytes);
        }
        return uuid;
    }
}
