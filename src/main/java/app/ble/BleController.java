/*
 * Process-wide single holder of the active BleDriver, through which lock commands are passed.
 * Callers reach it through getInstance, and the driver field must be set before dispatchCommand
 * can succeed.
 */
package app.ble;

import android.os.Build;

public class BleController {
    public static boolean enabled; 

    public BleDriver driver;
    public BleImpl v1Impl;
    public BleImplV2x v2Impl;

    private static BleController instance;

    private BleController() {
    }

    public static BleController getInstance() {
        if (instance == null) {
            synchronized (BleController.class) {
                if (instance == null) {
                    instance = new BleController();
                }
            }
        }
        return instance;
    }

    public final boolean dispatchCommand(int type, String bondInfo) {
        // Below API 18 this returns false without touching the driver, and a null driver also
        // gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        return driver != null && driver.sendCommand(type, bondInfo);
    }
}
