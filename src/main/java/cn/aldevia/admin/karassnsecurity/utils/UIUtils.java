/*
 * Static helpers that resolve everything through the application context from MyApp.getInstance():
 * screen and system-bar measurements, dp/sp/px conversion, toasts, resource lookups, simple state
 * drawables and the app's own package version. The only shared state is the screenSize cache that
 * getScreenSize fills. getNavigationBarHeight combines two measurements: the reflective
 * real-display height from getRealScreenHeight and the usable height from getScreenHeight. Methods
 * that take a Context parameter use that context instead of the application one.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Method;

import cn.aldevia.admin.karassnsecurity.MyApp;

/**
 * 获取上下文及相关资源
 * 
 */
public class UIUtils {
	/**
	 * Filled on the first getScreenSize call and never reset, so later rotations are not
	 * reflected. Callers share the same array instance.
	 */
	private static int[] screenSize;

	/**
	 * Return the context of Application object. Can get the resources by return_value.getResources()
	 * @return the context of Application object.
	 */
	private static Context getAppContext() {
		// Every helper here without a Context parameter depends on this call.
		return MyApp.getInstance();
	}


	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getScreenWidth() {
		// Display.getSize only exists from API 13 (HONEYCOMB_MR2), so older devices fall back to
		// Display.getWidth.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			Display defaultDisplay = ((WindowManager) getAppContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();
			return defaultDisplay.getWidth();
		}else {
			Point point = new Point();
			WindowManager windowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getSize(point);
			return point.x;
		}
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getScreenHeight() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			Display defaultDisplay = ((WindowManager) getAppContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();
			return defaultDisplay.getHeight();
		}else {
			Point point = new Point();
			WindowManager windowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getSize(point);
			return point.y;
		}
	}

    /**
     * Unlike getScreenWidth and getScreenHeight, this reads the application's DisplayMetrics once
     * and then returns the cached pair {width, height}.
     */
    public static int[] getScreenSize(){
        if(screenSize != null)
            return screenSize;
        DisplayMetrics metrics = getAppContext().getResources().getDisplayMetrics();
        screenSize = new int[]{metrics.widthPixels, metrics.heightPixels};
        return screenSize;
    }

	/**
	 * dp转换成px
	 * 
	 * 注意：使用需要屏幕适配
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(float dpValue) {
		float scale = getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转换成dp
	 * 
	 * 注意：使用需要屏幕适配
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(float pxValue) {
		float scale = getAppContext().getResources().getDisplayMetrics().density;
		// For example, 100px at density 3.0 gives 33.33 + 0.5, which truncates to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机分辨率将以px为单位的尺寸转成sp
	 *
	 * @param pxValue 像素
	 * @return sp
	 */
	public static int px2sp(float pxValue) {
		// scaledDensity includes the user's system font-size setting, so the result changes when
		// that setting changes.
		final float fontScale = getAppContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 *
	 * @param spValue sp
	 * @return 像素
	 */
	public static int sp2px(float spValue) {
		final float fontScale = getAppContext().getResources().getDisplayMetrics().scaledDensity;
		// For example, 14sp with scaledDensity 2.0 gives 28.5, which truncates to 28.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 根据字符串和Toast显示时间显示一个Toast
	 * 
	 * @param msg
	 * @param duration
	 */
	public static void showToast(String msg, int duration) {
		// Any duration other than LENGTH_LONG, including custom values, is shown as LENGTH_SHORT.
		if (duration == Toast.LENGTH_LONG) {
			Toast.makeText(getAppContext(), msg, duration).show();

		} else {
			Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Display toast message with Toast.LENGTH_SHORT by default
     * @param resId Resource ID of string
     */
	public static void showToast(int resId) {
		showToast(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * Display toast message using Toast.LENGTH_SHORT by default
	 * @param msg Content of toast message
     */
	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Display toast message with custom duration
	 * @param resId Resource ID of string
	 * @param duration Duration of toast message
     */
	public static void showToast(int resId, int duration) {
		// The string is resolved through getString at display time, using the application's
		// resources.
		if (duration == Toast.LENGTH_LONG) {
			Toast.makeText(getAppContext(), getString(resId), duration).show();
		} else {
			Toast.makeText(getAppContext(), getString(resId), Toast.LENGTH_SHORT).show();
		}
	}

	public static Resources getResources(){
        return getAppContext().getResources();
	}

	public static String[] getStringArray(int resId){
		return getResources().getStringArray(resId);
	}

	public static int[] getIntArray(int resId){
		return getResources().getIntArray(resId);
	}

	public static String getString(int resId){
		return getResources().getString(resId);
	}

	public static int getColor(int resId){
		// Colors and drawables are resolved from the application's Resources, without any activity
		// theme.
		return getResources().getColor(resId);
	}

	public static Drawable getDrawable(int resId){
		return getResources().getDrawable(resId);
	}


	/**
	 * The old cache is destroyed first so the snapshot is rebuilt from current content. The bitmap
	 * is copied before the cache is disabled, because disabling it releases the cached bitmap.
	 */
	public static ImageView createImageFromView(View view){
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView imageView = new ImageView(UIUtils.getAppContext());
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	@SuppressLint("NewApi")
	public static void hideNavigationBar(Activity activity){
		// Without an immersive flag, the system clears these flags on the next user touch, so the
		// bars reappear.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//for new api versions.
			View decorView = activity.getWindow().getDecorView();
			int visibility = View.SYSTEM_UI_FLAG_FULLSCREEN // hides the status bar
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hides the navigation bar
					;

			decorView.setSystemUiVisibility(visibility);
		}
	}


	/**
	 * Calls Display.getRealMetrics through reflection. If the lookup or invoke fails, the trace is
	 * printed and 0 is returned.
	 */
	public static int getRealScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();

		int mRealSizeHeight = 0;

		try {
			//真实高度，包括虚拟按钮的高度
			Class c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			// Real metrics include the area taken by on-screen navigation buttons.
			mRealSizeHeight = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mRealSizeHeight;
	}

	public static int getNavigationBarHeight(){
		int realScreenHeight = getRealScreenHeight(getAppContext());
		int screenHeight = getScreenHeight();
		// For example, a real height of 1920 and a usable height of 1794 give 126. If
		// getRealScreenHeight returns 0, the result is the negative usable height.
		return realScreenHeight - screenHeight;
	}

	public static GradientDrawable createRoundedDrawable(int color){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(color);
		// The 5dp radius goes through dp2px, so corners scale with density.
		int radius = dp2px(5f);
		gradientDrawable.setCornerRadius(radius);
		int width = 1;
		int strokeColor = 0;
		// A stroke color of 0 is fully transparent in ARGB, so the 1px stroke is invisible.
		gradientDrawable.setStroke(width, strokeColor);
		return gradientDrawable;
	}


	public static StateListDrawable createStateDrawable(Drawable nomalDrawable, Drawable pressDrawable){
		StateListDrawable stateListDrawable = new StateListDrawable();
		int[] pressedState = {android.R.attr.state_pressed};
		int[] nomalState = {};
		// StateListDrawable uses the first state set that matches, and an empty set matches
		// everything. The pressed state must therefore be added before the normal one.
		stateListDrawable.addState(pressedState, pressDrawable);
		stateListDrawable.addState(nomalState, nomalDrawable);
		return stateListDrawable;
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = -1;
		try {
			// Reads the platform's internal status_bar_height dimension id through reflection. If
			// any step throws, -1 is returned.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			// The field value is a resource id, which getDimensionPixelSize then converts to
			// pixels.
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}


	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// This fallback is returned only if getPackageInfo throws NameNotFoundException.
		String versionName = "1.0.0";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// This fallback is returned only when the package lookup throws NameNotFoundException.
		int versionCode = 1;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}


}
