/*
 * Phone-and-SMS-code login screen. Both buttons route to onClick, which first checks the mainland
 * number. The send-code button starts TimerTextView's countdown and requests a code, while submit
 * sends number, code and device MAC to login. The answer is moved to the UI thread, and
 * onLoginResult branches on it: success hands the data to AliLoginService and closes, a
 * member-confirmation code opens MemberInfoDialog, an unknown phone goes to RegisterActivity, and
 * anything else shows the server's message.
 */
package com.caldevan.yuexiuhui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.bean.LoginResultBean;
import com.caldevan.yuexiuhui.dialog.MemberInfoDialog;
import com.caldevan.yuexiuhui.network.Api;
import com.caldevan.yuexiuhui.network.RequestManager;
import com.caldevan.yuexiuhui.network.RequestParams;
import com.caldevan.yuexiuhui.network.retrofit.ApiException;
import com.caldevan.yuexiuhui.network.retrofit.ResultBean;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;
import com.caldevan.yuexiuhui.uniplugin.alilogin.AliLoginService;
import com.caldevan.yuexiuhui.utils.NetworkUtil;
import com.caldevan.yuexiuhui.utils.RegularUtil;
import com.caldevan.yuexiuhui.utils.ToastUtil;
import com.caldevan.yuexiuhui.utils.WKJsonParser;
import com.caldevan.yuexiuhui.widght.TimerTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login by phone and SMS code. A member who must confirm the registered details gets
 * MemberInfoDialog; a phone without a member goes on to register.
 */
public class LoginActivity extends BaseActivity {

    private EditText et_phone;
    private EditText et_phone_code;
    private TimerTextView timer_bt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        initBackToolbar("手机号登录");
        et_phone = findViewById(R.id.et_phone);
        et_phone_code = findViewById(R.id.et_phone_code);
        timer_bt = findViewById(R.id.timer_bt);
        // Both clickable views use this activity as listener, so onClick tells them apart by view
        // id.
        timer_bt.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Spaces anywhere are removed, so "123 4567 8901" becomes "12345678901", which passes the
        // "86" check below. The check runs for both buttons, so no code is sent and no login is
        // made for a bad number.
        final String phone = et_phone.getText().toString().trim().replace(" ", "");
        if (!RegularUtil.isMobileSimple(phone, "86")) {
            ToastUtil.s("请输入正确的手机号");
            return;
        }
        if (v.getId() == R.id.timer_bt) {
            // The countdown starts before the request and disables the button, so further taps
            // send nothing while the 60 seconds run.
            timer_bt.start();
            // The code reaches the phone by SMS; the user types it in.
            RequestManager.get().sendPhoneCode("86", phone, "1", new RxCallback());
            return;
        }
        // The code is not trimmed; only an empty field is refused here.
        String code = et_phone_code.getText().toString();
        if (code.isEmpty()) {
            ToastUtil.s("请输入验证码");
            return;
        }
        RequestManager.get().login(RequestParams.get()
                .addParam("mobileType", "86")
                .addParam("mobile", phone)
                .addParam("verifyCode", code)
                .addParam("macCode", NetworkUtil.getMacAddress()), new RxCallback() {
            @Override
            public void onApiResult(ResultBean result) {
                // login answers on an io thread.
                runOnUiThread(() -> onLoginResult(phone, result));
            }

            @Override
            public void onApiException(ApiException e) {
                // Handled in onLoginResult.
            }
        });
    }

    private void onLoginResult(String phone, ResultBean result) {
        if (result.isSuccess()) {
            try {
                // The data is parsed only to pull out jwt and memberGuid, while the raw text is
                // still passed on whole. optString yields "" for a missing key.
                JSONObject data = new JSONObject(result.getData());
                AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginSuccess, result.getData(),
                        RequestParams.get()
                                .addParam("jwt", data.optString("jwt"))
                                .addParam("memberGuid", data.optString("memberGuid")));
                // Closing only after syncLoginStatus means the jwt is stored and the JS caller
                // answered before leaving. Unparsable data keeps the screen open with a toast.
                finish();
            } catch (JSONException e) {
                ToastUtil.s("登录失败");
            }
        } else if (result.getErrorCode() == Api.ErrorCode.u_verify_user_info.getErrorCode()) {
            LoginResultBean bean = WKJsonParser.parseJson(result.getData(), LoginResultBean.class);
            // The dialog gets the typed phone together with the parsed member list and the
            // returned verifyCode.
            new MemberInfoDialog(phone, bean).show(getFragmentManager());
        } else if (result.getErrorCode() == Api.ErrorCode.u_member_login_not_exist.getErrorCode()) {
            // The phone is passed on so registration starts with it, and this screen closes so
            // Back does not return to it.
            startActivity(new Intent(this, RegisterActivity.class).putExtra("extraPhone", phone));
            finish();
        } else {
            ToastUtil.s(result.getErrorMessage());
        }
    }
}
