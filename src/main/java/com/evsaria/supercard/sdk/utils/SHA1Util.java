/*
 * Hashes a string with SHA-256 or SHA-512 and returns the digest as lowercase hex, two characters
 * per byte. Null or empty input gives null, and so does an algorithm the platform lacks.
 */
package com.evsaria.supercard.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

    private static String SHA(final String strText, final String algorithm) {
        String strResult = null;
        if (strText != null && strText.length() > 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(strText.getBytes());
                byte[] byteBuffer = messageDigest.digest();
                StringBuffer strHexString = new StringBuffer();
                for (int i = 0; i < byteBuffer.length; i++) {
                    // Masking with 0xff maps a negative byte to 0–255: byte -1 gives "ff" and byte
                    // 10 gives "a", which the next step pads to "0a".
                    String hex = Integer.toHexString(0xff & byteBuffer[i]);
                    if (hex.length() == 1) {
                        strHexString.append('0');
                    }
                    strHexString.append(hex);
                }
                strResult = strHexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }

    public static String SHA256(final String strText) {
        // A SHA-256 result is 64 hex characters, and a SHA-512 result is 128.
        return SHA(strText, "SHA-256");
    }

    public static String SHA512(final String strText) {
        return SHA(strText, "SHA-512");
    }

}
