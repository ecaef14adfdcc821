package com.example.http;

import com.blankj.utilcode.util.LogUtils;

import java.util.Map;

import org.a.f.f_2;
import org.a.g_2;

/**
 * 网络请求帮助类
 */

public class HttpHelper {

    /**
     * 发送字符参数
     * @param url           接口地址
     * @param params        参数Key-Value
     * @param callback      回调
     */
    public static <T> org.a.b.a_2.c_2 sendStringParams(String url, Map<String, String> params, org.a.b.a_2.e<T> callback) {
        f_2 requestParams = new f_2(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.c(entry.getKey(), entry.getValue());
            }
        }
        LogUtils.e("dbg**********"+requestParams.toString());
        return g_2.d().a(requestParams, callback);
    }

    /**
     * 发送对象参数
     * @param url           接口地址
     * @param params        参数Key-Value
     * @param callback      回调
     */
    public static <T> org.a.b.a_2.c_2 sendObjectParams(String url, Map<String, Object> params, org.a.b.a_2.e<T> callback) {
        f_2 requestParams = new f_2(url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.a(entry.getKey(), entry.getValue());
            }
        }
        LogUtils.e("dbg**********"+requestParams.toString());
        return g_2.d().b(requestParams, callback);
    }

    /**
     * 发送JSON格式参数
     * @param url           接口地址
     * @param params        参数Key-Value
     * @param callback      回调
     */
    public static <T> org.a.b.a_2.c_2 sendJsonParams(String url, Map<String, Object> params, org.a.b.a_2.e<T> callback) {
        f_2 requestParams = new f_2(url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.a(entry.getKey(), entry.getValue());
            }
        }
        requestParams.a(true);
        return g_2.d().b(requestParams, callback);
    }

    /**
     * 直接发送Body内容
     * @param url           接口地址
     * @param body          Body内容文本
     * @param callback      回调
     */
    public static <T> org.a.b.a_2.c_2 sendRawBody(String url, String body, org.a.b.a_2.e<T> callback) {
        f_2 requestParams = new f_2(url);
        requestParams.d(true);
        requestParams.h(body);
        return g_2.d().a(requestParams, callback);
    }
}
