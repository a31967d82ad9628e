/*
 * Checks four pages that need no server: RegisterSuccessActivity's countdown and its card links,
 * WebActivity showing a URL under a title, and WeexActivity's URL label and edit-URL dialog. The
 * RegisterSuccess tests first register a JS callback through AliLoginService, so the login answer
 * the page sends ends up in jsAnswers. The countdown test swaps RxJava's computation scheduler for
 * a TestScheduler, so time moves only when tick advances it.
 */
package com.caldevan.yuexiuhui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.StandIn;
import com.caldevan.yuexiuhui.dialog.EidtUrlDialog;
import com.caldevan.yuexiuhui.uniplugin.alilogin.AliLoginService;
import com.caldevan.yuexiuhui.utils.SPUtil;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private final List<String> jsAnswers = new ArrayList<>();

    private void listenToLogin() {
        AliLoginService.get().startLoginPage(RuntimeEnvironment.getApplication(), new JSCallback() {
            public void invoke(Object data) {
                jsAnswers.add((String) data);
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
    }

    /**
     * Builds the page with an extraRegister member and a data login object; the jwt in data is the
     * one that ends up saved and reported.
     */
    private static RegisterSuccessActivity success() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterSuccessActivity.class)
                .putExtra("extraRegister", "{\"name\":\"赵六\",\"memberGuid\":\"m-9\"}")
                .putExtra("data", "{\"jwt\":\"jwt-9\",\"memberGuid\":\"m-9\"}");
        return Robolectric.buildActivity(RegisterSuccessActivity.class, intent).setup().get();
    }

    @Test
    public void registerSuccessCountsDownThenReportsTheLogin() throws Exception {
        listenToLogin();
        TestScheduler clock = new TestScheduler();
        // The handler must be set before the activity is built, so the interval the page starts is
        // scheduled on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RegisterSuccessActivity activity = success();
        // After the first one-second tick the label reads 3, and three more ticks end the
        // countdown.
        tick(clock);
        assertEquals("3后返回", activity.<TextView>findViewById(R.id.timer_bt).getText().toString());
        // Pressing back during the countdown does not close the page.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        tick(clock);
        tick(clock);
        assertFalse(activity.isFinishing());
        tick(clock);
        // The plugins are reset before the asserts, so a failing assert cannot leave the test
        // clock installed.
        RxJavaPlugins.reset();
        // The fourth tick ends the countdown: the page finishes, JS receives loginSuccess, and the
        // jwt from the data extra is saved.
        assertTrue(activity.isFinishing());
        JSONObject answer = new JSONObject(jsAnswers.get(0));
        assertEquals("loginSuccess", answer.getString("state"));
        assertEquals("jwt-9", SPUtil.get("jwt", ""));
    }

    /**
     * Advances the test clock by one second, then runs what that posted to the main looper, where
     * the label is updated.
     */
    private static void tick(TestScheduler clock) {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerSuccessCardsOpenTheirPagesThroughTheLogin() throws Exception {
        listenToLogin();
        RegisterSuccessActivity activity = success();
        // A card click finishes the page at once and reports the login with a data string that
        // names the page to open.
        activity.findViewById(R.id.card_more).performClick();
        assertTrue(activity.isFinishing());
        // The data field is itself JSON text, so it is parsed a second time to read navigator.
        JSONObject data = new JSONObject(new JSONObject(jsAnswers.get(0)).getString("data"));
        assertEquals("/pages/tabBar/integral-exchange", data.getString("navigator"));
    }

    @Test
    public void webPageLoadsItsUrlUnderItsTitle() {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // start only fires an intent; the activity is built from it so that the URL and title
        // extras reach onCreate.
        WebActivity.start(from, "http://members.example/aboutUs/aboutUs", "关于悦秀会");
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("关于悦秀会", activity.<TextView>findViewById(R.id.tv_title).getText().toString());
        assertEquals("http://members.example/aboutUs/aboutUs",
                shadowOf(activity.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void weexPageShowsItsUrlAndItsEditButtonOpensTheEditedUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexActivity.class)
                .putExtra("extraUrl", "http://members.example/door.js")
                .putExtra("extraTitle", "一键开门");
        ActivityController<WeexActivity> controller = Robolectric.buildActivity(WeexActivity.class, intent).setup();
        WeexActivity activity = controller.get();
        FrameLayout page = activity.findViewById(R.id.weex_container);
        // The container's first child is a TextView showing the page URL.
        assertEquals("http://members.example/door.js", ((TextView) page.getChildAt(0)).getText().toString());

        // The right menu opens EidtUrlDialog, and idling lets the dialog attach before the
        // activity is recreated.
        activity.findViewById(R.id.iv_right_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turned while the dialog is open: the rebuilt dialog keeps its URL and title.
        activity = controller.recreate().get();
        // After recreate, the dialog is looked up on the new activity rather than the old one.
        EidtUrlDialog dialog = StandIn.dialog(activity, EidtUrlDialog.class);
        EditText url = dialog.getView().findViewById(R.id.et_name);
        assertEquals("http://members.example/door.js", url.getText().toString());
        url.setText("http://members.example/door2.js");
        dialog.getView().findViewById(R.id.tv_submit).performClick();
        // Butter Knife's click debounce is released on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Submit saves the edited URL under openDoor and starts a new WeexActivity with that URL
        // and the old title.
        assertEquals("http://members.example/door2.js", SPUtil.get("openDoor", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://members.example/door2.js", next.getStringExtra("extraUrl"));
        assertEquals("一键开门", next.getStringExtra("extraTitle"));
    }
}
