package com.example.http;

import android.util.Log;

public class LoggingCallback<ResultType> implements org.a.b.a_2.e<ResultType> {

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean b) {
    }

    @Override
    public void onCancelled(org.a.b.a_2.d_2 cancelledException) {
        Log.i("MyCallBack", cancelledException.getMessage());
    }

    @Override
    public void onFinished() {
    }
}
