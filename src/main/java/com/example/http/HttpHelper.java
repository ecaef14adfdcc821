/*
 * Static helpers over xUtils' x.http() that take a URL, a parameter map and a callback, and return
 * a Cancelable for the request they start. Each helper builds a fresh RequestParams, copies the
 * map into it, and then picks the method and encoding: GET with a query string for string maps,
 * form POST for object maps, POST with a JSON body, or a resumable GET that writes to a file. No
 * state is kept between calls, and a null map simply sends no parameters.
 */
package com.example.http;

import com.blankj.utilcode.util.LogUtils;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;
import org.xutils.common.Callback;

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
    public static <T> Callback.Cancelable sendStringParams(String url, Map<String, String> params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries go into the URL's query string, so this GET sends no body.
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        LogUtils.e("dbg**********"+requestParams.toString());
        return x.http().get(requestParams, callback);
    }

    /**
     * 发送对象参数
     * @param url           接口地址
     * @param params        参数Key-Value
     * @param callback      回调
     */
    public static <T> Callback.Cancelable sendObjectParams(String url, Map<String, Object> params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        LogUtils.e("dbg**********"+requestParams.toString());
        return x.http().post(requestParams, callback);
    }

    /**
     * 发送JSON格式参数
     * @param url           接口地址
     * @param params        参数Key-Value
     * @param callback      回调
     */
    public static <T> Callback.Cancelable sendJsonParams(String url, Map<String, Object> params, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addParameter(entry.getKey(), entry.getValue());
            }
        }
        // Without this flag the same parameters would go out as a form body, as in
        // sendObjectParams.
        requestParams.setAsJsonContent(true);
        return x.http().post(requestParams, callback);
    }

    /**
     * 下载到指定文件（可断点续传）
     * @param url           接口地址
     * @param savePath      保存的文件路径
     * @param callback      回调
     */
    public static <T> Callback.Cancelable downloadToFile(String url, String savePath, Callback.CommonCallback<T> callback) {
        RequestParams requestParams = new RequestParams(url);
        // Auto-resume lets xUtils continue a partial file at savePath instead of downloading it
        // again from the start.
        requestParams.setAutoResume(true);
        requestParams.setSaveFilePath(savePath);
        return x.http().get(requestParams, callback);
    }
}
