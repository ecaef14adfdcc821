package com.example;

import android.os.Environment;

/**
 * 应用配置：存储路径与接口地址
 */
public class AppConfig {
    /** 外部存储根目录（末尾不带“/”） */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    /** 订单状态查询地址，%s 为订单号 */
    public static final String ORDER_CODE_URL_FORMAT = "https://bjapi.example/api/order/status?orderNo=%s";

    /** 图片上传地址（聊天图片、头像） */
    public static final String UPLOAD_IMAGE_URL = "https://upload.example/api/upload/image";

    /** 语音上传地址 */
    public static final String UPLOAD_AUDIO_URL = "https://upload.example/api/upload/audio";
}
