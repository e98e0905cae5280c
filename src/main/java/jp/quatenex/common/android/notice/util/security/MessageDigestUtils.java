/*
 * Hashes text with MD5 through the standard MessageDigest and writes the 16-byte digest as hex.
 */
package jp.quatenex.common.android.notice.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {

    private MessageDigestUtils() {}

    /**
     * MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String getMD5Hash(String text) {
        try {
            // A null text throws NullPointerException here, from getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints it unsigned: byte -1 gives "ff",
                // and byte 10 gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no checked handler.
            throw new RuntimeException(e);
        }
    }
}
