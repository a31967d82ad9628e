/*
 * Shows a general prompt dialog that is set up through chained setters before it is shown: the tip
 * text, title, button labels, and whether only the confirm button appears. The setters only store
 * values in fields, and initialize later copies them into the views. showDialog passes a click
 * listener and view ids to the base class, while a tap on the cancel view goes to the base
 * onClick.
 */
package com.caldevan.yuexiuhui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.utils.DisplayUtil;

public class TipsDialog extends BaseDialogFragment {


    @BindView(R.id.tv_tips)
    TextView tv_tips;
    @BindView(R.id.tv_submit)
    TextView tv_submit;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.view_space)
    View view_space;
    String tips;
    String right;
    String left;
    String title;
    /**
     * When set, the cancel button and its spacer are hidden and the tip text is centred.
     */
    boolean onlyBt;

    public static TipsDialog newInstance() {
        return new TipsDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initContentView() {
        if (!isAdded()) {
            return;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());
        // The width is 90% of the screen width; for example, 720 px gives 648 px.
        getDialog().getWindow().getAttributes().width = DisplayUtil.getScreenWidth(getActivity()) * 9 / 10;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void initialize() {
        if (onlyBt) {
            tv_cancel.setVisibility(View.GONE);
            view_space.setVisibility(View.GONE);
            tv_tips.setGravity(Gravity.CENTER);
        }
        tv_tips.setText(tips);
        // The right label goes on the submit view and the left label on the cancel view.
        tv_submit.setText(right);
        tv_cancel.setText(left);
        // A null or empty title falls back to the default "温馨提示".
        tv_title.setText(TextUtils.isEmpty(title) ? "温馨提示" : title);
    }

    @Override
    protected void dialogAnim() {
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager);
    }

    /**
     * Returns this so that the call can end a chain of setters.
     */
    public TipsDialog showDialog(FragmentManager manager, View.OnClickListener onClickListener, int... ids) {
        super.show(manager, onClickListener, ids);
        return this;
    }

    public TipsDialog setTipsText(String tips) {
        this.tips = tips;
        return this;
    }

    public TipsDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TipsDialog setBtText(String left, String right) {
        this.left = left;
        this.right = right;
        return this;
    }

    public TipsDialog setOnlyBt() {
        this.onlyBt = true;
        return this;
    }


    /**
     * Only the cancel view is bound to this handler; clicks on submit depend on the listener and
     * ids given to showDialog.
     */
    @OnClick({R.id.tv_cancel})
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

}
