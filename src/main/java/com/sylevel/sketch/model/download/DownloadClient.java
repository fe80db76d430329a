/*
 * Builds one shared Retrofit service for downloading files. Its OkHttp client logs full requests
 * and responses, reports download progress as EventBus events, retries failed connections and
 * waits 30 seconds to connect. getInstance creates the service on the first call and returns the
 * same instance afterwards. Callers get a Call for the raw response body of any URL.
 */
package com.sylevel.sketch.model.download;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 下载 Client
 */

public class DownloadClient {
    public static final String API_URL = "http://staging.api.drawbox.example/api/v1/";
    private static NetWorkTask netWorkTask;
    /**
     * 获取网络请求的对象
     *
     * @return NetWorkTask
     */
    public static NetWorkTask getInstance() {
        if (netWorkTask == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY); //请求/响应行 + 头 + 体
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor) //日志拦截器
                    .addNetworkInterceptor(new Progress.DownloadIntercept(new Progress.ProgressListener() {
                        @Override
                        public void update(long totalBytes, long contentLength, boolean done) {

                            EventBus.getDefault().post(new Progress.ProgressEvent(totalBytes, contentLength, done));

                        }
                    }))
                    .retryOnConnectionFailure(true)   //设置连接失败后重试
                    .connectTimeout(30, TimeUnit.SECONDS) //设置超时时间
                    .build();
            // Date fields use Gson's DateTypeAdapter. The download call returns ResponseBody,
            // which Retrofit passes through without the Gson converter.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson)) //json字符串转换为实体类
                    .client(client) //使用OKHttpClient
                    // Callbacks on the main thread, as Retrofit gives them on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            netWorkTask = retrofit.create(NetWorkTask.class);
        }
        return netWorkTask;
    }

    /**
     * 网络请求接口
     */
    public interface NetWorkTask {
        @GET
        Call<ResponseBody> downloadZip(@Url String fileUrl);

    }


}
