/*
 * Unpacks a 16-byte AES key from a 32-byte encoded token and uses it to decrypt encoded AES-CBC
 * ciphertext whose first 16 bytes are the IV. decodeToken's result is the key that decrypt
 * expects. Both steps decode text through the injected codec. Malformed text, wrong lengths and
 * cipher errors all surface as SecureTokenException.
 */
package com.google.deviceid;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureTokenCodec {
    private final BinaryTextCodec codec;
    private final SecureRandom random;

    public SecureTokenCodec(BinaryTextCodec codec) {
        this.codec = codec;
        this.random = null;
    }

    public final byte[] decodeToken(String tokenStr) throws SecureTokenException {
        try {
            byte[] tokenBytes = codec.decode(tokenStr);
            // Only bytes 4 to 19 are read; the remaining 16 bytes of the token are not used.
            if (tokenBytes.length != 32) {
                throw new SecureTokenException();
            }
            // The 16-byte key sits at offset 4 and is XOR-masked with 0x44
            ByteBuffer byteBuffer = ByteBuffer.wrap(tokenBytes, 4, 16);
            byte[] encryptedKey = new byte[16];
            byteBuffer.get(encryptedKey);
            // Example: a stored byte 0x45 becomes 0x45 ^ 0x44 = 0x01.
            for (int i = 0; i < 16; i++) {
                encryptedKey[i] = (byte) (encryptedKey[i] ^ 0x44);
            }
            return encryptedKey;
        } catch (IllegalArgumentException e) {
            throw new SecureTokenException(e);
        }
    }

    public final byte[] decrypt(byte[] secretKey, String ciphertextStr) throws SecureTokenException {
        // Only 16-byte (AES-128) keys are accepted, checked before any decoding.
        if (secretKey.length != 16) {
            throw new SecureTokenException();
        }
        try {
            byte[] ciphertext = codec.decode(ciphertextStr);
            // There must be at least one byte after the IV. For a 48-byte input, bytes 0-15 are
            // the IV and 32 bytes are decrypted.
            if (ciphertext.length <= 16) {
                throw new SecureTokenException();
            }
            // First 16 bytes are the IV, the rest is the AES-CBC payload
            ByteBuffer byteBuffer = ByteBuffer.allocate(ciphertext.length);
            byteBuffer.put(ciphertext);
            // flip switches the buffer from writing to reading, so the two gets start at byte 0.
            byteBuffer.flip();
            byte[] iv = new byte[16];
            byte[] encryptedData = new byte[ciphertext.length - 16];
            byteBuffer.get(iv);
            byteBuffer.get(encryptedData);
            SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            // doFinal also removes the PKCS5 padding; a wrong key or corrupted data typically
            // fails here with BadPaddingException.
            return cipher.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException e) {
            throw new SecureTokenException(e);
        } catch (InvalidKeyException e) {
            throw new SecureTokenException(e);
        } catch (IllegalBlockSizeException e) {
            throw new SecureTokenException(e);
        } catch (NoSuchPaddingException e) {
            throw new SecureTokenException(e);
        } catch (BadPaddingException e) {
            throw new SecureTokenException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SecureTokenException(e);
        } catch (IllegalArgumentException e) {
            // Reached when the codec rejects malformed text.
            throw new SecureTokenException(e);
        }
    }

    /**
     * Declared as an inner, non-static class, so every instance is tied to an enclosing
     * SecureTokenCodec.
     */
    public final class SecureTokenException extends Exception {
        public SecureTokenException() {
            super();
        }

        public SecureTokenException(Throwable cause) {
            super(cause);
        }
    }
}
