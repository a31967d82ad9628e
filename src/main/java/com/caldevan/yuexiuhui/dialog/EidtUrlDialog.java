/*
 * Dialog that lets the user edit a URL, stores it in preferences and opens it in WeexActivity
 * under the given title. The two-argument constructor puts url and title both in fields and in the
 * arguments Bundle, and initialize reloads them from the Bundle and prefills the text field.
 */
package com.caldevan.yuexiuhui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.activity.WeexActivity;
import com.caldevan.yuexiuhui.utils.DisplayUtil;
import com.caldevan.yuexiuhui.utils.SPUtil;

public class EidtUrlDialog extends BaseDialogFragment {
    public EidtUrlDialog() {
    }

    @OnClick({R.id.tv_submit, R.id.tv_cancel})
    @Override
    public void onClick(View v) {
        // Cancel is closed by the base class, so only submit is handled below.
        super.onClick(v);
        if (v.getId() == R.id.tv_submit) {
            url = et_name.getText().toString();
            // The preference key depends on the title: the exact title literal maps to openDoor,
            // and any other title, including null, maps to invite.
            SPUtil.put("一键开门".equals(title) ? "openDoor" : "invite", url);
            et_name.getContext().startActivity(new Intent(et_name.getContext(), WeexActivity.class)
                    .putExtra("extraUrl", url)
                    .putExtra("extraTitle", title));
            this.dismiss();
        }

    }

    @BindView(R.id.et_name)
    EditText et_name;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_edit_url;
    }

    String url;
    String title;
    public EidtUrlDialog(String url, String title) {
        this.url = url;
        this.title = title;
        // Kept as arguments too: the framework rebuilds the dialog with the empty constructor.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        setArguments(args);
    }

    @Override
    public void initialize() {
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        et_name.setText(url);
    }

    @Override
    protected void initContentView() {
        if (!isAdded()) {
            return;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());
        // Width is nine tenths of the screen, multiplied before dividing so integer arithmetic
        // keeps precision: a screen 1080 pixels wide gives 972.
        getDialog().getWindow().getAttributes().width = DisplayUtil.getScreenWidth(getContext()) * 9 / 10;
        getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager);

    }

}
