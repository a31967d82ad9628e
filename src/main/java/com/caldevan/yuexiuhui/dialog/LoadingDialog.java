/*
 * Progress dialog that shows its own loading layout with an optional message in place of the
 * platform's default content. The layout is inflated in the constructor and attached in show, once
 * the dialog's window exists.
 */
package com.caldevan.yuexiuhui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.caldevan.yuexiuhui.R;

public class LoadingDialog extends ProgressDialog {
    TextView mLoadingTextView;
    ProgressBar mProgressBar;
    View mView;
    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        mView = View.inflate(context, R.layout.dialog_loading, null);
        mLoadingTextView = mView.findViewById(R.id.mLoadingTextView);
        setCanceledOnTouchOutside(false);
        // The one-argument form cannot be closed by tapping outside, while the message form can;
        // both can be cancelled with back.
        setCancelable(true);
    }
    public LoadingDialog(Context context,CharSequence message) {
        super(context, R.style.LoadingDialogStyle);
        mView = View.inflate(context, R.layout.dialog_loading, null);
        mLoadingTextView = mView.findViewById(R.id.mLoadingTextView);
        mProgressBar=mView.findViewById(R.id.mProgressBar);
        if(!TextUtils.isEmpty(message)){
            mLoadingTextView.setText(message);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void show() {
        try {
            // Calling show while the dialog is visible closes it instead, and a BadTokenException
            // from a host window that is gone is swallowed.
            if(this.isShowing()){
                this.dismiss();
            }else{
                super.show();
            }
            this.setContentView(mView);
        } catch (WindowManager.BadTokenException e) {
            // host window is gone; nothing to show
        }
    }
    public void setMessage(String message){
        if(!TextUtils.isEmpty(message)){
            mLoadingTextView.setText(message);
        }
    }
    /**
     * The resource version sets the text even for an empty string, unlike the String version,
     * which ignores empty or null text.
     */
    public void setMessage(@StringRes int id){
        mLoadingTextView.setText(id);
    }
}
