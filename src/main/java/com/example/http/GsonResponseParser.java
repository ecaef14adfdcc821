/*
 * Plugs Gson into xUtils response handling: checkResponse accepts every response unchanged, and
 * parse turns the body text into an instance of resultClass.
 */
package com.example.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 返回Gson对象
 */
public class GsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return new Gson().fromJson(result, resultClass);
    }
}
