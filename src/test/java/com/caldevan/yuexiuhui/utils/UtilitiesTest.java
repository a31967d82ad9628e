/*
 * Checks small app helpers under Robolectric. These are display and price conversions under a
 * fixed screen qualifier, the cycle wheel and its popup, per-tag fast-click timing, guarded
 * activity starts and network type names. A pressed-state image view, image loading with a
 * placeholder and the loading dialog are covered too. Each test builds its own activity or views,
 * and where a helper posts work the main looper is idled before the assertions.
 */
package com.caldevan.yuexiuhui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.dialog.CycleWheelPopupWindow;
import com.caldevan.yuexiuhui.dialog.LoadingDialog;
import com.caldevan.yuexiuhui.widght.ColorFilterImageView;
import com.caldevan.yuexiuhui.widght.CycleWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void displayAndPriceConversions() {
        Context context = RuntimeEnvironment.getApplication();
        // 10 dp × density 2 = 20 px; dip2px takes no context, so it must read the density by
        // itself.
        assertEquals(20, DisplayUtil.dip2px(10));
        // 151 / 2 = 75.5 must give 76, so px2dip rounds rather than truncates.
        assertEquals(76, DisplayUtil.px2dip(context, 151));
        assertEquals(720, DisplayUtil.getScreenWidth(context));
        assertEquals(360, DisplayUtil.getScreenWidthDP(context));
        // The price is an integer number of hundredths: 1999 becomes "19.99".
        assertEquals("19.99", PriceUtil.formatPrice(1999));
        // Under a translucent status bar a wrap_content bar keeps its height and is padded down.
        View bar = new View(context);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The bar's height stays WRAP_CONTENT, so the helper only adds top padding and leaves the
        // height alone.
        DisplayUtil.setStatusBarPadding(context, bar);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.getLayoutParams().height);
        assertTrue(bar.getPaddingTop() > 0);
    }

    @Test
    public void wheelMadeInCodeSelectsAndReportsItsStopAndItsPopupConfirmsNothingWhenEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CycleWheelView wheel = new CycleWheelView(activity);
        List<Integer> states = new ArrayList<>();
        wheel.setOnCycleWheelScrollListerer((view, state) -> states.add(state));
        // The wheel gets a height of 0; selection must still work without any visible rows.
        activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        wheel.setLabels(new NumGenerator().getNums());
        // Labels are set before the selection; the idle that follows runs whatever setSelection
        // posted.
        wheel.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, wheel.getSelection());
        // Stopped with the first row aligned: nothing to snap, and the listener hears of it.
        shadowOf(wheel).getOnScrollListener().onScrollStateChanged(wheel, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList(AbsListView.OnScrollListener.SCROLL_STATE_IDLE), states);

        CycleWheelPopupWindow popup = new CycleWheelPopupWindow(activity);
        // With an empty list, tapping tv_sure must close the popup and leave the city text as an
        // empty string.
        popup.setListData(new ArrayList<>());
        TextView city = new TextView(activity);
        popup.showPopWindow(wheel, new View(activity), city);
        shadowOf(Looper.getMainLooper()).idle();
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("", city.getText().toString());
    }

    @Test
    public void fastClicksAreToldApartPerTag() {
        // The first call for a tag returns false and records the time; a second call within 800 ms
        // returns true; another tag keeps its own time.
        assertFalse(LastClickTimeUtil.isFastClick(800, "submit"));
        assertTrue(LastClickTimeUtil.isFastClick(800, "submit"));
        assertFalse(LastClickTimeUtil.isFastClick(800, "code"));
    }

    @Test
    public void activitiesThatNothingHandlesAreNotStarted() {
        Context app = RuntimeEnvironment.getApplication();
        // No activity handles the settings intent here, so the helper returns false instead of
        // throwing; a null intent also returns false.
        assertFalse(ActivityUtil.startActivitySafely(app, new Intent(android.provider.Settings.ACTION_SETTINGS)));
        assertFalse(ActivityUtil.startActivitySafely(app, null));
    }

    @Test
    public void networkState() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An LTE mobile network maps to "4G", a Wi-Fi network to "WIFI", and no active network to
        // not connected with an empty type string.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isConnected(app));
        assertEquals("4G", NetworkUtil.getNetworkType(app));
        assertFalse(NetworkUtil.isWIFI(app));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NetworkUtil.getNetworkType(app));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isConnected(app));
        assertEquals("", NetworkUtil.getNetworkType(app));
    }

    @Test
    public void viewsAndLoading() {
        Activity activity = Robolectric.buildActivity(com.caldevan.yuexiuhui.activity.WebActivity.class).setup().get();
        ColorFilterImageView image = new ColorFilterImageView(activity);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN sets a colour filter and ACTION_UP clears it to null, giving the pressed
        // look only while touched.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotNull(image.getColorFilter());
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(image.getColorFilter());

        ImageView avatar = new ImageView(activity);
        // This URL does not load; after the idle the view must still hold a drawable, which comes
        // from the ic_back placeholder.
        WKImageLoader.load(avatar, "http://127.0.0.1:9/none.png", R.drawable.ic_back);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(avatar.getDrawable());

        LoadingDialog loading = new LoadingDialog(activity, "正在获取城市列表");
        loading.show();
        assertEquals("正在获取城市列表", ((TextView) loading.findViewById(R.id.mLoadingTextView)).getText().toString());
        // A second show() on a dialog that is already showing must leave it dismissed.
        loading.show();
        assertFalse(loading.isShowing());
    }
}
