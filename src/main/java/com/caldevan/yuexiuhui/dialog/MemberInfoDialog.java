/*
 * Dialog that confirms a member's name and ID number for a phone number matched to existing member
 * records, then logs in with them. initialize builds the prompt from those records and, for a
 * single record, prefills the first name character and the first four ID characters as fixed
 * prefixes. Submit joins each prefix with the typed rest and sends a login request with the phone,
 * a MAC address and the verify code. On success it hands the returned jwt and memberGuid to
 * AliLoginService, then closes the dialog and finishes its activity.
 */
package com.caldevan.yuexiuhui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.bean.LoginResultBean;
import com.caldevan.yuexiuhui.bean.MemberInfo;
import com.caldevan.yuexiuhui.network.RequestManager;
import com.caldevan.yuexiuhui.network.RequestParams;
import com.caldevan.yuexiuhui.network.retrofit.ResultBean;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;
import com.caldevan.yuexiuhui.uniplugin.alilogin.AliLoginService;
import com.caldevan.yuexiuhui.utils.DisplayUtil;
import com.caldevan.yuexiuhui.utils.NetworkUtil;
import com.caldevan.yuexiuhui.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoDialog extends BaseDialogFragment {
    public MemberInfoDialog() {
    }

    @OnClick({R.id.tv_submit, R.id.tv_cancel})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_submit) {
            // The prefixes are empty when two or more records were listed, so then the whole value
            // comes from the input; with one record, prefix 1234 and typed 5678 send 12345678.
            String cardId = tv_card_first.getText().toString() + et_card_end.getText().toString();
            String name = tv_surname.getText().toString() + et_name.getText().toString();


            // With a non-empty prefix this check always passes, so it only catches an empty ID
            // when there is no prefix.
            if (TextUtils.isEmpty(cardId)) {
                ToastUtil.s("请输入证件号码");
                return;
            }
            // Checks the typed part only, because the surname prefix alone would make the joined
            // name non-empty.
            if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                ToastUtil.s("名字不能为空");
                return;
            }
            RequestManager.get().login(RequestParams.get()
                            .addParam("mobile", phone)
                            .addParam("cardId", cardId)
                            .addParam("name", name)
                            .addParam("macCode", NetworkUtil.getMacAddress())
                            .addParam("verifyCode", loginResultBean.verifyCode),
                    new RxCallback() {
                        @Override
                        public void onApiResult(ResultBean result) {
                            // A failed result is not reported here, and the dialog stays open.
                            if (result.isSuccess()) {
                                try {
                                    JSONObject object = new JSONObject(result.getData());
                                    String token = object.optString("jwt");
                                    String memberGuid = object.optString("memberGuid");
                                    AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginSuccess,
                                            result.getData(),
                                            RequestParams.get()
                                                    .addParam("jwt", token)
                                                    .addParam("memberGuid", memberGuid));
                                    MemberInfoDialog.this.dismiss();
                                    MemberInfoDialog.this.getActivity().finish();
                                } catch (JSONException e) {
                                    AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginFail,
                                            "",
                                            RequestParams.get());
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


        }

    }

    String phone;
    LoginResultBean loginResultBean;
    /**
     * Member records returned with the login result; initialize branches on how many there are.
     */
    List<MemberInfo> memberInfos;

    /**
     * Reads the record list from the bean right away, so the bean must not be null.
     */
    public MemberInfoDialog(String phone, LoginResultBean loginResultBean) {
        this.phone = phone;
        this.memberInfos = loginResultBean.list;
        this.loginResultBean = loginResultBean;
    }

    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.tv_surname)
    TextView tv_surname;
    @BindView(R.id.et_card_end)
    EditText et_card_end;
    @BindView(R.id.tv_card_first)
    TextView tv_card_first;
    @BindView(R.id.tv_member_tips)
    TextView tv_member_tips;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_member_info;
    }

    @Override
    public void initialize() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(phone);
        // Two or more records: every name and ID number is listed and the prefixes are cleared, so
        // the user types both values in full.
        if (memberInfos.size() >= 2) {
            stringBuilder.append("，当前手机号已注册会员，信息如下：\n");
            for (MemberInfo memberInfo : memberInfos) {
                stringBuilder.append(memberInfo.getName() + "，" + memberInfo.getCardId() + "\n");
            }
            stringBuilder.append("请填写系统已登记的信息进行验证");
            et_name.setHint("请输入真实姓名");
            et_card_end.setHint("请输入证件号码");
            tv_surname.setText("");
            tv_card_first.setText("");
        } else if (memberInfos.size() == 1) {
            et_name.setHint("请补充完整姓名");
            et_card_end.setHint("请补充完整对身份证号码");
            stringBuilder.append("，当前手机号已注册会员，请填写系统已登记的信息进行验证");
            MemberInfo memberInfo = memberInfos.get(0);
            tv_surname.setText(TextUtils.isEmpty(memberInfo.getName()) ? "" : memberInfo.getName().substring(0, 1));
            tv_card_first.setText(TextUtils.isEmpty(memberInfo.getCardId()) ? "" : memberInfo.getCardId().substring(0, 4));

        }
        tv_member_tips.setText(stringBuilder.toString());
    }

    @Override
    protected void initContentView() {
        if (!isAdded()) {
            return;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());
        getDialog().getWindow().getAttributes().width = DisplayUtil.getScreenWidth(getContext()) * 9 / 10;
        getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager);

    }

}
