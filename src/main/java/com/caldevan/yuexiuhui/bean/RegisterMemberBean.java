/*
 * Read-only result of the register call, filled from JSON by field name. Fields the answer leaves
 * out stay null, so callers check the ones their case needs.
 */
package com.caldevan.yuexiuhui.bean;

import java.util.List;

/**
 * Data of a register call: jwt and memberGuid on success; the members already on the phone and
 * the code to send back when they must be confirmed.
 */
public class RegisterMemberBean {
    private String jwt;
    private String memberGuid;
    private String verifyCode;
    /**
     * Each entry carries name and cardId through MemberInfo's getters.
     */
    private List<ExistsMember> existsMembers;

    public String getJwt() {
        return jwt;
    }

    public String getMemberGuid() {
        return memberGuid;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public List<ExistsMember> getExistsMembers() {
        return existsMembers;
    }

    /**
     * A member already on the phone, as the API shows it.
     */
    public static class ExistsMember extends MemberInfo {
    }
}
