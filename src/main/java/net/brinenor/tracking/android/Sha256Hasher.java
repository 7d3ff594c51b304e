/*
 * Hashes text with SHA-256 and returns it as lowercase hex, two characters per digest byte (64 in
 * all). Null or empty input returns null.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 Hasher.
 */
final class Sha256Hasher {
    static String sha256Hex(final String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // Uses the platform default charset to turn the text into bytes.
            messageDigest.update(rawText.getBytes());

            for (byte nextByte : messageDigest.digest()) {
                // %02x prints a negative byte as unsigned, so -1 becomes "ff" and 10 becomes "0a".
                builder.append(String.format("%02x", nextByte));
            }
        } catch (NoSuchAlgorithmException e) {
            // don't output.
        }

        // Returns an empty string, not null, if SHA-256 is unavailable.
        return builder.toString();
    }
}
