/*
 * Builds and caches the Retrofit service, which decodes JSON with Gson and runs callbacks on the
 * main thread. A changed BASE_URL causes a rebuild on the next call.
 */
package com.zendera.overseascompass.net;

import android.os.Handler;
import android.os.Looper;

import com.zendera.overseascompass.constant.Constant;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 入口，地址为 BASE_URL + DEFAULT_API_VERSION + "/"，地址变了就重建
 */
public class NetWorkEngine {
    private static String sBaseUrl;
    private static NetWorkConfig sConfig;

    /**
     * 回调在主线程执行
     */
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Makes a new Handler on the main looper for each callback.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static synchronized NetWorkConfig ZendeRaDomain() {
        String baseUrl = Constant.BASE_URL + Constant.DEFAULT_API_VERSION + "/";
        // The method is synchronized, so two threads cannot rebuild at once.
        if (sConfig == null || !baseUrl.equals(sBaseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_EXECUTOR)
                    .build();
            sConfig = retrofit.create(NetWorkConfig.class);
            sBaseUrl = baseUrl;
        }
        return sConfig;
    }
}
