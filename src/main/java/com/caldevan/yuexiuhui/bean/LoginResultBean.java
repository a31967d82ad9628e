/*
 * Gson target that LoginActivity fills from login data and passes with the phone to
 * MemberInfoDialog.
 */
package com.caldevan.yuexiuhui.bean;

import java.util.List;

/**
 * Data of a login that asks for verification: the members on the phone and the code to send back.
 */
public class LoginResultBean {
    public List<MemberInfo> list;
    public String verifyCode;
}
