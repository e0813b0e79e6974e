/*
 * Hands out SimpleDateFormat objects for a pattern, always with Locale.CHINA. When TaskExecutor
 * reports caching on, each pattern string maps to one shared instance in formatCache that every
 * caller gets back; otherwise each call builds a new one.
 */
package device.rom;

import common.thread.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * 系统时间格式化
 */
public final class DateFormats {
	public static final DateFormats Companion = null;
	public static final HashMap<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();

	public static final SimpleDateFormat getDateFormat(String format) {
		Intrinsics.checkParameterIsNotNull(format, "format");
		if (!TaskExecutor.isCacheEnabled()) {
			return new SimpleDateFormat(format, Locale.CHINA);
		} else {
			SimpleDateFormat dateFormat = formatCache.get(format);
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(format, Locale.CHINA);
				formatCache.put(format, dateFormat);
			}
			return dateFormat;
		}
	}
}
