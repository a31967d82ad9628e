/*
 * Exercises the UniPlugin module's syncInvokeAndCallback entry point, which picks its work by a
 * method name and takes a JSON argument string. One long test runs every method on a single
 * WeexActivity. Each js call goes through WXSDKEngine and then idles the main looper, so posted
 * work is done before any assertion. Results are read wherever each method leaves them:
 * EventStore's pending events, the callback lists, started intents, the shown TipsDialog, and the
 * cache directory and notification manager for update checks. A server is started once for the
 * class, and its latest build is raised midway through.
 */
package com.caldevan.yuexiuhui.uniplugin;

import static com.caldevan.yuexiuhui.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldevan.uniplugin.push.PushPluginService;
import com.caldevan.usagestats.store.EventEmittableBean;
import com.caldevan.usagestats.store.EventStore;
import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.StandIn;
import com.caldevan.yuexiuhui.activity.LoginActivity;
import com.caldevan.yuexiuhui.activity.WebActivity;
import com.caldevan.yuexiuhui.activity.WeexActivity;
import com.caldevan.yuexiuhui.dialog.TipsDialog;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UniPluginTest {
    private static StandInServer server;
    /**
     * Every js call that passes no callback of its own answers into this list, so its final
     * contents also show which calls did not call back.
     */
    private final List<Object> answers = new ArrayList<>();
    private final List<Object> notificationsOpened = new ArrayList<>();
    private WeexActivity page;
    private WXSDKInstance instance;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    /**
     * Both callback methods append, so a callback kept alive for several pushes records each of
     * them in the order they arrived.
     */
    private static JSCallback into(List<Object> list) {
        return new JSCallback() {
            public void invoke(Object data) {
                list.add(data);
            }

            public void invokeAndKeepAlive(Object data) {
                list.add(data);
            }
        };
    }

    private void js(String method, String args) throws Exception {
        js(method, args, into(answers));
    }

    private void js(String method, String args, JSCallback callback) throws Exception {
        // The idle runs whatever the module posted to the main thread, such as starting an
        // activity or showing a dialog, before the caller asserts.
        WXSDKEngine.callModuleMethod(instance, "UniPlugin", "syncInvokeAndCallback", method, args, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes the intent it returns, so the order of opened() calls must follow the
     * order of the openPage and call requests.
     */
    private Intent opened() {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void eachMethodDoesItsWorkAndAnswersThroughTheCallback() throws Exception {
        page = Robolectric.buildActivity(WeexActivity.class).setup().get();
        instance = new WXSDKInstance(page);

        js("reportEvent", "{\"pageName\":\"home\",\"eventName\":\"click_banner\",\"properties\":\"{\\\"id\\\":\\\"7\\\"}\"}");
        EventStore store = new EventStore(RuntimeEnvironment.getApplication());
        // Polling is used because the event may reach the store after js returns.
        waitFor(() -> find(store, "click_banner") != null);
        assertEquals("7", ((Map<?, ?>) find(store, "click_banner").get("parm")).get("id"));

        // Registering with empty arguments keeps the answers callback, and later pushes arrive
        // through it.
        js("onPushMessage", "");
        js("onNotificationOpened", "", into(notificationsOpened));
        PushPluginService.get().onPushMessage("{\"title\":\"积分到账\"}");
        PushPluginService.get().onPushMessage("{\"title\":\"活动\"}");
        PushPluginService.get().onNotificationOpened("{\"url\":\"/pages/news\"}");
        // answers must hold exactly the two pushes, so neither reportEvent nor the registration
        // may have called its callback.
        assertEquals(List.of("{\"title\":\"积分到账\"}", "{\"title\":\"活动\"}"), answers);
        // Opened notifications reach only their own callback, and pushes reach only theirs.
        assertEquals(List.of("{\"url\":\"/pages/news\"}"), notificationsOpened);

        // pageName selects the target: "webview" opens WebActivity with a "url" extra, "invite"
        // and "openDoor" pass extraUrl and extraTitle, and "login" opens LoginActivity.
        js("openPage", "{\"pageName\":\"webview\",\"title\":\"活动\",\"url\":\"http://members.example/a\"}");
        Intent web = opened();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://members.example/a", web.getStringExtra("url"));
        js("openPage", "{\"pageName\":\"invite\",\"title\":\"邀请\",\"url\":\"http://members.example/i.js\"}");
        assertEquals("http://members.example/i.js", opened().getStringExtra("extraUrl"));
        js("openPage", "{\"pageName\":\"openDoor\",\"title\":\"一键开门\",\"url\":\"http://members.example/d.js\"}");
        assertEquals("一键开门", opened().getStringExtra("extraTitle"));
        js("openPage", "{\"pageName\":\"login\"}");
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());

        // The phone's dialer.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // With a ResolveInfo registered for this exact dial intent, the package manager reports a
        // handler for it; the call method then has to start ACTION_DIAL with the tel: data.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:4008308888")), dialer);
        js("call", "{\"phoneNum\":\"4008308888\"}");
        Intent dial = opened();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008308888", dial.getDataString());

        js("showDialog", "{\"content\":\"今日已签到\"}");
        // StandIn.dialog looks up the TipsDialog shown on the page, so the content string can be
        // read from its tv_tips view.
        TipsDialog tips = StandIn.dialog(page, TipsDialog.class);
        assertEquals("今日已签到", tips.getView().<TextView>findViewById(R.id.tv_tips).getText().toString());

        // The server's build equals the installed one: nothing is downloaded.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        js("checkUpdate", "");
        RxJavaPlugins.reset();
        // Any thread named VersionChecker is joined, so the apk is checked for only after that
        // thread's work has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("VersionChecker")) thread.join();
        }
        File apk = new File(page.getCacheDir(), "update.apk");
        assertFalse(apk.exists());
        // A newer build on the update server is downloaded and announced.
        server.setLatestBuild(5);
        js("checkUpdate", "");
        NotificationManager notifications = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must appear; the file must then hold the server's body for
        // build 5.
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("update build 5", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    private static Map<String, Object> find(EventStore store, String subType) {
        for (EventEmittableBean bean : store.getPendingEvents()) {
            if (subType.equals(bean.getEventPayloadBean().getMap().get("sub_type"))) {
                return bean.getEventPayloadBean().getMap();
            }
        }
        return null;
    }
}
