/*
 * Binds EidtUrlDialog's et_name field and routes taps on tv_submit and tv_cancel to its onClick
 * through ButterKnife's debouncing listener; ButterKnife.bind in the base dialog finds this class
 * by name. Both views are kept so unbind can detach their listeners.
 */
package com.caldevan.yuexiuhui.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevan.yuexiuhui.R;

public class EidtUrlDialog_ViewBinding implements Unbinder {
  private EidtUrlDialog target;

  private View view7f070193;

  private View view7f070183;

  @UiThread
  public EidtUrlDialog_ViewBinding(final EidtUrlDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the view, since the field is required.
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClick'");
    view7f070193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view7f070183 = view;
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
    EidtUrlDialog target = this.target;
    // Clearing target first makes a second unbind fail with IllegalStateException instead of
    // repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;

    view7f070193.setOnClickListener(null);
    view7f070193 = null;
    view7f070183.setOnClickListener(null);
    view7f070183 = null;
  }
}
