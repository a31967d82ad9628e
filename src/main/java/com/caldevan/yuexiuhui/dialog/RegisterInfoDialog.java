/*
 * Shows a dialog for a phone number that already has registered members, asks the user to confirm
 * the name and ID number, and then submits a registration with those values. The constructor takes
 * the list of existing members from the given bean. initialize builds the tip text from that list,
 * and when there is exactly one match it prefills the start of the name and card number. On
 * submit, onClick joins the prefilled and typed parts and checks them, then sends them with the
 * phone, city, invite code and the bean's verify code. A successful reply that carries a JWT syncs
 * the login state and finishes the host activity.
 */
package com.caldevan.yuexiuhui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.bean.RegisterMemberBean;
import com.caldevan.yuexiuhui.network.RequestManager;
import com.caldevan.yuexiuhui.network.RequestParams;
import com.caldevan.yuexiuhui.network.retrofit.ResultBean;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;
import com.caldevan.yuexiuhui.uniplugin.alilogin.AliLoginService;
import com.caldevan.yuexiuhui.utils.DisplayUtil;
import com.caldevan.yuexiuhui.utils.NetworkUtil;
import com.caldevan.yuexiuhui.utils.ToastUtil;
import com.caldevan.yuexiuhui.utils.WKJsonParser;

import java.util.List;

public class RegisterInfoDialog extends BaseDialogFragment {

    @BindView(R.id.tv_surname)
    TextView tv_surname;
    @BindView(R.id.tv_card_first)
    TextView tv_card_first;
    @BindView(R.id.tv_member_tips)
    TextView tv_member_tips;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_card_end)
    EditText et_card_end;

    String memberRegisterCity;
    String phone;
    String inviteCode;
    /**
     * initialize calls size() on this list, so the bean must supply a non-null list.
     */
    List<RegisterMemberBean.ExistsMember> existsMembers;
    RegisterMemberBean registerMemberBean;

    /**
     * registerMemberBean must be non-null, because its member list and verify code are read from
     * it.
     */
    public RegisterInfoDialog(String memberRegisterCity, String inviteCode, String phone, RegisterMemberBean registerMemberBean) {
        this.memberRegisterCity = memberRegisterCity;
        this.phone = phone;
        this.inviteCode = inviteCode;
        this.existsMembers = registerMemberBean.getExistsMembers();
        this.registerMemberBean = registerMemberBean;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_member_info;
    }

    @Override
    protected void initContentView() {
        // Nothing is done while the fragment is not attached to an activity.
        if (!isAdded()) {
            return;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());
        // The width is set to 90% of the screen, and multiplying before dividing keeps integer
        // precision; a 1080 px screen gives 972 px.
        getDialog().getWindow().getAttributes().width = DisplayUtil.getScreenWidth(getContext()) * 9 / 10;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void initialize() {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(phone);
        // With two or more matches, each member is listed as name and card id on its own line, and
        // the prefixes are cleared so the user types the full values.
        if (existsMembers.size() >= 2) {
            stringBuilder.append("，当前手机号已注册会员，信息如下：\n");
            for (RegisterMemberBean.ExistsMember existsMember : existsMembers) {
                stringBuilder.append(existsMember.getName() + "，" + existsMember.getCardId() + "\n");
            }
            stringBuilder.append("请填写系统已登记的信息进行验证");
            et_name.setHint("请输入真实姓名");
            et_card_end.setHint("请输入证件号码");
            tv_surname.setText("");
            tv_card_first.setText("");
        } else if (existsMembers.size() == 1) {
            et_name.setHint("请补充完整姓名");
            et_card_end.setHint("请补充完整对身份证号码");
            stringBuilder.append( "，当前手机号已注册会员，请填写系统已登记的信息进行验证");
            RegisterMemberBean.ExistsMember existsMember = existsMembers.get(0);
            // Only the first character of the name and the first four of the card id are shown;
            // card id "123456789" displays "1234".
            tv_surname.setText(TextUtils.isEmpty(existsMember.getName()) ? "" : existsMember.getName().substring(0, 1));
            tv_card_first.setText(TextUtils.isEmpty(existsMember.getCardId()) ? "" : existsMember.getCardId().substring(0, 4));
        }
        // If the list is empty, neither branch runs, so the tip shows only the phone number and
        // the hints and prefixes stay as the layout sets them.
        tv_member_tips.setText(stringBuilder.toString());
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager);
    }

    @OnClick({R.id.tv_submit, R.id.tv_cancel})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only submit has a branch here; anything cancel does comes from super.onClick.
        if (v.getId() == R.id.tv_submit) {
            // The full card number is the shown prefix plus the typed end; prefix "1234" with
            // "5678" typed gives "12345678".
            String cardNum = tv_card_first.getText().toString() + et_card_end.getText().toString();
            String nickName = tv_surname.getText().toString() + et_name.getText().toString();
            // This is empty only when both the prefix and the typed part are empty, so with a
            // prefilled prefix it passes even if nothing is typed.
            if (TextUtils.isEmpty(cardNum)) {
                ToastUtil.s("请输入证件号码");
                return;
            }

            // Only the typed part of the name is checked, after trimming, so the prefilled surname
            // alone or input of only spaces is rejected.
            if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                ToastUtil.s("名字不能为空");
                return;
            }
            RequestManager
                    .get()
                    .register(RequestParams.get()
                            .addParam("cardId", cardNum)
                            .addParam("mobile", phone)
                            .addParam("name", nickName)
                            .addParam("memberRegisterCity", memberRegisterCity)
                            .addParam("macCode", NetworkUtil.getMacAddress())
                            .addParam("registerMemberWay", 1)
                            .addParam("inviteCode", inviteCode)
                            .addParam("verifyCode",registerMemberBean.getVerifyCode())
                            .build(), new RxCallback() {
                        @Override
                        public void onApiResult(ResultBean resultBean) {
                            // A reply without success is ignored with no message to the user.
                            if (resultBean.isSuccess()) {
                                RegisterMemberBean registerMemberBean = WKJsonParser.parseJson(resultBean.getData(), RegisterMemberBean.class);
                                // A reply that can't be parsed or has no JWT ends here silently,
                                // and the dialog stays open.
                                if (registerMemberBean == null || TextUtils.isEmpty(registerMemberBean.getJwt())) {
                                    return;
                                }
                                String jwt = registerMemberBean.getJwt();
                                String memberGuid = registerMemberBean.getMemberGuid();
                                // Sends the raw response data together with the JWT and member id,
                                // and only then closes the host activity.
                                AliLoginService.get().syncLoginStatus(AliLoginService.LoginState.loginSuccess, resultBean.getData(),
                                        RequestParams.get().addParam("jwt", jwt).addParam("memberGuid", memberGuid));
                                getActivity().finish();
                            }
                        }
                    });
        }

    }

}
