/*
 * Base class for the app's dialog fragments: a subclass supplies a layout id and an initialize
 * step, and this class inflates that layout with no title and binds ButterKnife views to it. In
 * onActivityCreated it then applies the window animation, dims the background to half strength and
 * runs the content setup before calling initialize. Clicks on views whose ids were passed to the
 * three-argument show go to onClick, which closes the dialog for tv_cancel and forwards every
 * other click to the stored listener. Dismissal is reported to an optional OnDismissListener, and
 * the bindings are released in onDestroy.
 */
package com.caldevan.yuexiuhui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caldevan.yuexiuhui.R;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * Holds the runtime class's simple name, so each subclass gets its own tag.
     */
    public final String TAG = this.getClass().getSimpleName();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroy can clear the bound fields; it stays null if no view
        // was ever created.
        unbinder = ButterKnife.bind(this,rootView);
        return rootView;
    }
    private Unbinder unbinder;
    protected int[] resId;
    protected View rootView;
    protected OnDismissListener onDismissListener;
    @LayoutRes
    public abstract int getLayoutId();
    protected View.OnClickListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialogAnim();
        getDialog().getWindow().getAttributes().dimAmount = 0.5f;
        initContentView();
        initialize();
        // resId is null unless the three-argument show was used; ids that are not in the layout
        // are skipped instead of failing.
        for (int i = 0; resId != null && i < resId.length; i++) {
            //通过id找到对应的控件，并设置监听器
            View view = rootView.findViewById(resId[i]);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void dialogAnim() {
        Window window = getDialog().getWindow();
        int style = R.style.style_common_dialog_anim;
        window.setWindowAnimations(style);
    }
    /**
     * 初始化DialogFragment的布局，Context等
     */
    protected void initContentView() {
        if (!isAdded()) {
            return;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    }

    /**
     * 由子类实现初始化如何实现
     */
    public abstract void initialize();

    /**
     * 使用FragmentManager来显示DialogFragment
     */
    public void show(FragmentManager manager) {

        show(manager, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(BaseDialogFragment.this);
        }

    }

    /**
     * 设置监听器
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;

    }

    public interface OnDismissListener {
        void onDismiss(DialogFragment dialogFragment);
    }

    /**
     * show only commits a fragment transaction, so listener and resId are already set when
     * onActivityCreated reads them, even though they are assigned after the call.
     */
    public void show(FragmentManager manager, View.OnClickListener listener, @IdRes int... id) {
        show(manager);
        this.listener = listener;
        this.resId = id;

    }

    @Override
    public void onClick(View v) {
        // Cancel is handled here and never reaches the listener; subclasses that override onClick
        // call super first and then check their own ids.
        if(v.getId()== R.id.tv_cancel){
            this.dismiss();
            return;
        }
        if(listener!=null){
            listener.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
