/*
 * Butter Knife binding for RegisterSuccessActivity. The constructor fills its timer_bt and
 * ll_top_content fields from the layout and routes clicks on card_info and card_more to its
 * onClick. It keeps those two views so unbind can detach their listeners and clear every
 * reference.
 */
package com.caldevan.yuexiuhui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevan.yuexiuhui.R;

public class RegisterSuccessActivity_ViewBinding implements Unbinder {
  private RegisterSuccessActivity target;

  private View viewCardInfo;
  private View viewCardMore;

  @UiThread
  public RegisterSuccessActivity_ViewBinding(RegisterSuccessActivity target) {
    // Without an explicit root, views are looked up in the activity's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterSuccessActivity_ViewBinding(final RegisterSuccessActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws at bind time, and the quoted text names the field in
    // the message.
    target.timer_bt = Utils.findRequiredViewAsType(source, R.id.timer_bt, "field 'timer_bt'", TextView.class);
    target.ll_top_content = Utils.findRequiredViewAsType(source, R.id.ll_top_content, "field 'll_top_content'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.card_info, "method 'onClick'");
    viewCardInfo = view;
    // The debouncing listener lets one click through and drops repeats until the main thread's
    // next pass, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_more, "method 'onClick'");
    viewCardMore = view;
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
    RegisterSuccessActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timer_bt = null;
    target.ll_top_content = null;

    viewCardInfo.setOnClickListener(null);
    viewCardInfo = null;
    viewCardMore.setOnClickListener(null);
    viewCardMore = null;
  }
}
