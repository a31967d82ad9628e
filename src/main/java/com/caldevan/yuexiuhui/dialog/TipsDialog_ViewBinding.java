/*
 * Finds TipsDialog's five views and stores them in its fields. The cancel view is also wired to
 * onClick, while submit is only stored and gets no listener here. unbind nulls the fields and the
 * one listener, and it throws if called twice.
 */
package com.caldevan.yuexiuhui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevan.yuexiuhui.R;

public class TipsDialog_ViewBinding implements Unbinder {
  private TipsDialog target;

  private View view7f080093;

  @UiThread
  public TipsDialog_ViewBinding(TipsDialog target, View source) {
    this.target = target;

    View view;
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
    target.tv_submit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    // The cancel view is looked up once and then cast, because it is both a field and a click
    // source.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'onClick'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    view7f080093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // view_space is kept as a plain View, so it needs no cast.
    target.view_space = Utils.findRequiredView(source, R.id.view_space, "field 'view_space'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TipsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tips = null;
    target.tv_submit = null;
    target.tv_cancel = null;
    target.tv_title = null;
    target.view_space = null;

    // The cancel listener is the only one to remove, since it is the only one set.
    view7f080093.setOnClickListener(null);
    view7f080093 = null;
  }
}
