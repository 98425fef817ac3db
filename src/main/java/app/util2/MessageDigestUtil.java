/*
 * Hashes a string with a new MD5 instance on each call and returns 32 lowercase hex characters.
 */
package app.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

public abstract class MessageDigestUtil {
    public static Logger logger = Logger.getLogger(MessageDigestUtil.class.getName());

//md5加密
    public static String md5(String data) throws NoSuchAlgorithmException {
        String result = "";
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data.getBytes());
        byte[] digest = md.digest();
        StringBuffer buf = new StringBuffer("");
        for (int i = 0; i < digest.length; i++) {
            // Bytes are signed, so 256 is added to negative values: byte -16 becomes 240 and
            // prints as f0. Values below 16 get a leading zero, so 5 prints as 05.
            int j = digest[i];
            if (j < 0) j += 256;
            if (j < 16) buf.append("0");
            buf.append(Integer.toHexString(j));
        }
        result = buf.toString();
        return result;
    }
}
