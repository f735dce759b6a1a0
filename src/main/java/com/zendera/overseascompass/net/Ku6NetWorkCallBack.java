/*
 * Adapts Retrofit's callback into success and failure hooks, turning non-2xx responses into
 * failures.
 */
package com.zendera.overseascompass.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络回调：成功交给 onSucess，失败把原因（String）交给 onFail
 */
public abstract class Ku6NetWorkCallBack<T> implements Callback<T> {

    public abstract void onSucess(Call<T> call, T result);

    public abstract void onFail(Call<T> call, Object msg);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // The body can still be null here, for example with 204.
            onSucess(call, response.body());
        } else {
            // For example "404: Not Found".
            onFail(call, response.code() + ": " + response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Falls back to toString when the throwable has no message, so msg is never null.
        onFail(call, t.getMessage() != null ? t.getMessage() : t.toString());
    }
}
