/*
 * Deletes a single regular file; a directory or a missing path gives false and nothing is touched.
 */
package com.example.util;

import java.io.File;

/**
 * 文件工具
 */
public class ImageFileUtils {

    /**
     * 删除文件，成功返回 true
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
