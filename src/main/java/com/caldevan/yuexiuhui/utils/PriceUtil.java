/*
 * Converts fen to yuan by dividing by 100 and formats the result with String.valueOf. For example,
 * 1999 gives "19.99" and 100 gives "1.0".
 */
package com.caldevan.yuexiuhui.utils;

public class PriceUtil {

    /**
     * 分转元，除以100
     * @param fen
     * @return
     */
    public static float fen2yuan(float fen){
        return fen/100;
    }

    public static String formatPrice(float fen){
        return String.valueOf(fen2yuan(fen));
    }
}
