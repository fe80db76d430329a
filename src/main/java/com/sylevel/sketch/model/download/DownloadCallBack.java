/*
 * Adapts Retrofit's callback to three abstract hooks: onSuccess receives the non-null body of an
 * HTTP 200 response, onFailure(String, int) receives a message and code for any other status or
 * transport error, and onFinish runs after either outcome.
 */
package com.sylevel.sketch.model.download;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求回调
 */

public abstract class DownloadCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        Log.i("DownloadCallBack", response.raw().code() + "");
        //通过解析原始响应来对响应码进行判断
        if (response.raw().code() == 200) {
            Log.i("DownloadCallBack", "" + response.body());
            if (response.body() != null) {
                onSuccess(response.body());
            } else {
                Log.i("DownloadCallBack", "数据为空");
            }
        } else {
            //未知错误
            onFailure(response.message(), response.raw().code());
            Log.i("DownloadCallBack", response.message());
        }
        onFinish();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

        Log.i("DownloadCallBack", "" + t.getMessage());
        // Code -1 marks errors that have no HTTP status.
        if ("timeout".equals(t.getMessage())) {
            onFailure("请求超时,请稍后再试", -1);
        } else {
            onFailure("网络错误", -1);
        }
        onFinish();

    }

    public abstract void onFailure(String msg, int code);

    public abstract void onSuccess(Object data);

    public abstract void onFinish();
}
