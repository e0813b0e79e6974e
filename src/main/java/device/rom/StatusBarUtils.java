/*
 * Controls status bar icon colour and measures the system bars. setStatusBarDarkMode first applies
 * the platform light-status-bar flag on Android M and later, then tries the MIUI and Meizu window
 * extensions through reflection. A vendor path that fails once is switched off through its static
 * flag and skipped on later calls. The height helpers read framework dimension resources, and
 * hasNavigationBar compares the real display size with the usable one.
 */
package device.rom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

/**
 * 沉浸式状态栏
 */
public final class StatusBarUtils {
	public static final StatusBarUtils INSTANCE = new StatusBarUtils();

	/**
	 * 设置状态栏模式
	 *
	 * @param window 窗口
	 * @param dark   是否黑色相关
	 */
	public static final void setStatusBarDarkMode(Window window, boolean dark) {
		Intrinsics.checkParameterIsNotNull(window, "window");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = window.getDecorView();
			Intrinsics.checkExpressionValueIsNotNull(decorView, "decorView");
			int ui = decorView.getSystemUiVisibility();
			if (dark) {
				// Here dark means dark icons: the light-status-bar flag asks the system to draw
				// dark icons for a light bar, and every other bit in ui is kept.
				ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			} else {
				ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
			decorView.setSystemUiVisibility(ui);
		}
		// Both vendor paths run after the platform flag, so on a device that honours one of them
		// the vendor call is applied last. Once a path returns false, its flag stays false for the
		// rest of the process.
		if (miuiSupported) {
			miuiSupported = INSTANCE.setMiuiStatusBarDark(window, dark);
		}
		if (meizuSupported) {
			meizuSupported = INSTANCE.setMeizuStatusBarDark(window, dark);
		}
	}

	public static boolean miuiSupported = true;
	public static boolean meizuSupported = true;

	public final boolean setMeizuStatusBarDark(Window window, boolean dark) {
		boolean result = false;
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
				Intrinsics.checkExpressionValueIsNotNull(darkFlag, "darkFlag");
				darkFlag.setAccessible(true);
				Intrinsics.checkExpressionValueIsNotNull(meizuFlags, "meizuFlags");
				meizuFlags.setAccessible(true);
				// The bit comes from the class constant and is set or cleared in the window's own
				// meizuFlags; setAttributes then hands the changed params back to the window.
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				window.setAttributes(lp);
				// Reached only when every reflective step succeeded; any exception, such as a
				// missing field, skips it and leaves result false.
				result = true;
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	public final boolean setMiuiStatusBarDark(Window window, boolean dark) {
		boolean result = false;
		if (window != null) {
			Class<? extends Window> clazz = window.getClass();
			try {
				Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				int darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
				// setExtraFlags takes a value and a mask: passing the flag as both sets the bit,
				// and passing 0 with the flag as mask clears only that bit.
				if (dark) {
					extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
				} else {
					extraFlagField.invoke(window, 0, darkModeFlag);
				}
				result = true;
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	/**
	 * 获取状态栏的高度
	 *
	 * @param context 上下文
	 * @return 高度
	 */
	public static final int getStatusBarHeight(Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 for an unknown name, and getDimensionPixelSize then throws
		// Resources.NotFoundException.
		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * 获取底部导航栏的高度
	 *
	 * @param context 上下文
	 * @return 高度
	 */
	public static final int getNavigationBarHeight(Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * 是否有导航栏
	 *
	 * @param activity 当前 Activity
	 * @return boolean
	 */
	public static final boolean hasNavigationBar(Activity activity) {
		Intrinsics.checkParameterIsNotNull(activity, "activity");
		WindowManager windowManager = activity.getWindowManager();
		Intrinsics.checkExpressionValueIsNotNull(windowManager, "windowManager");
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		display.getRealMetrics(realDisplayMetrics);
		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;
		// getRealMetrics gives the full panel and getMetrics the area left to the app. For
		// example, real 1080x2340 against 1080x2214 differs by 126 px in height, which gives true.
		// Either axis counts, so a side bar in landscape also gives true.
		return realWidth - displayWidth > 0 || realHeight - displayHeight > 0;
	}
}
