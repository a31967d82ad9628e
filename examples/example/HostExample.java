/*
 * Starts the app under Robolectric against the server from StandIn, then calls the registered Weex
 * modules and the richtext component as JS would, and prints every callback answer, opened screen,
 * dialog text, toast, download and upload. The server is started once for the class in
 * startServer. start then prepares the content provider, Bluetooth and bound service, builds the
 * launcher activity, and creates the WXSDKInstance that every js call goes through. Closing the
 * launcher at the end sends the app to the background, and the test waits until the server has
 * received events.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.caldevan.yuexiuhui.MainApplication;
import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.StandIn;
import com.caldevan.yuexiuhui.activity.WeexActivity;
import com.caldevan.yuexiuhui.dialog.TipsDialog;
import com.caldevan.uniplugin.push.PushPluginService;
import com.lorlemex.bltlbrary.BluetoothLeService;
import com.lorlemex.bltlbrary.utils.ContextProvider;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/**
 * The app's start under Robolectric (the Android host here): the stand-in server with the settings
 * pointed at it, then MainApplication and the launcher page as Android creates them. Then the Weex
 * host's part: the registered modules and component get their JS calls with the arguments JS
 * passes, and each answer, or the screen that opened, is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static StandInServer server;
    /**
     * Both this and page are set in start before the first js call, and js reads both, so js must
     * not run before they exist.
     */
    private WXSDKInstance instance;
    private Activity page;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
        server.setLatestBuild(2);
        System.out.println("» stand-in server " + server.url());
    }

    /**
     * Prints whatever a module hands back. invokeAndKeepAlive forwards to invoke, so kept-alive
     * answers print the same way, and toString makes the argument echo in js show "callback"
     * instead of an object id.
     */
    private final JSCallback print = new JSCallback() {
        public void invoke(Object data) {
            System.out.println("»   answer: " + data);
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        @Override
        public String toString() {
            return "callback";
        }
    };

    private void js(String module, String method, Object... args) throws Exception {
        // Arrays.toString gives "[a, b]" and the replaces turn it into "(a, b)", so js("toast",
        // "toast", "x") prints "» toast.toast(x)"; brackets inside the arguments are turned into
        // parentheses too.
        System.out.println("» " + module + "." + method + java.util.Arrays.toString(args).replace("[", "(").replace("]", ")"));
        WXSDKEngine.callModuleMethod(instance, module, method, args);
        // Runs everything the module posted to the main looper, so its callbacks and any
        // startActivity have happened before the next line checks.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each opened screen prints once;
        // it is null when the call opened nothing.
        Intent opened = shadowOf(page).getNextStartedActivity();
        if (opened != null) {
            System.out.println("»   opened: " + opened.getComponent().getShortClassName() + " " + opened.getExtras());
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("» application " + MainApplication.getInstance().getClass().getName());
        // Android's part for the door library: its provider, Bluetooth LE, its bound service.
        Robolectric.setupContentProvider(ContextProvider.class);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Binding to BluetoothLeService hands back the binder of an instance created here, so the
        // app's bindService receives a live binder without a real service start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.buildService(BluetoothLeService.class).create().get().onBind(new Intent()));

        // setup drives the activity through create, start, postCreate, resume and visible, as a
        // launch would.
        ActivityController<WeexActivity> launcher = Robolectric.buildActivity(WeexActivity.class).setup();
        page = launcher.get();
        // Every js call goes through this instance, which is built on the launcher page.
        instance = new WXSDKInstance(page);
        System.out.println("» launcher " + page.getLocalClassName());

        js("UniPlugin", "asyncInvokeAndCallback", "reportEvent",
                "{\"pageName\":\"home\",\"eventName\":\"click_banner\",\"properties\":\"{\\\"id\\\":\\\"7\\\"}\"}", print);
        js("UniPlugin", "syncInvokeAndCallback", "onPushMessage", "", print);
        // The call before handed print to the plugin under onPushMessage; this line delivers a
        // message straight to the push service, so any answer that reaches print appears here.
        PushPluginService.get().onPushMessage("{\"title\":\"积分到账\"}");
        js("UniPlugin", "syncInvokeAndCallback", "openPage", "{\"pageName\":\"login\"}", print);
        js("UniPlugin", "syncInvokeAndCallback", "openPage",
                "{\"pageName\":\"webview\",\"title\":\"关于悦秀会\",\"url\":\"http://members.example/aboutUs/aboutUs\"}", print);
        js("UniPlugin", "syncInvokeAndCallback", "openPage",
                "{\"pageName\":\"openDoor\",\"title\":\"一键开门\",\"url\":\"http://members.example/door.js\"}", print);
        js("UniPlugin", "syncInvokeAndCallback", "showDialog", "{\"content\":\"今日已签到\"}", print);
        // Fetches the TipsDialog that the showDialog call put up on page, so its text view can be
        // read.
        TipsDialog tips = StandIn.dialog(page, TipsDialog.class);
        System.out.println("»   dialog: " + tips.getView().<TextView>findViewById(R.id.tv_tips).getText());
        js("UniPlugin", "syncInvokeAndCallback", "checkUpdate", "", print);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download does not finish within the js call, so the test polls until a notification
        // has been posted, and reads update.apk only after that.
        StandIn.waitFor(() -> shadowOf(notifications).size() > 0);
        File apk = new File(app.getCacheDir(), "update.apk");
        // The file is printed as UTF-8 text, and the title comes from the notification's
        // "android.title" extra.
        System.out.println("»   downloaded " + apk.getName() + ": " + new String(Files.readAllBytes(apk.toPath()), "UTF-8")
                + "; notified: " + shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        js("MyModule", "configCallback", print);
        js("MyModule", "openBleDoorWithDevice", "", "", print);
        js("WXTitleBar", "push", "{\"url\":\"http://members.example/invite.js\"}", print);
        js("toast", "toast", "已复制");
        // ShadowToast reports the latest toast of the whole run, so if tlog.logD shows none, the
        // second print repeats the "toast" call's text.
        System.out.println("»   toast: " + ShadowToast.getTextOfLatestToast());
        js("tlog", "logD", "扫描", "{}");
        System.out.println("»   toast: " + ShadowToast.getTextOfLatestToast());
        // These attributes are what the richtext component receives when it is created; colortext
        // has no leading '#'.
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("infotext", "会员日");
        attrs.put("colortext", "8C5A1E");
        attrs.put("locationtext", "center");
        TextView text = (TextView) WXSDKEngine.createComponent(instance, "richtext", attrs).getHostView();
        // toHexString of the ARGB int includes the alpha byte, so an opaque color prints eight hex
        // digits.
        System.out.println("» richtext " + attrs + " -> \"" + text.getText() + "\" color #"
                + Integer.toHexString(text.getCurrentTextColor()));

        // The last page closes: the app goes to the background and the stored events are uploaded.
        launcher.pause().stop().destroy();
        // The upload is not finished when destroy returns, so this polls until the server holds at
        // least one event.
        StandIn.waitFor(() -> !server.events().isEmpty());
        // Each stored event is a JSON object, and only its "sub_type" values are listed, in the
        // order they arrived.
        System.out.println("» uploaded to the stand-in collector: " + server.events().size() + " events, "
                + server.events().stream().map(e -> e.get("sub_type").getAsString()).collect(java.util.stream.Collectors.toList()));
    }
}
