/*
 * Calls MyModule's JS methods through WXSDKEngine on a WXSDKInstance bound to a WeexActivity, and
 * collects every result the module hands back. The Bluetooth library's ContextProvider and
 * BluetoothLeService are set up first, and the service's binder is registered for bindService, so
 * the module's door calls reach a real service object. The share part installs a WeChat package
 * carrying the SDK's expected signature, then completes the flow through WXEntryActivity.onResp.
 */
package com.caldevan.yuexiuhui.opendoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.caldevan.yuexiuhui.activity.WeexActivity;
import com.caldevan.yuexiuhui.wxapi.WXEntryActivity;
import com.lorlemex.bltlbrary.BluetoothLeService;
import com.lorlemex.bltlbrary.entity.DeviceBean;
import com.lorlemex.bltlbrary.utils.ContextProvider;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyModuleTest {
    /**
     * Holds each DeviceBean result as a string, in the order the module answered.
     */
    private final List<String> answers = new ArrayList<>();
    private WXSDKInstance instance;

    private void js(String method, Object... args) throws Exception {
        // The callback always goes last, after the method's own arguments.
        Object[] withCallback = java.util.Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = new JSCallback() {
            public void invoke(Object data) {
                answers.add(String.valueOf(((DeviceBean) data).getResult()));
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
        WXSDKEngine.callModuleMethod(instance, "MyModule", method, withCallback);
        // Answers the module posts to the main looper are delivered before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doorMethodsAndShareAnswerJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone stand-in: the library's provider and service, as Android would start them.
        Robolectric.setupContentProvider(ContextProvider.class);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Without this mapping, bindService from the module would not reach the service built
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        WeexActivity page = Robolectric.buildActivity(WeexActivity.class).setup().get();
        // Every js call runs on this instance, so it must be set before the first one.
        instance = new WXSDKInstance(page);

        // Location not granted: the module asks for it, and init still answers (1: no Bluetooth LE).
        js("configCallback");
        assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Results given at once reach JS: Bluetooth off (3); a key before a working init (5).
        js("searchBleDoorWithSec", "0.5");
        js("openBleDoorWithDevice", "AA:BB:CC:DD:EE:21", "a2V5");
        // There is one answer per call, in call order.
        assertEquals(List.of("1", "3", "5"), answers);

        // Without WeChat: 2; with it the share goes out and WeChat's answer comes back through the entry.
        answers.clear();
        js("wx_shareWithCode", "INV001");
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // WeChat carrying the signature the WeChat SDK checks.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        // The signature is read by reflection from the SDK's own constant, so the installed
        // package passes the SDK's check.
        weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        js("wx_shareWithCode", "INV001");
        // The share starts an activity in the WeChat package.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful response delivered to the entry activity answers the pending share with 1,
        // after the earlier 2.
        entry.onResp(resp);
        assertEquals(List.of("2", "1"), answers);
    }
}
