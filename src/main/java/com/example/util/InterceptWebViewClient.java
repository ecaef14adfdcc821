/*
 * WebViewClient that answers blocked resource requests with an empty response. Each URL is
 * lowercased, checked for the skip keyword, then checked by AdBlockChecker, and otherwise given
 * the default handling.
 */
package com.example.util;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 封装网址拦截
 */

public class InterceptWebViewClient extends WebViewClient {
    private String skipKeyword;
    private Context context;

    public InterceptWebViewClient(Context context, String skipKeyword) {
        this.context = context;
        this.skipKeyword = skipKeyword;
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String lowerCaseUrl = url.toLowerCase();//转化成小写字母
        // The match is against the lowercased URL, so a keyword containing uppercase letters never
        // matches.
        if (lowerCaseUrl.contains(skipKeyword)) {
            return super.shouldInterceptRequest(view, lowerCaseUrl);
        }
        if (AdBlockChecker.isBlockedUrl(context, lowerCaseUrl)) {
            // A response with no type, encoding or body replaces the real load of that resource.
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(view, lowerCaseUrl);//返回网页原始内容及请求拦截的功能
    }
}
