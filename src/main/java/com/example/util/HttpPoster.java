/*
 * Performs a blocking POST that writes the body as UTF-8 with an XML content type, then reads the
 * whole 200 response into memory. Every failure, whether a non-200 status or an exception,
 * collapses into an empty array, so an empty result stands for both an error and an empty reply.
 * It blocks on the network, so it has to run off the main thread.
 */
package com.example.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 POST 请求（在子线程调用）
 */
public class HttpPoster {
    private static final String TAG = "HttpPoster";

    /**
     * 以 UTF-8 提交 body，返回响应内容；请求失败时返回空数组
     */
    public static byte[] httpPost(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Waits up to 10 s to connect and up to 15 s for each read, so a slow response can
            // hold the caller well beyond 25 s.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success; any other status, 204 included, gives an empty array.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "httpPost fail, status = " + conn.getResponseCode());
                return new byte[0];
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until end of stream, holding the full body in memory.
            while ((len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            in.close();
            return reply.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "httpPost exception, e = " + e.getMessage());
            return new byte[0];
        } finally {
            // Runs on every path, including the early empty returns, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
