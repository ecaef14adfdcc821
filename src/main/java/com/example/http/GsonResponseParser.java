package com.example.http;

import com.google.a.f;

import java.lang.reflect.Type;

import org.a.f.b.h;
import org.a.f.f.d_2;

/**
 * 返回Gson对象
 */
public class GsonResponseParser implements h {

    @Override
    public void checkResponse(d_2 request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return new f().a(result, resultClass);
    }
}
