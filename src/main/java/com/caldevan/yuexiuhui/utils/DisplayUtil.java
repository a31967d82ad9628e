package com.caldevan.yuexiuhui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.caldevan.yuexiuhui.MainApplication;

public class DisplayUtil {

	/**
	 * 把像素转成dip
	 * @param context	上下文
	 * @param pxValue	像素
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest, for example 151 px at density 2.0
		// gives 75.5 + 0.5, which is 76. This is correct only for non-negative values.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 把dip转成像素
	 * @param dpValue	dp像素
	 * @return
	 */
	public static int dip2px(float dpValue) {
		// Reads the density from the application's resources, so no context is needed. For
		// example, 10 dp at density 3.0 gives 30 px.
		final float scale = MainApplication.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把像素根据屏幕密度缩放成SP
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2sp(Context context, float pxValue) {  
		// scaledDensity includes the user's font size setting, so sp results change when that
		// setting changes.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
		return (int) (pxValue / fontScale + 0.5f);  
	}  

	/**
	 * 把sp根据屏幕密度缩放成像素
	 * @param context
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {  
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
		return (int) (spValue * fontScale + 0.5f);  
	}  

	//获取手机像素宽
	public static int getScreenWidth(Context activity) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// widthPixels follows the current screen orientation.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕宽度
	 * @param activity
	 * @return  屏幕宽度dp
	 */
	public static int getScreenWidthDP(Context activity) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// For example, 1080 px at density 3.0 gives 360 dp.
		return DisplayUtil.px2dip(activity, dm.widthPixels);
	}

	//获取手机像素高
	public static int getScreenHeight(Context activity) {  
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics dm = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(dm);  
		return dm.heightPixels;  
	}

	/**
	 * 设置透明导航栏
	 * @param activity Activity
	 */
	public static void setTranslaationNavgation(Activity activity) {
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	/**
	 * 给状态栏透明的界面使用该方法，把控件的paddingTop设为状态栏高度并加高控件
	 *
	 * @param context Activity
	 * @param view    下移的控件
	 */
	public static void setStatusBarPadding(Context context, View view) {
		int statusBarHeightDp = 0;
		// Below API 19 the height stays 0, so the top padding is set to 0 and the view is not made
		// taller.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusBarHeightDp = StatusBarUtil.getStatusBarHeight();
		}

		// The view must already have LayoutParams. Only a fixed height grows; wrap_content and
		// match_parent are left as they are, and the padding makes the room.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams.height > 0) {
			layoutParams.height += statusBarHeightDp;
		}

		int pddingBottom = view.getPaddingBottom();
		// Any existing top padding is replaced, not added to.
		view.setPadding(view.getPaddingLeft(), statusBarHeightDp, view.getPaddingRight(), pddingBottom);
	}

}
