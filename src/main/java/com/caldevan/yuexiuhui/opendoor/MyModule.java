/*
 * Exposes native calls to Weex JavaScript for Bluetooth door opening, WeChat mini-program sharing
 * and logging. Each door call first registers one listener on the ListenerUtil singleton. It then
 * drives the BluetoothConfig singleton, and results reach the JSCallback as DeviceBean objects.
 * configCallback prompts for location access, initialises the Bluetooth SDK and registers the
 * init-state listener. wx_shareWithCode reuses DeviceBean to carry a status code and a message.
 */
package com.caldevan.yuexiuhui.opendoor;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorlemex.bltlbrary.callback.IBluetoothInitListener;
import com.lorlemex.bltlbrary.callback.IBluetoothListener;
import com.lorlemex.bltlbrary.callback.IBluetoothOpenResultListener;
import com.lorlemex.bltlbrary.entity.DeviceBean;
import com.lorlemex.bltlbrary.model.BluetoothConfig;
import com.lorlemex.bltlbrary.utils.ListenerUtil;
import com.lorlemex.bltlbrary.utils.Util;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.caldevan.yuexiuhui.MainApplication;
import com.caldevan.yuexiuhui.utils.ToastUtil;
import com.yuexiuproperty.yxh.share.IWXShareResult;
import com.yuexiuproperty.yxh.share.ShareListUtils;
import com.yuexiuproperty.yxh.share.WeChatShareUtil;

public class MyModule extends WXModule {
    public static final String TAG = "searchresult sample";
    /**
     * Request code passed both to the location-settings activity and to the runtime permission
     * request, so either result reaches the host Activity with this same code.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 17;

    /**
     * Asks the SDK to open the door named deviceName using key, and forwards the reported open
     * result to callback as a DeviceBean.
     */
    @JSMethod
    public void openBleDoorWithDevice(String deviceName, String key, final JSCallback callback) {
        Log.e(TAG, " openBleDoorWithDevice::" + deviceName);

        // The SDK reports the open result through this listener, not through a return value of
        // SelectOpenDoor.
        ListenerUtil.getInstance().setmIBluetoothOpenResultListener(new IBluetoothOpenResultListener() {
            @Override
            public void BluInitOpenResult(DeviceBean deviceBean) {
                Log.e(TAG, "openBleDoorWithDevice BluInitState::" + deviceBean);
                callback.invoke(deviceBean);
            }
        });
        // After the listener, so a result reported at once (4, empty arguments) reaches it.
        BluetoothConfig.getInstance().SelectOpenDoor(deviceName, key);
    }

    /**
     * Starts a Bluetooth scan for the computed duration, and passes each device state the SDK
     * reports to callback.
     */
    @JSMethod
    public void searchBleDoorWithSec(String seconds, final JSCallback callback) {
        // The seconds argument is parsed and doubled into milliseconds, e.g. "1.5"
        // gives 3000. Text that is not a number throws NumberFormatException before any scan
        // starts.
        int durationTime = (int) (Double.parseDouble(seconds) * 1000 * 2.0);
        Log.i("startScanBlue", "startScanBlue::" + durationTime);
        ListenerUtil.getInstance().setIBluetoothListener(new IBluetoothListener() {
            @Override
            public void BluInitDevicesState(DeviceBean deviceBean) {
                Log.e(TAG, " searchBleDoorWithSec::" + deviceBean);
                callback.invoke(deviceBean);
            }
        });
        // After the listener, so a result reported at once (8 location off, 3 Bluetooth off)
        // reaches it.
        BluetoothConfig.getInstance().startScanBlue(durationTime);
    }

    /**
     * Setup call that runs the location check, initialises the SDK and then registers the listener
     * whose init-state reports go to callback.
     */
    @JSMethod
    public void configCallback(final JSCallback callback) {
        // This only prompts the user; a false result does not stop the init below from running.
        initLacation();
        BluetoothConfig.getInstance().init("YOUR_BLUETOOTH_SDK_KEY");
        ListenerUtil.getInstance().setmIBluetoothInitListener(new IBluetoothInitListener() {
            @Override
            public void BluInitState(DeviceBean deviceBean) {
                Log.e(TAG, " configCallback BluInitState::" + deviceBean);
                callback.invoke(deviceBean);
            }
        });
    }

    /**
     * Shares the mini program identified by code through WeChat and reports to callback: 1 for
     * success, 0 for failure, 2 when WeChat is not installed.
     */
    @JSMethod
    public void wx_shareWithCode(String code, final JSCallback callback) {
        //分享
        boolean iswx = Util.isWeixinAvilible(MainApplication.getInstance());
        if (iswx) {
            WeChatShareUtil.getInstance(MainApplication.getInstance()).shareProgram(MainApplication.getInstance(), code);
            // The share outcome arrives later through this listener rather than from shareProgram.
            ShareListUtils.getShareListUtils().setIwxShareResult(new IWXShareResult() {
                @Override
                public void shareResult(String result) {
                    Toast.makeText(MainApplication.getInstance(), result, Toast.LENGTH_LONG).show();
                    // Only these two exact result strings reach callback; any other result text is
                    // shown as a toast and nothing else.
                    if ("分享成功".equals(result)) {
                        callback.invoke(new DeviceBean(1, "分享成功"));
                    } else if ("分享失败".equals(result)) {
                        callback.invoke(new DeviceBean(0, "分享失败"));
                    }
                }
            });
        } else {
            // Code 2 tells JavaScript that no share was attempted.
            callback.invoke(new DeviceBean(2, "未安装微信客户端"));
            Toast.makeText(MainApplication.getInstance(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @JSMethod
    public void nativeLog(String str) {
        Log.e("nativeLog", str);
    }


    /**
     * Returns true only when location access is usable. On Android 6.0 and above the location
     * service must be on, and on every version coarse location must be granted; otherwise it
     * prompts the user and returns false.
     */
    private boolean initLacation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Util.isLocationOpen(MainApplication.getInstance())) {//版本大于等于6.0运行时权限校验
            ToastUtil.s("6.0版本以上的手机需要开启位置服务，否则蓝牙无法找到设备");
            // The Weex UI context must be an Activity, because the positive button casts it to one
            // to open the location settings.
            new AlertDialog.Builder(mWXSDKInstance.getUIContext())
                    .setTitle("需要权限")
                    .setMessage("未开启定位权限,请手动到设置去开启权限。")
                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent locationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            ((Activity) mWXSDKInstance.getUIContext()).startActivityForResult(locationIntent, REQUEST_LOCATION_PERMISSION);
                        }
                    })
                    .setNegativeButton("取消", null).show();
            // Returns before the permission check, so the location service is handled first and
            // the permission is checked on a later call.
            return false;
        }


        // Below Android 6.0 permissions are granted at install time, so in practice this branch
        // only runs on newer versions.
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getUIContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.s("6.0版本以上的手机需要开启位置服务，否则蓝牙无法找到设备");
            toLocation();
            return false;
        }
        return true;
    }

    /**
     * Requests both coarse and fine location; the user's answer goes to the host Activity's
     * onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION.
     */
    private void toLocation() {
        ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getUIContext(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getUIContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
