/*
 * Read-only record filled from JSON by field name; RegisterMemberBean.ExistsMember reuses it
 * unchanged.
 */
package com.caldevan.yuexiuhui.bean;

/**
 * A member registered under a phone number, as the API shows it (name and card id partly masked).
 */
public class MemberInfo {
    private String name;
    private String cardId;

    public String getName() {
        return name;
    }

    public String getCardId() {
        return cardId;
    }
}
