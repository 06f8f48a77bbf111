/*
 * Caches display width, height, pixel format and density in static fields, and derives UI sizes
 * from them. initScreenData must run before dip2px and px2dip, because both read density directly.
 * The sizing helpers fall back to an 800 px height while screenH is unset.
 */
package com.solvavan.iwallpaper.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
	private final static String TAG="screen";
	
	public static int screenW, screenH, pixelformat;
	public static float density;
	public static void initScreenData(Context context) {

		// Only the first call reads metrics; any later call keeps the cached values.
		if (screenW <= 0) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			screenW = displayMetrics.widthPixels;
			screenH = displayMetrics.heightPixels;
			pixelformat = display.getPixelFormat();
			density = displayMetrics.density;
			Log.d(TAG, "screen[w, h,pixelformat] = " + screenW +", " + screenH+ ", " + pixelformat);
		}
	}

	/**
	 * The +0.5 rounds to nearest for positive values; 3 dp at density 1.5 gives 4.5 + 0.5, which
	 * is 5.
	 */
	public static int dip2px(float dpValue) {
	    return (int) (dpValue * density + 0.5f);
	}  
	  
	public static int px2dip(Context context, float pxValue) {  
	    return (int) (pxValue / density + 0.5f);  
	}
	
	/**
	 * The divisor grows with height; 1280 px gives 1280/15 = 85, and the 800 fallback gives 66.
	 */
	public static int adjustTitleHeight() {
		int h = screenH > 0 ? screenH : 800;
		if (h <= 960) {
			return h / 12;
		} else if (h <= 1280) {
			return h / 15;
		} else if (h <= 1600) {
			return h / 17;
		} else {
			return h / 22;
		}
	}
	
	/**
	 * Returns 12 for heights up to 960 px, including the 800 fallback, and 16 above that.
	 */
	public static int adjustFontSize() {
		int h = screenH > 0 ? screenH : 800;
		if (h <= 960) {
			return 12;
		} else {
			return 16;
		}
	}
}
