/*
 * Computes MD5 hashes of files, strings and byte arrays as lowercase hexadecimal strings. Every
 * hash goes through the one static MessageDigest, whose digest() call both finishes and resets it,
 * which is why the methods that use it are synchronized on the class. getFileMd5 and
 * getFileMd5ByPath return an empty string on null or empty input or on any exception.
 * computeFileMd5 returns null for a missing file and lets I/O errors propagate.
 */
package app.util2;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 获取MD5工具
 */
public abstract class MD5Utils {

    /**
     * One digest shared by every method, so the methods that use it are synchronized. It stays
     * null if MD5 is unavailable, and then the hash methods return null.
     */
    public static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            AppLogger.error("MD5Utils", "get message digest failed! " + e.toString());
        }
    }

    public static String bytesToHex(byte bytes[]) {
        if (bytes == null)
            return null;

        return bytesToHex(bytes, 0, bytes.length);
    }

    /**
     * Each byte is masked with 0xff so that negative values print as two digits: byte -1 gives ff,
     * and byte 10 gives a, which is padded to 0a. The builder is sized for two characters per
     * byte. If offset plus len runs past the end of the array, ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static String bytesToHex(byte bytes[], int offset, int len) {
        if (bytes == null || offset < 0 || len < 0)
            return null;

        StringBuilder stringBuilder = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            String hexStr = Integer.toHexString(bytes[i] & 0xff);
            if (hexStr.length() == 1) {
                hexStr = '0' + hexStr;
            }
            stringBuilder.append(hexStr);
        }
        return stringBuilder.toString();
    }

    /**
     * 计算文件MD5
     */
    public static String getFileMd5(File file) {
        if (file == null) {
            return "";
        }
        try {
            return computeFileMd5(file);
        } catch (Exception e) {
            AppLogger.warn("MD5Utils", "get file [%s] md5 error" + file.getAbsoluteFile());
        }

        return "";
    }

    /**
     * 计算文件MD5
     */
    public static String getFileMd5ByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            return computePathMd5(path);
        } catch (Exception e) {
            AppLogger.warn("MD5Utils", "get file [%s] md5 error" + path);
        }

        return "";
    }

    /**
     * 计算文件MD5
     */
    public static synchronized String computeFileMd5(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }

        String md5 = null;


        FileInputStream fileInputStream = new FileInputStream(file);
        FileChannel channel = fileInputStream.getChannel();
        try {
            // Maps the whole file read-only and feeds it to the digest in a single update. The
            // finally block closes the channel and the stream even if mapping fails.
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());

            if (digest != null) {
                digest.update(byteBuffer);
                md5 = bytesToHex(digest.digest());
            }
        } finally {
            channel.close();
            fileInputStream.close();
        }

        return md5;
    }

    /**
     * 计算指定路径文件的MD5
     */
    public static String computePathMd5(String filePath) throws IOException {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }

        return computeFileMd5(new File(filePath));
    }

    /**
     * 计算字符串MD5
     */
    public static String getStringMd5(String str) {
        if (str == null) {
            return null;
        }
        // String.getBytes uses the platform default charset, so for non-ASCII text the hash
        // depends on that encoding.
        return getBytesMd5(str.getBytes());
    }

    /**
     * 计算byte数组MD5
     */
    public static synchronized String getBytesMd5(byte[] bytes) {
        // Returns null when the digest is unavailable or hashing throws. An empty array hashes to
        // the MD5 of no input.
        if (bytes == null) {
            return null;
        }
        try {
            if (digest != null) {
                digest.update(bytes);
                return bytesToHex(digest.digest());
            }
        } catch (Throwable throwable) {
            AppLogger.error("MD5Utils", throwable + "");
        }

        return null;
    }
}
