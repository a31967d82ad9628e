/*
 * Base for the app's screens. onCreate sets the layout from getLayoutId, binds views, then calls
 * initView and initData in that order, so initView already has its bound views. Each lifecycle
 * callback pushes its event into a subject, and bindToLifecycle turns that subject into a
 * transformer that ends a stream at the opposite event; startTimer relies on it. The class also
 * implements the display callbacks for requests: one reused loading dialog, errors as toasts, and
 * a jump to login.
 */
package com.caldevan.yuexiuhui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.dialog.LoadingDialog;
import com.caldevan.yuexiuhui.network.retrofit.IBaseDisplay;
import com.caldevan.yuexiuhui.utils.ToastUtil;
import com.caldevan.yuexiuhui.viewcontrol.ToolbarControler;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import java.util.concurrent.TimeUnit;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's screens: sets the layout, binds its views, and ties requests and timers to
 * the screen's lifecycle.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseDisplay, View.OnClickListener {

    /**
     * BehaviorSubject hands its latest event to new subscribers, so a stream bound mid-life knows
     * the current stage.
     */
    private final BehaviorSubject<ActivityEvent> lifecycle = BehaviorSubject.create();
    private Unbinder unbinder;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CREATE goes out before the layout and init calls, so streams started in initView or
        // initData are bound to DESTROY.
        lifecycle.onNext(ActivityEvent.CREATE);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy are sent before super, so bound streams end while the screen
        // still exists.
        lifecycle.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.onNext(ActivityEvent.DESTROY);
        // The loading dialog is dismissed before the window goes away.
        hideProgressDialog();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // A stream subscribed in onResume is disposed at onPause, and one from onCreate at
        // onDestroy.
        return RxLifecycleAndroid.bindActivity(lifecycle);
    }

    /**
     * The layout's toolbar with the title and a back button.
     */
    protected ToolbarControler initBackToolbar(String title) {
        // The layout must contain R.id.toolbar; the back icon finishes this screen.
        return new ToolbarControler(this, findViewById(R.id.toolbar))
                .setTitle(title, Color.WHITE, 18)
                .setLeftMenu(R.drawable.ic_back, v -> finish());
    }

    /**
     * Runs onTime on the main thread after millis, unless the screen is gone by then.
     */
    protected void startTimer(long millis, Consumer<Long> onTime) {
        // The timer fires once. Started in onResume with 2000 ms and paused after 1000 ms, onTime
        // never runs.
        Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindToLifecycle())
                .subscribe(onTime);
    }

    /**
     * Empty by default; a screen that registers itself as a click listener overrides this.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog(null);
    }

    @Override
    public void showProgressDialog(CharSequence message) {
        // The first call creates the dialog with its message; later calls change the text only
        // when given one, so the no-argument version keeps the last message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, message);
        } else if (message != null) {
            loadingDialog.setMessage(message.toString());
        }
        // The isShowing check keeps repeated calls from stacking dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(Throwable throwable) {
        ToastUtil.s(throwable.getMessage());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showReLoginDialog() {
        // Login opens on top; this screen stays on the back stack.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
