/*
 * Drives Weex modules and components through WXSDKEngine against a WeexActivity that Robolectric
 * has built. Each test calls a module or creates a component by its registered name. It then
 * checks the Android effect on that page: the next started intent, the host TextView's text,
 * colour, size and gravity, the latest toast, or the values handed to a JSCallback. The names and
 * argument shapes used here must match the registrations.
 */
package com.caldevan.yuexiuhui.opendoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.caldevan.uniplugin.push.PushPluginService;
import com.caldevan.yuexiuhui.activity.WeexActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {
    private WeexActivity page;
    private WXSDKInstance instance;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so shadowOf(page) can
        // record any activity it starts.
        page = Robolectric.buildActivity(WeexActivity.class).setup().get();
        // Module calls run against this instance, which is bound to the page, so their intents and
        // toasts belong to that activity.
        instance = new WXSDKInstance(page);
    }

    @Test
    public void titleBarPushOpensThePageOfTheUrl() throws Exception {
        WXSDKEngine.callModuleMethod(instance, "WXTitleBar", "push", "{\"url\":\"http://members.example/door.js\"}", null);
        // getNextStartedActivity removes and returns the intent, or null if push started nothing;
        // a null here makes the next line throw NullPointerException.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WeexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://members.example/door.js", next.getStringExtra("extraUrl"));
    }

    @Test
    public void richTextTakesItsAttributes() throws Exception {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("infotext", "会员日");
        // The colour is given without '#', yet it must equal parseColor("#8C5A1E"), so the
        // component has to add the prefix itself.
        attrs.put("colortext", "8C5A1E");
        // The size is an integer; dividing the pixel size by scaledDensity must give 18, so the
        // component has to apply it as scaled pixels (at scaledDensity 2, 36px / 2 = 18).
        attrs.put("sizetext", 18);
        attrs.put("locationtext", "center");
        TextView view = (TextView) WXSDKEngine.createComponent(instance, "richtext", attrs).getHostView();
        assertEquals("会员日", view.getText().toString());
        assertEquals(Color.parseColor("#8C5A1E"), view.getCurrentTextColor());
        assertEquals(18f, view.getTextSize() / page.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(Gravity.CENTER, view.getGravity());
    }

    @Test
    public void toastAndLogShowTheirText() throws Exception {
        WXSDKEngine.callModuleMethod(instance, "toast", "toast", "已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        WXSDKEngine.callModuleMethod(instance, "tlog", "logD", "扫描", "{}");
        assertEquals("扫描---{}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushModuleHandsPushesToTheCallbackJsRegistered() throws Exception {
        List<Object> pushes = new ArrayList<>();
        // Both invoke methods record the data, so the test holds whichever one the module uses for
        // repeated pushes.
        WXSDKEngine.callModuleMethod(instance, "push", "onPushMessage", new JSCallback() {
            public void invoke(Object data) {
                pushes.add(data);
            }

            public void invokeAndKeepAlive(Object data) {
                pushes.add(data);
            }
        });
        // PushPluginService.get() is the service the module registered with; the message string
        // must reach the callback unchanged, with no parsing.
        PushPluginService.get().onPushMessage("{\"title\":\"积分到账\"}");
        assertEquals(Arrays.asList("{\"title\":\"积分到账\"}"), pushes);
    }
}
