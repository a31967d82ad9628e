/*
 * Central place for the server base address, the relative endpoint paths and the business error
 * codes. Retrofit joins the paths to HOST when ApiService methods run, and ErrorCode pairs each
 * numeric code the server may return with the message shown for it.
 */
package com.caldevan.yuexiuhui.network;

public class Api {

    /**
     * Must end with "/": Retrofit rejects a base URL without it, and the relative paths resolve
     * against it. The setting "yuexiuhui.api.host" points it elsewhere.
     */
    public static final String HOST = System.getProperty("yuexiuhui.api.host", "https://api.example/");

    /**获取手机验证码*/
    public static final String API_PHONE_CODE = "mb/noauth/external/yxh.member.phone.code/v1";
    /**手机号码登录*/
    public static final String API_PHONE_LOGIN = "mb/noauth/external/yxh.member.login/v1";
    /**获取城市*/
    public static final String API_GET_CITY = "mb/noauth/external/yxh.member.city.all/v1";
    /**获取省会，直辖市=市*/
    public static final String API_GET_PROVICE = "mb/noauth/external/yxh.member.area.province/v1";
    /**根据省获取城市*/
    public static final String API_GET_CITY_BY_PROVINCE ="mb/noauth/external/yxh.member.area.city/v1";
    /**注册接口*/
    public static final String API_REGISTER = "mb/noauth/external/yxh.member.register/v1";
    /**查询会员资料信息*/
    public static final String API_MEMBER_QUERY = "mb/external/yxh.member.query/v1";
    /**验证手机状态*/
    public static final String API_CHECK_MEMBER = "mb/noauth/external/yxh.member.phone.check/v1";
    /**注册*/
    public static final String API_MEMBER_REGISTER = "mb/noauth/external/yxh.member.register/v1";
    /**获取注册城市*/
    public static final String API_REGISTER_CITY = "mb/noauth/external/yxh.member.city.all/v1";
    /**验证会员信息*/
    public static final String API_VALIDATE_CODE = "mb/noauth/external/yxh.member.verify/v1";

    /**
     * Codes 200006, 200015 and 200023 carry the same message, so the message alone does not show
     * which code was returned.
     */
    public enum ErrorCode{
                        u_member_login_not_exist_2( 200023,"手机号码尚未注册会员")
                       ,u_member_login_not_exist( 200006,"手机号码尚未注册会员")
                       ,u_member_login_verify_wrong(200007,"登陆时填写的验证信息不正确，请重新登录")
                       ,u_member_exists(200008,"当前手机号已是注册会员")
                       ,u_already_logined(200009,"请勿重复登陆")
                       ,u_member_status_error(200010,"会员当前状态不能进行此操作")
                       ,u_point_item_not_exists(200011,"积分项不存在")
                       ,u_point_not_enough(200012,"积分不足")
                       ,u_member_multi(200013,"该手机号码绑定多个用户")
                       ,u_call_yxh_error(200014,"调用悦秀会公众号出现异常")
                       ,u_phone_not_exists(200015, "手机号码尚未注册会员")
                       ,u_verify_user_info(200016, "为了您的账号安全请填写已绑定的证件信息（姓名、证件类型、证件号码）")
                       ,u_perfect_user_info(200017, "完善个人信息可获取积分奖励")
                       ,u_verify_not_right(200018, "与已绑定的证件信息不一致，请修改后再提交")
                       ,u_registered_and_perfect(200019, "当前手机号已注册会员，请填写系统已登记的信息进行验证：（补充姓名和证件号），请修改后再提交");

        private int errorCode;

        private String errorMessage;

        /**
         * Runs once per constant when the enum class is initialised.
         */
        ErrorCode(int errorCode, String errorMessage) {

            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Enum constants are single shared instances, so changing the code here changes it for
         * every holder of that constant for the rest of the process.
         */
        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

    }
}
