/*
 * Splits Retrofit's two callbacks into one success path and one failure path. Subclasses implement
 * onSuccess and may override the one-argument onFailure, which by default only logs.
 */
package com.tormevo.applock.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit callback that passes the body of a successful response to onSuccess, and a network
 * failure or a non-successful HTTP response to onFailure.
 */
public abstract class ApiCallback<T> implements Callback<T> {
    private static final String TAG = ApiCallback.class.getSimpleName();

    public abstract void onSuccess(T body);

    public void onFailure(Throwable e) {
        Log.w(TAG, "request failed", e);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // The body can be null even here, for example on a response with no content.
            onSuccess(response.body());
        } else {
            onFailure(new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }
}
