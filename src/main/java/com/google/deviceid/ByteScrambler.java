package com.google.deviceid;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Scrambles the ID block with the key given to DeviceIdBase.initialize: each 32 bytes are XORed
 * with SHA-256(key, block number).
 */
final class ByteScrambler {
    void scramble(byte[] in, byte[] out) throws IOException, NoSuchAlgorithmException {
        byte[] key = DeviceIdBase.getScramblerKey();
        // An empty key is refused as well as a missing one.
        if (key == null || key.length == 0) {
            throw new IOException("No scrambler key");
        }
        // out may be longer than in; bytes past in.length are left untouched.
        if (out.length < in.length) {
            throw new IOException("Output shorter than input");
        }
        // The pad for block n is SHA-256 of the key then the single byte n; digest() resets the
        // digest, so each pad starts fresh.
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] pad = null;
        for (int i = 0; i < in.length; i++) {
            if (i % 32 == 0) {
                sha256.update(key);
                sha256.update((byte) (i / 32));
                pad = sha256.digest();
            }
            // Plain XOR, so the same call with the same key restores the input; byte 40 uses byte
            // 8 of block 1's pad.
            out[i] = (byte) (in[i] ^ pad[i % 32]);
        }
    }
}
