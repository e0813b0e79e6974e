/*
 * Answers device-vendor questions from android.os.Build fields and system properties. The brand
 * and manufacturer checks run on every call. The MIUI check reads the properties once and then
 * serves its answer from two static fields.
 */
package device.rom;

import android.os.Build;
import android.text.TextUtils;


import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 手机Rom的判断
 */
public final class RomUtils {
	public static final String BRAND_XIAOMI = "Xiaomi";

	/**
	 * 厂商是小米
	 *
	 * @return boolean
	 */
	public static final boolean isXiaomiBrand() {
		// Case-sensitive, so a BRAND of "xiaomi" in lower case gives false, unlike the
		// case-insensitive Huawei and Samsung checks.
		return Intrinsics.areEqual(BRAND_XIAOMI, Build.BRAND);
	}

	/**
	 * 制造商是小米
	 *
	 * @return boolean
	 */
	public static final boolean isXiaomiManufacturer() {
		return Intrinsics.areEqual(Build.MANUFACTURER, BRAND_XIAOMI);
	}

	public static boolean miuiResult = false;
	public static boolean miuiChecked = false;

	/**
	 * 是否基于小米的Miui系统
	 *
	 * @return boolean
	 */
	public static final boolean isMiui() {
		// miuiChecked is set only after miuiResult is stored, so later calls skip the property
		// reads.
		if (miuiChecked) {
			return miuiResult;
		}
		String propMiuiVersionCode = app.util.CommonUtils.getSystemProperty("ro.miui.ui.version.code");
		String propMiuiVersionName = app.util.CommonUtils.getSystemProperty("ro.miui.ui.version.name");
		String propMiuiSystemStorage = app.util.CommonUtils.getSystemProperty("ro.miui.internal.storage");
		// Any one of the three properties being non-empty marks the ROM as MIUI; all three empty
		// gives false.
		miuiResult = !TextUtils.isEmpty(propMiuiVersionCode)
				|| !TextUtils.isEmpty(propMiuiVersionName) || !TextUtils.isEmpty(propMiuiSystemStorage);
		miuiChecked = true;
		return miuiResult;
	}

	/**
	 * 制造商是否华为
	 *
	 * @return boolean
	 */
	public static final boolean isHuawei() {
		return StringsKt.equals(Build.MANUFACTURER, "huawei", true);
	}

	/**
	 * 是否三星
	 *
	 * @return boolean
	 */
	public static final boolean isSamsung() {
		return StringsKt.equals(Build.MANUFACTURER, "samsung", true);
	}
}
