/*
 * Unit checks of three app rules: RxCallback.getResult turning a response body into a ResultBean,
 * RegularUtil's phone check per area code, and CycleWheelPopupWindow holding a wheel choice until
 * its sure button confirms it. The wheel test runs the popup on a Robolectric activity with
 * NumGenerator's list, where position 0 shows +86 and position 3 gives +853. Each test builds its
 * own objects and nothing is shared between them.
 */
package com.caldevan.yuexiuhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.caldevan.yuexiuhui.bean.CycleWheelBean;
import com.caldevan.yuexiuhui.dialog.CycleWheelPopupWindow;
import com.caldevan.yuexiuhui.network.retrofit.ResultBean;
import com.caldevan.yuexiuhui.network.retrofit.RxCallback;
import com.caldevan.yuexiuhui.utils.NumGenerator;
import com.caldevan.yuexiuhui.utils.RegularUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void responseEnvelopeIsParsed() {
        // A code of 0 counts as success, and the data object is kept as its JSON text rather than
        // parsed.
        ResultBean ok = RxCallback.getResult("{\"code\":0,\"data\":{\"jwt\":\"j\"}}", false);
        assertTrue(ok.isSuccess());
        assertEquals("{\"jwt\":\"j\"}", ok.getData());
        // This envelope has success and explicit nulls only; the nulls come back as an empty
        // string for data and message and as 0 for the error code, never as null.
        ResultBean nullData = RxCallback.getResult("{\"success\":true,\"data\":null,\"errorCode\":null,\"errorMessage\":null}", false);
        assertTrue(nullData.isSuccess());
        assertEquals("", nullData.getData());
        assertEquals("", nullData.getErrorMessage());
        assertEquals(0, nullData.getErrorCode());
        // Here both code and success say failure, and errorCode and errorMessage are passed
        // through as given.
        ResultBean failed = RxCallback.getResult("{\"code\":1,\"success\":false,\"errorCode\":200013,\"errorMessage\":\"多个用户\"}", false);
        assertFalse(failed.isSuccess());
        assertEquals(200013, failed.getErrorCode());
        assertEquals("多个用户", failed.getErrorMessage());
        // Both null input and a cut-off body give a non-success ResultBean rather than an
        // exception.
        assertFalse(RxCallback.getResult(null, false).isSuccess());
        assertFalse(RxCallback.getResult("{\"code\":", false).isSuccess());
    }

    @Test
    public void phoneNumbersAreCheckedByAreaCode() {
        assertTrue(RegularUtil.isMobileSimple("13800000001", "86"));
        // The same check passes or fails depending on the area code passed with the number; these
        // two numbers are refused under 852 and 853.
        assertFalse(RegularUtil.isMobileSimple("41234567", "852"));
        assertFalse(RegularUtil.isMobileSimple("51234567", "853"));
        assertTrue(RegularUtil.isMobileSimple("0912345678", "886"));
        // A null number is refused rather than throwing.
        assertFalse(RegularUtil.isMobileSimple(null, "86"));
    }

    @Test
    public void wheelStagesAChoiceUntilItIsConfirmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CycleWheelPopupWindow pop = new CycleWheelPopupWindow(activity);
        List<CycleWheelBean> nums = new NumGenerator().getNums();
        pop.setListData(nums);
        // setListData preselects the first entry, so a bean is available before the popup is ever
        // shown.
        assertEquals("+86", pop.getCycleWheelBean().getShowText());

        TextView target = new TextView(activity);
        View anchor = activity.getWindow().getDecorView();
        List<Integer> confirmed = new ArrayList<>();
        pop.showCallBackPopWindow((bean, position) -> confirmed.add(position), anchor, new View(activity), target);
        // onItemSelected only stages position 2; cancel then drops it, so the position and the
        // bean stay on the first entry.
        pop.onItemSelected(2, nums.get(2), R.id.wheelview_leave_type);
        pop.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertEquals(0, pop.getPostion());
        assertEquals("86", pop.getCycleWheelBean().getLableId());

        pop.showCallBackPopWindow((bean, position) -> confirmed.add(position), anchor, new View(activity), target);
        pop.onItemSelected(3, nums.get(3), R.id.wheelview_leave_type);
        // Sure commits the staged position 3, writes its show text into the target view and calls
        // the callback once; the cancelled round added nothing to confirmed.
        pop.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals(3, pop.getPostion());
        assertEquals("+853", target.getText().toString());
        assertEquals(List.of(3), confirmed);

        List<Integer> provinces = new ArrayList<>();
        // The one-type wheel id is applied at once and reported to the one-select listener, with
        // no sure click needed.
        pop.setOneSelectListener(provinces::add);
        pop.onItemSelected(1, nums.get(1), R.id.wheelview_one_type);
        assertEquals(1, pop.getOnePosition());
        assertEquals(List.of(1), provinces);
    }
}
