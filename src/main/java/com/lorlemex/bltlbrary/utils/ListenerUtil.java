/*
 * Process-wide singleton holding at most one listener of each kind: init, scan and open result.
 * The app stores each listener through a setter, and library code fetches it with the matching
 * getter when it has something to report. A setter replaces the previous listener, and every
 * getter returns null until its setter has run, so callers must check for null.
 */
package com.lorlemex.bltlbrary.utils;

import com.lorlemex.bltlbrary.callback.IBluetoothInitListener;
import com.lorlemex.bltlbrary.callback.IBluetoothListener;
import com.lorlemex.bltlbrary.callback.IBluetoothOpenResultListener;

/**
 * Holds the app's listeners for init, scan and open results.
 */
public class ListenerUtil {

    private static final ListenerUtil instance = new ListenerUtil();
    /**
     * Null until setmIBluetoothInitListener is called; passing null clears it again.
     */
    private IBluetoothInitListener mIBluetoothInitListener;
    private IBluetoothListener iBluetoothListener;
    /**
     * Replaced by each call to the setter, so only the most recent registrant receives open
     * results.
     */
    private IBluetoothOpenResultListener mIBluetoothOpenResultListener;

    public static ListenerUtil getInstance() {
        return instance;
    }

    public IBluetoothInitListener getmIBluetoothInitListener() {
        return mIBluetoothInitListener;
    }

    public void setmIBluetoothInitListener(IBluetoothInitListener listener) {
        mIBluetoothInitListener = listener;
    }

    public IBluetoothListener getIBluetoothListener() {
        return iBluetoothListener;
    }

    public void setIBluetoothListener(IBluetoothListener listener) {
        iBluetoothListener = listener;
    }

    public IBluetoothOpenResultListener getmIBluetoothOpenResultListener() {
        return mIBluetoothOpenResultListener;
    }

    public void setmIBluetoothOpenResultListener(IBluetoothOpenResultListener listener) {
        mIBluetoothOpenResultListener = listener;
    }
}
