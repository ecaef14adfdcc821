/*
 * A do-nothing xUtils callback base: success, error and finish are ignored, and only cancellation
 * is reported, by logging the exception's message under the tag MyCallBack.
 */
package com.example.http;

import android.util.Log;
import org.xutils.common.Callback;

public class LoggingCallback<ResultType> implements Callback.CommonCallback<ResultType> {

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cancelledException) {
        Log.i("MyCallBack", cancelledException.getMessage());
    }

    @Override
    public void onFinished() {
    }
}
