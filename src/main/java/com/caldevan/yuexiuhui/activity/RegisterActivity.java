/*
 * Drives the member registration form, where the user picks a dialing area and a join city from
 * wheel pop-ups, enters name, phone, an optional invite code and an SMS code, then submits.
 * Provinces load once at start. Each province's city list is fetched on demand, cached in
 * registerCityBeanMap, and pushed to the city wheel only if that province is still selected when
 * the answer arrives. When a login phone is passed in, the code row stays hidden until the phone
 * text differs from it. The server's answer to the submission leads to RegisterSuccessActivity, a
 * dialog of matching existing members, or a tips dialog.
 */
package com.caldevan.yuexiuhui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.bean.CycleWheelBean;
import com.caldevan.yuexiuhui.bean.ProvinceBean;
import com.caldevan.yuexiuhui.bean.RegisterCityBean;
import com.caldevan.yuexiuhui.bean.RegisterMemberBean;
import com.caldevan.yuexiuhui.common.ActivityManager;
import com.caldevan.yuexiuhui.dialog.CycleWheelPopupWindow;
import com.caldevan.yuexiuhui.dialog.RegisterInfoDialog;
import com.caldevan.yuexiuhui.dialog.TipsDialog;
import com.caldevan.yuexiuhui.network.Api;
import com.caldevan.yuexiuhui.network.RequestManager;
import com.caldevan.yuexiuhui.network.RequestParams;
import com.caldevan.yuexiuhui.network.retrofit.ApiException;
import com.caldevan.yuexiuhui.network.retrofit.ResultBean;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;
import com.caldevan.yuexiuhui.utils.NetworkUtil;
import com.caldevan.yuexiuhui.utils.NumGenerator;
import com.caldevan.yuexiuhui.utils.RegularUtil;
import com.caldevan.yuexiuhui.utils.TextWatchAdapter;
import com.caldevan.yuexiuhui.utils.ToastUtil;
import com.caldevan.yuexiuhui.utils.WKJsonParser;
import com.caldevan.yuexiuhui.widght.TimerTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.timer_bt)
    TimerTextView timer_bt;
    @BindView(R.id.tv_agreement)
    TextView tv_agreement;
    @BindView(R.id.et_phone)
    AppCompatEditText et_phone;
    @BindView(R.id.et_name)
    AppCompatEditText et_name;
    @BindView(R.id.et_phone_code)
    AppCompatEditText et_phone_code;
    @BindView(R.id.et_invite_code)
    AppCompatEditText et_invite_code;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.view_bg)
    View view_bg;
    @BindView(R.id.ll_code)
    LinearLayout ll_code;

    /**
     * cityPop has two levels: provinces on the first (setOneData) and the selected province's
     * cities on the list (setListData). numPop holds the area codes, and its selected lableId is
     * sent as the mobile type.
     */
    CycleWheelPopupWindow cityPop;
    CycleWheelPopupWindow numPop;

    NumGenerator numGenerator = new NumGenerator();

    String phone;
    String inviteCode;
    String loginCode;
    /**
     * Stays null until the province request succeeds; the tv_city click relies on that null to
     * retry the load.
     */
    private List<CycleWheelBean> provinceBeans;
    /**
     * Cache of city lists keyed by province lableId; a present key lets a reselected province fill
     * the wheel without a new request.
     */
    private Map<String, List<CycleWheelBean>> registerCityBeanMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Phone handed in as "extraPhone"; when it is empty or absent the code row is always shown and
     * the code is always required.
     */
    String loginPhone;

    @Override
    protected void initView() {
        loginPhone = getIntent().getStringExtra("extraPhone");
        initBackToolbar("注册会员");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_code.getLayoutParams();
        if (!TextUtils.isEmpty(loginPhone)) {
            // The verification code is only needed when the phone differs from the login phone
            ll_code.setVisibility(View.GONE);
            et_phone.setText(loginPhone);
            // Compares the whole text on every edit, so changing one digit shows the code row and
            // typing it back hides the row again.
            et_phone.addTextChangedListener(new TextWatchAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (loginPhone.equals(et_phone.getText().toString())) {
                        ll_code.setVisibility(View.GONE);
                    } else {
                        ll_code.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        cityPop = new CycleWheelPopupWindow(this, 7);
        cityPop.setOneSelectListener(new CycleWheelPopupWindow.OneSelectListener() {
            @Override
            public void select(int position) {
                // The size check keeps a wheel position beyond the loaded list from indexing out
                // of range; uncached cities are requested, and that request's callback fills the
                // wheel later.
                if (provinceBeans != null && provinceBeans.size() > position) {
                    List<CycleWheelBean> register = registerCityBeanMap.get(provinceBeans.get(position).getLableId());
                    if (register != null) {
                        cityPop.setListData(register);
                    } else {
                        getCityByProvince(provinceBeans.get(position).getLableId());
                    }
                }

            }
        });


        numPop = new CycleWheelPopupWindow(this);
        numPop.setListData(numGenerator.getNums());
        // Starts the province load; nothing else on the screen waits for it except the city wheel.
        requestCity();
    }

    /**
     * Only success is handled: the data is parsed as a ProvinceBean list, and a non-empty list
     * fills the first wheel level and preloads the first province's cities. A failure leaves
     * provinceBeans null so tapping tv_city tries again.
     */
    private void requestCity() {
        RequestManager.get().getProvince(new RxCallback() {

            @Override
            public void onApiSuccess(ResultBean resultBean) {
                provinceBeans = WKJsonParser.parseJson(resultBean.getData(), new TypeToken<List<ProvinceBean>>() {

                }.getType());
                if (provinceBeans != null && provinceBeans.size() > 0) {
                    cityPop.setOneData(provinceBeans);
                    getCityByProvince(provinceBeans.get(0).getLableId());
                }
            }

        });
    }

    // Province codes whose city request is still running
    Set<String> requestStatus = new HashSet();

    /**
     * Skips a province whose request is still running, so scrolling back and forth over it before
     * the answer sends only one request.
     */
    private void getCityByProvince(final String provinceCode) {
        if (requestStatus.contains(provinceCode)) {
            return;
        }
        requestStatus.add(provinceCode);
        RequestManager.get().getCityByProvince(provinceCode, new RxCallback() {
            @Override
            public void onApiSuccess(ResultBean resultBean) {
                try {
                    String data = new JSONObject(resultBean.getData()).optString("list");
                    List<CycleWheelBean> registerCityBeans = WKJsonParser.parseJson(data, new TypeToken<List<RegisterCityBean>>() {

                    }.getType());
                    // Cached even when the user has moved on, so a later return to this province
                    // is instant.
                    registerCityBeanMap.put(provinceCode, registerCityBeans);
                    // Fills the wheel only if this province is still the selected one, so a slow
                    // answer cannot replace the cities of a newer choice.
                    if (provinceCode.equals(provinceBeans.get(cityPop.getOnePosition()).getLableId())) {
                        cityPop.setListData(registerCityBeanMap.get(provinceCode));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared after success or a JSON failure, and on an API exception, so the
                // province can be asked for again; after a JSON failure nothing was cached and the
                // next selection retries.
                requestStatus.remove(provinceCode);
            }

            @Override
            public void onApiException(ApiException e) {
                requestStatus.remove(provinceCode);
            }
        });
    }


    /**
     * Runs a 300 ms linear float animation from startFloat to endFloat, calling the listener on
     * each frame with the current value.
     */
    public static void addValueAnimator(float startFloat, float endFloat, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startFloat, endFloat);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(listener);
        valueAnimator.start();
    }

    @Override
    @OnClick({R.id.timer_bt, R.id.tv_city, R.id.tv_submit, R.id.tv_agreement, R.id.tv_book, R.id.tv_num})
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_book:
                WebActivity.start(getContext(), "http://members.example/aboutUs/aboutUs", "关于悦秀会");
                break;
            case R.id.timer_bt:
                // Guards against getText() returning null before the phone is read.
                if (et_phone.getText() == null) {
                    ToastUtil.s("请输入手机号");
                    return;
                }
                // Trims and removes inner spaces, e.g. " 12 34 " becomes "1234", before validation
                // and sending.
                phone = et_phone.getText().toString().trim().replace(" ", "");
                // The selected area code is checked together with the phone by
                // RegularUtil.isMobileSimple.
                String areaCode = numPop.getCycleWheelBean().getLableId();
                if (!RegularUtil.isMobileSimple(phone, areaCode)) {
                    ToastUtil.s("请输入正确的手机号");
                    return;
                }
                if (!NetworkUtil.isConnected(this)) {
                    ToastUtil.s("请先连接网络");
                    return;
                }
                // The countdown starts before the request is sent; the bare RxCallback leaves
                // success and failure to its default handling.
                timer_bt.start();
                // The code reaches the phone by SMS; the user types it in.
                RequestManager.get().sendPhoneCode(areaCode, phone, "0", new RxCallback());
                break;
            case R.id.tv_city:
                // With no provinces yet the load is retried and the progress dialog is closed
                // after 3000 ms whatever the result; the user has to tap again to open the wheel.
                if (provinceBeans == null) {
                    showProgressDialog("正在获取城市列表");
                    // The first province request may have failed: ask again.
                    requestCity();
                    startTimer(3000, s -> {
                        hideProgressDialog();
                    });
                } else {
                    // Opens the wheel over ll_content and shows view_bg as a dimmed backdrop.
                    cityPop.showPopWindow(findViewById(R.id.ll_content), view_bg, tv_city);
                    view_bg.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.tv_num:
                // When the pop-up calls back, the chosen area's display text is copied into
                // tv_num.
                numPop.showCallBackPopWindow((x, y) -> {
                    tv_num.setText(numPop.getCycleWheelBean().getShowText());
                }, findViewById(R.id.ll_content), view_bg);
                view_bg.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_submit:
                // Checks run in order (city, name, phone, code, agreement), and the first failure
                // shows a toast and stops.
                if (TextUtils.isEmpty(tv_city.getText().toString())) {
                    ToastUtil.s("请选择入会城市");
                    return;
                }
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtil.s("请输入真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.s("请输入手机号获并或取验证码");
                    return;
                }
                // The code is required unless loginPhone is non-empty and equals the untrimmed
                // phone text exactly, so a phone typed with an extra space still asks for a code.
                if (!(!TextUtils.isEmpty(loginPhone) && loginPhone.equals(et_phone.getText().toString()))) {
                    if (TextUtils.isEmpty(et_phone_code.getText().toString())) {
                        ToastUtil.s("请输入验证码");
                        return;
                    }
                }

                if (!tv_agreement.isSelected()) {
                    ToastUtil.s("请阅读并同意悦秀会会员手册");
                    return;
                }
                // Re-read here instead of reusing the value from the code button, so edits made
                // after sending the code are what gets registered.
                phone = et_phone.getText().toString().trim().replace(" ", "");
                inviteCode = et_invite_code.getText().toString();

                // registerMemberWay is fixed at 1, and verifyCode is sent even while the code row
                // is hidden, possibly as an empty string.
                RequestManager.get().register(RequestParams.get()
                        .addParam("mobileType", numPop.getCycleWheelBean().getLableId())
                        .addParam("memberRegisterCity", cityPop.getCycleWheelBean().getLableId())
                        .addParam("mobile", phone)
                        .addParam("macCode", NetworkUtil.getMacAddress())
                        .addParam("name", et_name.getText().toString())
                        .addParam("registerMemberWay", 1)
                        .addParam("inviteCode", inviteCode)
                        .addParam("verifyCode", et_phone_code.getText().toString())
                        .build(), new RxCallback() {
                    @Override
                    public void onApiResult(ResultBean resultBean) {
                        // Parsed before the success check because both the success path and the
                        // error path read the bean.
                        RegisterMemberBean bean = WKJsonParser.parseJson(resultBean.getData(), RegisterMemberBean.class);
                        if (resultBean.isSuccess()) {
                            if (bean != null) {
                                // Success needs a non-empty jwt; a success without one falls
                                // through and shows nothing.
                                if (!TextUtils.isEmpty(bean.getJwt())) {

                                    // jwt and memberGuid are packed as JSON for "data", while the
                                    // raw response goes as "extraRegister";
                                    // RegisterSuccessActivity reads both.
                                    String json = RequestParams.get().addParam("jwt", bean.getJwt())
                                            .addParam("memberGuid", bean.getMemberGuid())
                                            .buildJson();

                                    startActivity(new Intent(getContext(), RegisterSuccessActivity.class)
                                            .putExtra("extraRegister", resultBean.getData())
                                            .putExtra("data", json)
                                    );
                                    finish();
                                    return;
                                }
                            }
                        } else {
                            // Both error codes need the existing-member list to build the choice
                            // dialog; without it only a failure toast is shown.
                            if (resultBean.getErrorCode() == Api.ErrorCode.u_member_multi.getErrorCode()
                                    || resultBean.getErrorCode() == Api.ErrorCode.u_registered_and_perfect.getErrorCode()) {
                                List<RegisterMemberBean.ExistsMember> existsMembers = bean == null ? null : bean.getExistsMembers();
                                if (existsMembers == null || existsMembers.size() == 0) {
                                    ToastUtil.s("注册失败");
                                    return;
                                }
                                // The dialog receives the chosen city, invite code, normalized
                                // phone and the parsed bean.
                                RegisterInfoDialog registerInfoDialog = new RegisterInfoDialog(cityPop.getCycleWheelBean().getLableId(), inviteCode, phone, bean);
                                registerInfoDialog.show(getFragmentManager());
                                return;
                            } else if (resultBean.getErrorCode() == Api.ErrorCode.u_member_exists.getErrorCode()) {
                                TipsDialog tipsDialog = TipsDialog.newInstance();
                                tipsDialog.showDialog(ActivityManager.getInstance().getCurrent().getFragmentManager(),
                                        view -> {
                                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                            tipsDialog.dismiss();
                                            RegisterActivity.this.finish();
                                        }, R.id.tv_submit)
                                        .setBtText("返回", "登录")
                                        .setTipsText(resultBean.getErrorMessage());
                            } else {
                                // Any other error shows the server's message in a single-button
                                // dialog that only dismisses.
                                TipsDialog tipsDialog = TipsDialog.newInstance();
                                tipsDialog.showDialog(ActivityManager.getInstance().getCurrent().getFragmentManager(), view -> {
                                    tipsDialog.dismiss();
                                }, R.id.tv_submit)
                                        .setBtText("", "确定")
                                        .setOnlyBt()
                                        .setTipsText(resultBean.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onApiException(ApiException e) {
                        // A failed result is already shown by onApiResult.
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        // No answer at all (no network, a timeout) would otherwise pass unseen.
                        if (ex instanceof IOException) {
                            ToastUtil.s("注册失败");
                        }
                    }

                });
                break;
            case R.id.tv_agreement:
                // Drawable and selected state change together, so isSelected(), which the submit
                // check reads, matches what the user sees.
                if (tv_agreement.isSelected()) {
                    tv_agreement.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_agreement_normal, 0, 0, 0);
                    tv_agreement.setSelected(false);
                } else {
                    tv_agreement.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_agreement_select, 0, 0, 0);
                    tv_agreement.setSelected(true);
                }

                break;
        }
    }

    /**
     * Nothing to load here; initView already starts the province request.
     */
    @Override
    protected void initData() {

    }
}
