/*
 * Wires RegisterInfoDialog's five @BindView fields to views in its layout and sends clicks on the
 * submit and cancel views to its onClick, where the registration request starts. Any required view
 * that is missing or of the wrong type makes the constructor fail. unbind nulls the fields,
 * detaches both click listeners and may be called only once.
 */
package com.caldevan.yuexiuhui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevan.yuexiuhui.R;

public class RegisterInfoDialog_ViewBinding implements Unbinder {
  private RegisterInfoDialog target;

  /**
   * Holds the submit view only so its listener can be detached in unbind.
   */
  private View view7f0800cd;

  private View view7f080093;

  @UiThread
  public RegisterInfoDialog_ViewBinding(RegisterInfoDialog target, View source) {
    this.target = target;

    View view;
    target.tv_surname = Utils.findRequiredViewAsType(source, R.id.tv_surname, "field 'tv_surname'", TextView.class);
    target.tv_card_first = Utils.findRequiredViewAsType(source, R.id.tv_card_first, "field 'tv_card_first'", TextView.class);
    target.tv_member_tips = Utils.findRequiredViewAsType(source, R.id.tv_member_tips, "field 'tv_member_tips'", TextView.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_card_end = Utils.findRequiredViewAsType(source, R.id.et_card_end, "field 'et_card_end'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClick'");
    view7f0800cd = view;
    // A debounced listener forwards a burst of taps as a single call, which stops quick double
    // taps from starting the request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view7f080093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterInfoDialog target = this.target;
    // target is nulled right after this check, so a repeated unbind throws instead of
    // dereferencing null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_surname = null;
    target.tv_card_first = null;
    target.tv_member_tips = null;
    target.et_name = null;
    target.et_card_end = null;

    // Detaching the listeners releases the anonymous classes that capture the dialog.
    view7f0800cd.setOnClickListener(null);
    view7f0800cd = null;
    view7f080093.setOnClickListener(null);
    view7f080093 = null;
  }
}
