/*
 * Wraps a raw-string request so that it runs on the IO scheduler, delivers on the main thread,
 * ends with the view's lifecycle and never hands an empty body downstream. The view supplies the
 * Context for a connectivity check made at subscription and also the progress dialog, which is
 * hidden on the first item and again when the stream ends or is disposed.
 */
package com.caldevan.yuexiuhui.network.retrofit;

import android.text.TextUtils;

import com.caldevan.yuexiuhui.utils.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Applies schedulers, progress dialog handling, empty response check
 * and lifecycle binding to a request
 */
public class NetworkTransformer implements ObservableTransformer<String, String> {

    private IBaseDisplay mView;
    private boolean showLoading;
    private String requestCode;

    /**
     * The form RequestManager uses: no progress dialog is shown.
     */
    public NetworkTransformer(IBaseDisplay view) {
        this("", view, false);
    }

    public NetworkTransformer(String requestCode, IBaseDisplay view) {
        this(requestCode, view, true);
    }

    public NetworkTransformer(String requestCode, IBaseDisplay view, boolean showLoading) {
        if (view == null) {
            throw new RuntimeException("IBaseDisplay is NULL");
        }
        mView = view;
        this.showLoading = showLoading;
        this.requestCode = requestCode;
    }


    /**
     * Unlike the other constructors, this one leaves requestCode null; apply does not read it.
     */
    public NetworkTransformer(IBaseDisplay view, boolean showLoading) {
        if (view == null) {
            throw new RuntimeException("IBaseDisplay is NULL");
        }
        mView = view;
        this.showLoading = showLoading;
    }

    @Override
    public ObservableSource<String> apply(Observable<String> apiResultObservable) {
        return apiResultObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Runs on the subscribing thread because it sits below subscribeOn. When the
                    // device is offline, disposing the upstream here means the subscriber receives
                    // no item, error or completion.
                    if (!NetworkUtil.isConnected(mView.getContext())) {
                        mView.hideProgressDialog();
                        disposable.dispose();
                    } else if (showLoading) {
                        mView.showProgressDialog();
                    }
                })
                .doFinally(() -> {
                    mView.hideProgressDialog();
                })
                .map(data -> {
                    //Process data
                    mView.hideProgressDialog();
                    // A null or empty body becomes RxJava2NullException, which RxCallback.onError
                    // routes to onSuccess(null).
                    if(TextUtils.isEmpty(data)){
                        throw new RxJava2NullException();
                    }
                    return data;
                })
                .compose(mView.bindToLifecycle());
    }
}
