/*
 * Returns the MD5 digest of a string as 32 uppercase hex characters, two per byte with the high
 * nibble first, or null if hashing throws.
 */
package cn.tordenix.android;

import java.security.MessageDigest;

public final class Md5Util {
    public static final String md5(String text) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        try {
            // The bytes come from the platform default charset. A null text throws here, and the
            // catch turns that into a null result.
            byte[] input = text.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            byte[] hash = digest.digest();
            int length = hash.length;
            char[] chars = new char[length * 2];
            int pos = 0;

            for(int i = 0; i < length; ++i) {
                byte value = hash[i];
                int next = pos + 1;
                // For byte 0xA7 (int -89 after sign extension), >>> 4 & 15 leaves 10, which gives
                // 'A'; value & 15 leaves 7, which gives '7'. The mask discards the extended sign
                // bits.
                chars[pos] = hexDigits[value >>> 4 & 15];
                pos = next + 1;
                chars[next] = hexDigits[value & 15];
            }

            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
