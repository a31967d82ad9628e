/*
 * Drives phone login end to end against the StandInServer. The JS-side request to AliLoginService
 * opens LoginActivity, a code is requested, read back from the server and typed in, and then
 * submitted. Three phones lead to three outcomes: a single member finishes with a loginSuccess
 * answer to JS, a phone with two members shows MemberInfoDialog, and an unknown phone hands over
 * to RegisterActivity. The server starts once per class, while each test gets a fresh instance, so
 * jsAnswers starts empty.
 */
package com.caldevan.yuexiuhui.activity;

import static com.caldevan.yuexiuhui.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.StandIn;
import com.caldevan.yuexiuhui.dialog.MemberInfoDialog;
import com.caldevan.yuexiuhui.uniplugin.alilogin.AliLoginService;
import com.caldevan.yuexiuhui.utils.SPUtil;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Holds each string the JS callback receives, in order; invokeAndKeepAlive adds to it in the
     * same way.
     */
    private final List<String> jsAnswers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    /**
     * The JS side asks for the login page: one-click sign-in is unavailable, so the phone login opens.
     */
    private LoginActivity loginFromJs(String phone) throws Exception {
        // Under Robolectric, starting the login page only records an intent, so the next started
        // activity is built by hand from that intent.
        AliLoginService.get().startLoginPage(RuntimeEnvironment.getApplication(), new JSCallback() {
            public void invoke(Object data) {
                jsAnswers.add((String) data);
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
        activity.<EditText>findViewById(R.id.et_phone).setText(phone);
        activity.findViewById(R.id.timer_bt).performClick();
        // The code reaches the server and not the response, so the test waits until the server has
        // recorded one for this phone before typing it.
        waitFor(() -> StandIn.server.sentCode(phone) != null);
        activity.<EditText>findViewById(R.id.et_phone_code).setText(StandIn.server.sentCode(phone));
        activity.findViewById(R.id.tv_submit).performClick();
        return activity;
    }

    @Test
    public void memberLogsInByPhoneAndTheJsSideGetsTheLogin() throws Exception {
        LoginActivity activity = loginFromJs("13800000001");
        // The JS answer is read only after the login flow has closed the page.
        waitFor(activity::isFinishing);
        JSONObject answer = new JSONObject(jsAnswers.get(0));
        assertEquals("loginSuccess", answer.getString("state"));
        assertEquals("m-1001", answer.getJSONObject("params").getString("memberGuid"));
        // The jwt handed to JS is the same one saved in SPUtil under the key jwt.
        assertEquals(answer.getJSONObject("params").getString("jwt"), SPUtil.get("jwt", ""));
    }

    @Test
    public void phoneWithTwoMembersConfirmsOneInTheDialog() throws Exception {
        LoginActivity activity = loginFromJs("13800000002");
        // The dialog fragment is added only after the server answers, so the test waits for it
        // instead of looking it up at once.
        waitFor(() -> StandIn.dialog(activity, MemberInfoDialog.class) != null);
        MemberInfoDialog dialog = StandIn.dialog(activity, MemberInfoDialog.class);
        dialog.getView().<EditText>findViewById(R.id.et_name).setText("王五");
        dialog.getView().<EditText>findViewById(R.id.et_card_end).setText("440101198803035678");
        dialog.getView().findViewById(R.id.tv_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("m-1003", new JSONObject(jsAnswers.get(0)).getJSONObject("params").getString("memberGuid"));
    }

    @Test
    public void unknownPhoneGoesOnToRegisterWithoutAnotherCode() throws Exception {
        LoginActivity activity = loginFromJs("13900000005");
        waitFor(activity::isFinishing);
        // The register intent carries the phone under extraPhone, so RegisterActivity opens with
        // it.
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals("13900000005", register.getStringExtra("extraPhone"));
        RegisterActivity registerActivity = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A code was already checked on the login page, so the register page hides its code row.
        assertEquals(android.view.View.GONE, registerActivity.ll_code.getVisibility());
        // Moving on to register sends nothing to JS.
        assertTrue(jsAnswers.isEmpty());
    }
}
