/*
 * Extends the RxJava Observer with start, finish, success and API-error hooks; onSuccess may
 * receive null.
 */
package com.caldevan.yuexiuhui.network.retrofit;

import androidx.annotation.Nullable;

import io.reactivex.Observer;

public interface Callback<T> extends Observer<T> {
    void onSuccess(@Nullable T response);

    @Override
    void onError(Throwable ex);

    void onFinish();

    void onStart();

    void onApiException(ApiException e);
}
