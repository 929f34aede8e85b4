/*
 * Computes a hexadecimal digest of a string, using an algorithm picked from the nested enum, whose
 * constants carry the name that MessageDigest looks up.
 */
package pl.tellezo.android.utils.security;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final String TAG = HashUtils.class.getSimpleName();

    /**
     * Hashes given message with given algorithm.
     * 
     * @param message
     *            need to be encoded
     * @return hexadecimal hash or null if the algorithm is not available.
     */
    public String hash(String message, HashAlgorithm algorithm) {
        String hash = null;
        try {
            MessageDigest m = MessageDigest.getInstance(algorithm.getStringValue());
            // getBytes() uses the platform's default charset, so the same text can hash
            // differently where the default encoding differs.
            byte[] bytes = message.getBytes();
            m.update(bytes, 0, bytes.length);
            final byte[] digest = m.digest();
            // Pads to two hex digits per byte, and signum 1 keeps the digest positive, so leading
            // zero bytes stay as "00"; a 16-byte MD5 digest always gives 32 characters.
            hash = String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The error is only logged, so the method returns null when the algorithm is
            // unavailable.
            Log.e(TAG, "MessageDigest " + algorithm + " doesn't exist.", e);
        }
        return hash;
    }

    public static enum HashAlgorithm {
        MD5("MD5");

        private final String textValue;

        private HashAlgorithm(String textValue) {
            this.textValue = textValue;
        }

        public String getStringValue() {
            return textValue;
        }
    }
}
