/*
 * Wraps an inflated toolbar view: the constructor looks up its left icon, right icon and title,
 * then pads the top by the status bar height. Each setter returns this so calls can be chained,
 * and each does nothing when its child view is missing from the layout. A menu icon keeps the
 * visibility the layout gave it until its setter makes it visible.
 */
package com.caldevan.yuexiuhui.viewcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.utils.StatusBarUtil;

public class ToolbarControler {

    private Context context;
    private ImageView iv_left_menu;
    private ImageView iv_right_menu;
    private TextView tv_title;
    private View toolbar;

    public ToolbarControler(Context context, View toolbar) {
        this.context = context;
        this.toolbar = toolbar;
        // initView must run before any setter, because the setters read the child fields it fills.
        initView();
        setStatusBarPadding();
    }

    private void initView() {
        iv_left_menu = toolbar.findViewById(R.id.iv_left_menu);
        iv_right_menu = toolbar.findViewById(R.id.iv_right_menu);
        tv_title = toolbar.findViewById(R.id.tv_title);
    }

    public ToolbarControler setTitle(String title, int color, int fontsize) {
        if (tv_title != null) {
            // A null title and an empty title both show as an empty string.
            tv_title.setText(TextUtils.isEmpty(title) ? "" : title);
            tv_title.setTextColor(color);
            // The one-argument setTextSize treats the number as scaled pixels, so 16 gives a 16sp
            // title.
            tv_title.setTextSize(fontsize);
        }
        return this;
    }

    public ToolbarControler setLeftMenu(@DrawableRes int ResId, View.OnClickListener l) {
        if (iv_left_menu != null) {
            iv_left_menu.setVisibility(View.VISIBLE);
            iv_left_menu.setImageResource(ResId);
            iv_left_menu.setOnClickListener(l);
        }
        return this;
    }

    public ToolbarControler setRightMenu(@DrawableRes int ResId, View.OnClickListener l) {
        if (iv_right_menu != null) {
            iv_right_menu.setVisibility(View.VISIBLE);
            iv_right_menu.setImageResource(ResId);
            iv_right_menu.setOnClickListener(l);
        }
        return this;
    }

    public ImageView getIv_left_menu() {
        return iv_left_menu;
    }

    public ImageView getIv_right_menu() {
        return iv_right_menu;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public View getToolbar() {
        return toolbar;
    }


    /**
     * 设置padding为状态栏高度
     */
   public  void setStatusBarPadding() {
        // Only the top padding is set; left, right and bottom become 0 and replace any padding
        // from the layout. Calling this again sets the same value rather than adding to it.
        toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, 0);
    }
}
