/*
 * Three MD5 hex encoders for a string's default-charset bytes that differ in output: MD5 gives 32
 * uppercase digits or null on error, getMD5Str gives lowercase digits without leading zeros or an
 * empty string on error, and toMd5 gives 32 zero-padded lowercase digits or null.
 */
package com.ixnevel.corelib.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class MD5Tools {

    public static String MD5(String s){
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9' ,'A','B','C','D','E','F'};
        try {
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, then masked: 0xA5 (-91) becomes 0xFFFFFFA5,
                // shifted right 4 and masked to 0xA, giving 'A', and the low nibble gives '5'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch(Exception e) {
            return null;
        }
    }

    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        String md5Str = "";

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(str.getBytes());
            // Signum 1 reads the digest as positive, but toString drops leading zeros, so a digest
            // starting with byte 0x0A yields 31 digits beginning with "a".
            md5Str = new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (Exception e) {
            // 出错时返回空字符串
        }
        return md5Str;
    }

    /**
     * 生成md5
     */
    public static String toMd5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("md5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10, so 0x0F is written as "0f" and every result has 32
            // characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }
}
