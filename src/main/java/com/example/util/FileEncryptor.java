package com.example.util;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件加密解密（视频下载后加密保存，播放前解密）。
 * 整个文件用 AES/CBC/PKCS5Padding 加密，密钥由密钥字符串的 SHA-256 派生；
 * 加密文件格式：随机 IV（16 字节） + 密文 + HMAC-SHA256（32 字节，覆盖 IV 与密文）。
 * 解密时校验 HMAC，密钥不对或文件被改动则解密失败（isSuccess() 为 false，不留下输出文件）。
 */
public class FileEncryptor {

    private static final String TAG = "FileEncryptor";
    private static final int IV_LENGTH = 16;
    private static final int MAC_LENGTH = 32;
    private static final int BUFFER_SIZE = 64 * 1024;

    private final SecretKeySpec aesKey;
    private final SecretKeySpec macKey;
    private String inFile;
    private String outFile;
    // 最近一次加密/解密是否成功
    private boolean success;

    public FileEncryptor(String key) {
        byte[] master = sha256(key.getBytes(Charset.forName("UTF-8")));
        aesKey = new SecretKeySpec(sha256(concat(master, (byte) 1)), "AES");
        macKey = new SecretKeySpec(sha256(concat(master, (byte) 2)), "HmacSHA256");
    }

    /**
     * 设置输入文件与输出文件，供 encrypt() 使用
     */
    public void setFiles(String in, String out) {
        this.inFile = in;
        this.outFile = out;
    }

    /**
     * 加密 setFiles 设置的文件，返回是否成功
     */
    public boolean encrypt() {
        return encrypt(inFile, outFile);
    }

    /**
     * 把 src 加密到 dest，返回是否成功（也可由 isSuccess() 读取）
     */
    public boolean encrypt(String src, String dest) {
        success = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);

            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(prepareDest(dest)));
            out.write(iv);
            mac.update(iv);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                byte[] block = cipher.update(buffer, 0, read);
                if (block != null) {
                    out.write(block);
                    mac.update(block);
                }
            }
            byte[] last = cipher.doFinal();
            out.write(last);
            mac.update(last);
            out.write(mac.doFinal());
            out.flush();
            success = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "加密失败：" + src, e);
        } finally {
            close(in);
            close(out);
            // 只删除本次写了一半的输出文件
            if (!success && out != null) {
                new File(dest).delete();
            }
        }
        return success;
    }

    /**
     * 把加密文件 src 解密到 dest，返回是否成功（也可由 isSuccess() 读取）
     */
    public boolean decrypt(String src, String dest) {
        success = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            File srcFile = new File(src);
            long cipherLength = srcFile.length() - IV_LENGTH - MAC_LENGTH;
            if (cipherLength <= 0 || cipherLength % 16 != 0) {
                throw new IllegalArgumentException("不是加密文件");
            }
            in = new BufferedInputStream(new FileInputStream(srcFile));
            byte[] iv = new byte[IV_LENGTH];
            readFully(in, iv, IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            mac.update(iv);

            out = new BufferedOutputStream(new FileOutputStream(prepareDest(dest)));
            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = cipherLength;
            while (remaining > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read == -1) {
                    throw new IllegalStateException("文件不完整");
                }
                remaining -= read;
                mac.update(buffer, 0, read);
                byte[] block = cipher.update(buffer, 0, read);
                if (block != null) {
                    out.write(block);
                }
            }
            byte[] tag = new byte[MAC_LENGTH];
            readFully(in, tag, MAC_LENGTH);
            if (!MessageDigest.isEqual(tag, mac.doFinal())) {
                throw new SecurityException("密钥错误或文件已损坏");
            }
            out.write(cipher.doFinal());
            out.flush();
            success = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "解密失败：" + src, e);
        } finally {
            close(in);
            close(out);
            // 只删除本次写了一半的输出文件
            if (!success && out != null) {
                new File(dest).delete();
            }
        }
        return success;
    }

    /**
     * 最近一次加密/解密是否成功
     */
    public boolean isSuccess() {
        return success;
    }

    private static File prepareDest(String dest) {
        File file = new File(dest);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    private static void readFully(InputStream in, byte[] buffer, int length) throws Exception {
        int offset = 0;
        while (offset < length) {
            int read = in.read(buffer, offset, length - offset);
            if (read == -1) {
                throw new IllegalStateException("文件不完整");
            }
            offset += read;
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] data, byte b) {
        byte[] result = Arrays.copyOf(data, data.length + 1);
        result[data.length] = b;
        return result;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
