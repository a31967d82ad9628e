/*
 * Shows the registration-success screen, counts down, then reports the new login to the login
 * service and closes. Both intent extras are set by RegisterActivity: the raw registration data
 * ("extraRegister") and the jwt/memberGuid JSON ("data"). Every exit passes them to
 * syncLoginStatus, and the two cards first add a "navigator" target to both.
 */
package com.caldevan.yuexiuhui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.network.RequestParams;
import com.caldevan.yuexiuhui.uniplugin.alilogin.AliLoginService;
import com.caldevan.yuexiuhui.utils.DisplayUtil;
import com.caldevan.yuexiuhui.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity {

    @BindView(R.id.timer_bt)
    TextView timer_bt;
    @BindView(R.id.ll_top_content)
    LinearLayout ll_top_content;

    /**
     * Starts at 4: the ticks show 3, 2 and 1, and the fourth reaches 0 and closes, about 4 seconds
     * after initView.
     */
    private int count = 4;
    String register;
    String jsResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_success;
    }

    @Override
    protected void initView() {
        register = getIntent().getStringExtra("extraRegister");
        jsResult = getIntent().getStringExtra("data");
        // Top padding equals the status bar height so the content clears it; the bottom padding is
        // 50 dp.
        ll_top_content.setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, DisplayUtil.dip2px(50.0F));
        openTimer();
    }

    // Counts down once per second, then reports the login and closes
    private void openTimer() {
        // Each tick schedules the next one by calling openTimer again.
        startTimer(1000, s -> {
            count--;
            timer_bt.setText(count + "后返回");
            if (count <= 0) {
                AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginSuccess,
                        register,
                        RequestParams.getByJson(jsResult));
                finish();
            } else {
                openTimer();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    @OnClick({R.id.card_info, R.id.card_more})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_info:
                AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginSuccess,
                        register,
                        RequestParams.getByJson(jsResult));
                try {
                    // The navigator is added both to a copy of the registration JSON and to the
                    // params rebuilt from jsResult.
                    JSONObject jsonObject = new JSONObject(register);
                    jsonObject.put("navigator", "http://members.example:90/Member/MyMemberInfo2?source=YXHApp");
                    AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginSuccess,
                            jsonObject.toString(),
                            RequestParams.getByJson(jsResult).addParam("navigator", "http://members.example:90/Member/MyMemberInfo2"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.card_more:
                try {
                    JSONObject jsonObject = new JSONObject(register);
                    jsonObject.put("navigator", "/pages/tabBar/integral-exchange");
                    AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginSuccess,
                            jsonObject.toString(),
                            RequestParams.getByJson(jsResult).addParam("navigator", "/pages/tabBar/integral-exchange"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs for both cards, after whichever sync call ran; a JSON failure only prints the trace
        // and the screen still closes.
        finish();
    }

    // Back is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
