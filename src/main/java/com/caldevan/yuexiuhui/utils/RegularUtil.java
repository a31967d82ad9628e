/*
 * Phone-number format checks by area code.
 */
package com.caldevan.yuexiuhui.utils;

import java.util.regex.Pattern;

public class RegularUtil {

    /**
     * A simple check of a phone number by its area code: mainland 86 is 11 digits from 1, Hong Kong
     * 852 is 8 digits from 5 to 9, Macau 853 is 8 digits from 6, Taiwan 886 is 9 digits from 9 or
     * 10 from 09. Other area codes take 5 to 15 digits.
     */
    public static boolean isMobileSimple(String phone, String areaCode) {
        if (phone == null) {
            return false;
        }
        String regex;
        // A null area code is treated as mainland "86".
        switch (areaCode == null ? "86" : areaCode) {
            case "86":
                regex = "1\\d{10}";
                break;
            case "852":
                regex = "[5-9]\\d{7}";
                break;
            case "853":
                regex = "6\\d{7}";
                break;
            case "886":
                regex = "0?9\\d{8}";
                break;
            default:
                regex = "\\d{5,15}";
        }
        // Pattern.matches needs the whole string to match. "12345678901" passes under 86, but
        // "1234567890" (10 digits) or "123 4567 8901" with spaces fails, so callers strip spaces
        // first.
        return Pattern.matches(regex, phone);
    }
}
