/*
 * Connects RegisterActivity's annotated fields and its onClick handler to the views of its layout.
 * The constructor looks up each id under the source view, casts it and assigns it to the
 * activity's field. Clickable views get a DebouncingOnClickListener that forwards to onClick, and
 * they are also kept here so unbind can detach them. unbind may run only once after construction.
 */
package com.caldevan.yuexiuhui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.widght.TimerTextView;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewTimerBt;
  private View viewAgreement;
  private View viewCity;
  private View viewNum;
  private View viewSubmit;
  private View viewBook;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the view tree, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.timer_bt, "field 'timer_bt' and method 'onClick'");
    target.timer_bt = Utils.castView(view, R.id.timer_bt, "field 'timer_bt'", TimerTextView.class);
    viewTimerBt = view;
    // DebouncingOnClickListener filters rapid repeat clicks before they reach onClick, e.g. a
    // double tap on the code button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agreement, "field 'tv_agreement' and method 'onClick'");
    target.tv_agreement = Utils.castView(view, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
    viewAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", AppCompatEditText.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", AppCompatEditText.class);
    target.et_phone_code = Utils.findRequiredViewAsType(source, R.id.et_phone_code, "field 'et_phone_code'", AppCompatEditText.class);
    target.et_invite_code = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'et_invite_code'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_city, "field 'tv_city' and method 'onClick'");
    target.tv_city = Utils.castView(view, R.id.tv_city, "field 'tv_city'", TextView.class);
    viewCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_num, "field 'tv_num' and method 'onClick'");
    target.tv_num = Utils.castView(view, R.id.tv_num, "field 'tv_num'", TextView.class);
    viewNum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.view_bg = Utils.findRequiredView(source, R.id.view_bg, "field 'view_bg'");
    target.ll_code = Utils.findRequiredViewAsType(source, R.id.ll_code, "field 'll_code'", LinearLayout.class);
    // tv_submit and tv_book get only a listener, as the activity declares no field for them.
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClick'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_book, "method 'onClick'");
    viewBook = view;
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
    RegisterActivity target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets it drop its references to the views.
    target.timer_bt = null;
    target.tv_agreement = null;
    target.et_phone = null;
    target.et_name = null;
    target.et_phone_code = null;
    target.et_invite_code = null;
    target.tv_city = null;
    target.tv_num = null;
    target.view_bg = null;
    target.ll_code = null;

    // Removing each listener breaks the view-to-listener-to-activity reference chain.
    viewTimerBt.setOnClickListener(null);
    viewTimerBt = null;
    viewAgreement.setOnClickListener(null);
    viewAgreement = null;
    viewCity.setOnClickListener(null);
    viewCity = null;
    viewNum.setOnClickListener(null);
    viewNum = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBook.setOnClickListener(null);
    viewBook = null;
  }
}
