/*
 * Hashes the UTF-8 bytes of the text with MD5 and writes the 16-byte digest as lowercase hex, two
 * digits per byte, giving 32 characters.
 */
package ldq.musicguitartunerdome.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密，登录、注册、重置密码时密码以32位小写十六进制上传
 */
public class MD5 {

    public static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // 每个字节补齐两位
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform is required to support MD5 and UTF-8, so these are rethrown
            // unchecked; a null text throws NullPointerException at getBytes before this point.
            throw new IllegalStateException(e);
        }
    }
}
