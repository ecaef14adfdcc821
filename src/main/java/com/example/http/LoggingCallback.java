package com.example.http;

import android.util.Log;

public class LoggingCallback<ResultType> implements org.xutils.common.Callback.CommonCallback<ResultType> {

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean b) {
    }

    @Override
    public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
        Log.i("MyCallBack", cancelledException.getMessage());
    }

    @Override
    public void onFinished() {
    }
}
