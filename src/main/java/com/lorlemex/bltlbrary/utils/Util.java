/*
 * Static helpers for text checks, environment checks and hex conversion. The environment checks
 * cover whether WeChat is installed, whether location is on, and this process's name and
 * foreground state. The two process checks share currentProcess(), which finds this process among
 * the running ones by pid.
 */
package com.lorlemex.bltlbrary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Process;

import java.nio.charset.StandardCharsets;

public class Util {

    /**
     * True for a non-empty text of digits only.
     */
    public static boolean isNumber(String text) {
        // Null and "" both count as not a number, so the loop below only ever sees at least one
        // character.
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts digits from other Unicode scripts, such as '٣', not
            // only '0' to '9'.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when WeChat is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the "not installed" signal; flag 0 requests no extra details.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Location services on (GPS or network), which BLE scans need from Android 6.0.
     */
    public static boolean isLocationOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager gives false, and either of the two providers being enabled is
        // enough.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private static ActivityManager.RunningAppProcessInfo currentProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses() can return null, hence the check; it is called a second time
        // for the loop.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info;
                }
            }
        }
        // Null when this pid is not listed. getAppProcessName() then returns null, and
        // isApplicationBroughtToBackground() treats the app as in the background.
        return null;
    }

    public static String getAppProcessName(Context context) {
        ActivityManager.RunningAppProcessInfo info = currentProcess(context);
        return info == null ? null : info.processName;
    }

    /**
     * True when none of the app's screens is in the foreground.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = currentProcess(context);
        // Only IMPORTANCE_FOREGROUND counts as foreground, so a process that is merely visible is
        // reported as in the background.
        return info == null || info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * The first length bytes as upper-case hex, two characters a byte.
     */
    public static String bytesToHex(byte[] data, int length) {
        StringBuilder hex = new StringBuilder();
        // length must not exceed data.length or the loop throws; {0x0A, (byte)0xFF} with length 2
        // gives "0AFF".
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X", data[i] & 0xff));
        }
        return hex.toString();
    }

    /**
     * Hex text back to its characters, e.g. "4F4B" gives "OK".
     */
    public static String hexStr2Str(String hex) {
        // An odd-length input drops its last character, and non-hex pairs throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // ISO-8859-1 maps each byte to the character with the same code, so "C3A9" gives the two
        // characters "Ã©" and not "é".
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
