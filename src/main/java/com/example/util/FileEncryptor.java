/*
 * Encrypts or decrypts a whole file with one AES key built from the constructor's key string. It
 * streams the input through a Cipher in 64 KB chunks into the output file. setFiles plus encrypt()
 * is a shortcut for encrypt(src, dest). Each run stores its outcome, which isSuccess reads later.
 */
package com.example.util;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件加密解密（视频下载后加密保存，播放前解密）：整个文件用 AES 加密，密钥取密钥字符串的前 16 字节。
 */
public class FileEncryptor {

    private static final String TAG = "FileEncryptor";

    private final SecretKeySpec key;
    private String inFile;
    private String outFile;
    // 最近一次加密/解密是否成功
    private boolean success;

    public FileEncryptor(String key) {
        // The key string's UTF-8 bytes are cut or padded to 16 bytes, giving a 128-bit key. Longer
        // keys lose their tail, and shorter ones are padded with zero bytes.
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(Charset.forName("UTF-8")), 16), "AES");
    }

    /**
     * 设置输入文件与输出文件，供 encrypt() 使用
     */
    public void setFiles(String in, String out) {
        this.inFile = in;
        this.outFile = out;
    }

    public boolean encrypt() {
        return encrypt(inFile, outFile);
    }

    public boolean encrypt(String src, String dest) {
        return run(Cipher.ENCRYPT_MODE, src, dest);
    }

    public boolean decrypt(String src, String dest) {
        return run(Cipher.DECRYPT_MODE, src, dest);
    }

    public boolean isSuccess() {
        return success;
    }

    private boolean run(int mode, String src, String dest) {
        // The flag is cleared first, so a failing run never leaves the previous success behind.
        success = false;
        new File(dest).getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, key);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // update can return null while it has less than a full block buffered, so only
                // real output is written.
                byte[] block = cipher.update(buffer, 0, read);
                if (block != null) {
                    out.write(block);
                }
            }
            // doFinal flushes the last block. On decryption it throws if the data or key do not
            // match, which lands in the catch.
            out.write(cipher.doFinal());
            success = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "加密/解密失败：" + src, e);
        }
        return success;
    }
}
