/*
 * UI contract NetworkTransformer relies on: lifecycle binding, progress dialog control, error
 * display and a Context for the connectivity check.
 */
package com.caldevan.yuexiuhui.network.retrofit;

import android.content.Context;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * Base UI interface
 */
public interface IBaseDisplay {
    <T> LifecycleTransformer<T> bindToLifecycle();
    void showProgressDialog();
    void showProgressDialog(CharSequence message);
    void hideProgressDialog();
    void showError(Throwable throwable);
    Context getContext();
    void showReLoginDialog();
}
