/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, reporting a
 * missing algorithm as IOException.
 */
package app.api.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名摘要：MD5，小写十六进制
 */
public class SignHasher {

    public static String hash(String source) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte yields exactly two hex digits, so the 16-byte digest becomes a
                // 32-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
