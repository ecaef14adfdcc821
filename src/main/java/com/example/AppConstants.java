package com.example;

import android.os.Environment;

/**
 * 常量
 */
public class AppConstants {
    /** 文件根目录（外部存储根目录，末尾不带“/”） */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath();
}
