/*
 * Decodes a Base64 key text and hands it to the controller's driver as a key. If the first decode
 * throws, it retries once with a trimmed copy that has its newlines removed. dispatchType passes a
 * bare command type through the same controller.
 */
package app.ble;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import lib.common.log.Logger;

public final class BleUtils {

    /**
     * 发送base-64编码的命令.
     */
    public static boolean sendDecoded(final String base64) {
        // 解码文本
        String normal = null;
        try { // fail to decode will cause application crash
            if (TextUtils.isEmpty(base64)) return false;
            // ISO-8859-1 maps each decoded byte to one char, so any byte sequence survives as a
            // string of equal length.
            normal = new String(Base64.decode(base64, Base64.DEFAULT), "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.forTag("BleTools").error("base-64 decode fail. " + base64 + "\n" + e);

            // 重试
            try {
                // The retry runs only after the first attempt threw; if it throws too, normal
                // stays null and the empty check below returns false.
                String s = base64.trim().replaceAll("\n", "");
                normal = new String(Base64.decode(s, Base64.DEFAULT), "ISO-8859-1");
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.forTag("BleTools").error("retry decode fail. " + base64 + "\n" + e1);
            }
        }

        // 发送命令
        if (TextUtils.isEmpty(normal)) {
            Logger.forTag("BleTools").error("base-64 decode fail. " + normal);
            return false;
        } else {
            BleController controller = BleController.getInstance();
            // The driver is used only on API 18 or later; on older versions, or with no driver,
            // the method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BleDriver driver = controller.driver;
                if (driver != null && driver.sendKey(normal)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean dispatchType(int type) {
        return BleController.getInstance().dispatchCommand(type, null);
    }
}
