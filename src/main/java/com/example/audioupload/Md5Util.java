/*
 * Computes the MD5 digest of a byte array as lowercase hex.
 */
package com.example.audioupload;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class Md5Util {

    /**
     * 返回字节数组的 MD5 值（32 位小写十六进制）
     */
    public static String md5Bytes(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // & 0xFF gives 0..255 and %02x pads to two digits, so 0x0A becomes "0a". The 16
                // digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
