/*
 * Turns each xUtils response body into an object using one shared Gson; checkResponse does
 * nothing, so every response goes straight to parse.
 */
package com.example.Bean;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * Description: 使用json进行解析
 */
public class JsonResponseParser implements ResponseParser {
    Gson mGson = new Gson();
    @Override
    public void checkResponse(UriRequest request) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // Only resultClass reaches Gson, so generic type arguments are not applied.
        return mGson.fromJson(result, resultClass);
    }
}
