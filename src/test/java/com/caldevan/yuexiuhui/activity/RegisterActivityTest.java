/*
 * Exercises RegisterActivity against the StandInServer. Opening the page loads the provinces and
 * then the cities, fill completes the form, and submit either reaches RegisterSuccessActivity or
 * opens one of the existing-member dialogs. The server starts once per class, while each test
 * swaps the io scheduler for a trampoline and resets RxJava afterwards. Validation order, the
 * area-code phone rule, a retried province request and the member-book link are each checked on
 * their own. Toast text is read back from ShadowToast's latest toast.
 */
package com.caldevan.yuexiuhui.activity;

import static com.caldevan.yuexiuhui.StandIn.dialog;
import static com.caldevan.yuexiuhui.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.StandIn;
import com.caldevan.yuexiuhui.dialog.RegisterInfoDialog;
import com.caldevan.yuexiuhui.dialog.TipsDialog;
import com.caldevan.yuexiuhui.utils.NumGenerator;
import com.caldevan.yuexiuhui.utils.SPUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    // Requests run at once, so each answer is in when the main looper next idles.
    @Before
    public void requestsAtOnce() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetSchedulers() {
        // Restores the default schedulers, so the trampoline does not carry over into other test
        // classes.
        RxJavaPlugins.reset();
    }

    private RegisterActivity open() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Provinces, then the first province's cities.
        waitFor(() -> activity.cityPop.getCycleWheelBean() != null);
        return activity;
    }

    /**
     * Clicks, then idles the main looper, so any work the click posted is done before the next
     * step, including the answer to a trampolined request.
     */
    private static void click(RegisterActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Phone with its SMS code, name, the first city, agreement ticked.
     */
    private static void fill(RegisterActivity activity, String phone, String name) throws Exception {
        activity.et_phone.setText(phone);
        // timer_bt asks the server for a code, and the assertion below checks that this leaves the
        // field empty.
        click(activity, R.id.timer_bt);
        // The code comes by SMS; the answer to the request does not fill it in.
        assertEquals("", activity.et_phone_code.getText().toString());
        // The code is taken from what the server recorded for this phone.
        activity.et_phone_code.setText(StandIn.server.sentCode(phone));
        // The button is disabled once a code has been sent.
        assertTrue(!activity.timer_bt.isEnabled());
        activity.et_name.setText(name);
        click(activity, R.id.tv_city);
        // Pressing sure without moving the wheel confirms the preselected first city.
        activity.cityPop.getContentView().findViewById(R.id.tv_sure).performClick();
        // Submit refuses without the agreement ticked, as the validation test shows.
        click(activity, R.id.tv_agreement);
    }

    @Test
    public void newMemberRegistersAndGoesToTheSuccessScreen() throws Exception {
        RegisterActivity activity = open();
        fill(activity, "13900000009", "赵六");
        // The first city of the first province is the one shown after sure.
        assertEquals("广州市", activity.tv_city.getText().toString());
        click(activity, R.id.tv_submit);
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterSuccessActivity.class.getName(), next.getComponent().getClassName());
        JSONObject member = new JSONObject(next.getStringExtra("extraRegister"));
        assertEquals("赵六", member.getString("name"));
        // The jwt in the member extra matches the one in the data extra.
        assertEquals(member.getString("jwt"), new JSONObject(next.getStringExtra("data")).getString("jwt"));
    }

    @Test
    public void submitChecksEachFieldInTurn() throws Exception {
        RegisterActivity activity = open();
        // With nothing filled in, the city is checked first; each later click fills one more
        // field, and the next message names the next missing one: name, then code, then agreement.
        click(activity, R.id.tv_submit);
        assertEquals("请选择入会城市", lastToast());
        click(activity, R.id.tv_city);
        activity.cityPop.getContentView().findViewById(R.id.tv_sure).performClick();
        click(activity, R.id.tv_submit);
        assertEquals("请输入真实姓名", lastToast());
        activity.et_name.setText("赵六");
        activity.et_phone.setText("13900000008");
        click(activity, R.id.tv_submit);
        assertEquals("请输入验证码", lastToast());
        activity.et_phone_code.setText("123456");
        click(activity, R.id.tv_submit);
        assertEquals("请阅读并同意悦秀会会员手册", lastToast());
        // Under +852 the Hong Kong rule refuses a mainland number.
        click(activity, R.id.tv_num);
        // Staging position 1 and confirming it switches numPop's area code before the code
        // request.
        activity.numPop.onItemSelected(1, new NumGenerator().getNums().get(1), R.id.wheelview_leave_type);
        activity.numPop.getContentView().findViewById(R.id.tv_sure).performClick();
        activity.et_phone.setText("13900000008");
        // The phone rule is applied when a code is asked for, so the number that passed earlier is
        // now refused.
        click(activity, R.id.timer_bt);
        assertEquals("请输入正确的手机号", lastToast());
    }

    @Test
    public void existingMembersGetTheirDialogs() throws Exception {
        // The phone holds two members: confirm one of them by name and card id.
        RegisterActivity activity = open();
        fill(activity, "13800000002", "李四四");
        click(activity, R.id.tv_submit);
        waitFor(() -> dialog(activity, RegisterInfoDialog.class) != null);
        RegisterInfoDialog info = dialog(activity, RegisterInfoDialog.class);
        // The tip masks the member's name and shows only the leading digits of the card id.
        assertTrue(info.getView().<TextView>findViewById(R.id.tv_member_tips).getText().toString().contains("李*，4401"));
        info.getView().<EditText>findViewById(R.id.et_name).setText("李四");
        info.getView().<EditText>findViewById(R.id.et_card_end).setText("440101198502023456");
        // Confirming with the full name and card id logs the member in and saves a jwt.
        info.getView().findViewById(R.id.tv_submit).performClick();
        waitFor(activity::isFinishing);
        // Only the prefix is checked, since the server issues the jwt.
        assertTrue(((String) SPUtil.get("jwt", "")).startsWith("jwt-"));

        // The same name on the phone: already a member, the dialog leads to login.
        RegisterActivity again = open();
        fill(again, "13800000001", "张三");
        click(again, R.id.tv_submit);
        waitFor(() -> dialog(again, TipsDialog.class) != null);
        TipsDialog tips = dialog(again, TipsDialog.class);
        assertEquals("当前手机号已是注册会员", tips.getView().<TextView>findViewById(R.id.tv_tips).getText().toString());
        // The tips dialog's submit button opens LoginActivity.
        tips.getView().findViewById(R.id.tv_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Any other error is shown with one button.
        RegisterActivity wrongCode = open();
        fill(wrongCode, "13900000007", "孙七");
        // The server never sent this code, so its error message comes back and is shown in a
        // TipsDialog.
        wrongCode.et_phone_code.setText("000000x");
        click(wrongCode, R.id.tv_submit);
        waitFor(() -> dialog(wrongCode, TipsDialog.class) != null);
        TipsDialog error = dialog(wrongCode, TipsDialog.class);
        assertEquals("验证码不正确", error.getView().<TextView>findViewById(R.id.tv_tips).getText().toString());
        // The cancel button is hidden, which leaves a single button.
        assertEquals(android.view.View.GONE, error.getView().findViewById(R.id.tv_cancel).getVisibility());
    }

    @Test
    public void provincesThatDidNotComeAreAskedForAgainFromTheCityField() throws Exception {
        // With the server down, the province request fails while the page opens; the server is
        // back up before the city field is tapped.
        StandIn.server.setDown(true);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.server.setDown(false);
        click(activity, R.id.tv_city);
        // Tapping the city field asked for the provinces again, so the city wheel now has a bean.
        assertNotNull(activity.cityPop.getCycleWheelBean());
    }

    @Test
    public void memberBookOpensTheWebPage() throws Exception {
        RegisterActivity activity = open();
        click(activity, R.id.tv_book);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The member book opens as a WebActivity, with its title in the title extra.
        assertEquals("关于悦秀会", web.getStringExtra("title"));
    }

    private static String lastToast() {
        // Reads the message text of the most recently shown toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
