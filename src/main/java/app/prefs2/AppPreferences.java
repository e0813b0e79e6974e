/*
 * Reads and writes settings in one SharedPreferences file, whose name is held in prefsName and
 * which is fetched through SharedPreferencesUtils.getPreferences on every call. The static methods
 * forward to the single PreferenceAccessor in Companion, which the static initializer creates. In
 * every accessor method a blank key, meaning empty or whitespace only, touches no storage. Getters
 * then return their default, or "" for getString, writers skip the write, and putBoolean returns
 * false. Writes are applied asynchronously unless a commit flag asks for a synchronous write.
 */
package app.prefs2;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.packages.CommonUtils;


import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class AppPreferences {
	/**
	 * The only PreferenceAccessor instance; the static block assigns it before any static method
	 * can run.
	 */
	public static final AppPreferences.PreferenceAccessor Companion;
	/**
	 * File name passed to getPreferences by every accessor method; because it is public and
	 * non-final, reassigning it sends later reads and writes to a different file.
	 */
	@NotNull
	public static String prefsName = "3ac29da04f9b0fbcb6021a1075992f8f";

	public static final String getString(@NotNull final String key){
		return Companion.getString(key);
	}
	public static final boolean getBoolean(@NotNull final String key,final boolean defaultValue){
		return Companion.getBoolean(key,defaultValue);
	}
	@NotNull
	public static final String getStringOrDefault(@NotNull final String key,@NotNull final String defaultValue){
		return Companion.getStringOrDefault(key,defaultValue);
	}
	public static final void setBoolean(@NotNull final String key,final boolean value){
		Companion.setBoolean(key,value);
	}
	public static final class PreferenceAccessor {
		public final void putString(@NotNull String key,@NotNull String value){
			putStringWithCommit(key,value,false);
		}
		@NotNull
		public final String getString(@NotNull String key){
			// isBlank is also true for whitespace, so a key of " " returns "" without opening the
			// file.
			if (StringsKt.isBlank(key)) {
				return "";
			} else {
				SharedPreferences lSharedPreferences = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				// A missing key also yields "", so callers cannot tell an absent entry from a
				// stored empty string.
				String strValue = lSharedPreferences.getString(key,"");
				return strValue;
			}
		}
		public final int getInt(@NotNull String key,int defaultValue){
			if (StringsKt.isBlank(key)) {
				return defaultValue;
			} else {
				SharedPreferences lSharedPreferences = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				return lSharedPreferences.getInt(key,defaultValue);
			}
		}
		@SuppressLint("ApplySharedPref")
		public final boolean putBoolean(@NotNull String key,boolean value,boolean immediate){
			if (StringsKt.isBlank(key)) {
				return false;
			} else {
				SharedPreferences pp = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				SharedPreferences.Editor editor = pp.edit();
				editor.putBoolean(key,value);
				// commit writes to disk before returning, while apply updates memory at once and
				// writes later.
				if(immediate){
					editor.commit();
				}else{
					editor.apply();
				}
				// Returns the value written, not the commit result; since a blank key also returns
				// false, writing false and being skipped look the same.
				return value;
			}
		}
		public final boolean getBoolean(@NotNull String key,boolean defaultValue){
			if (StringsKt.isBlank(key)) {
				return defaultValue;
			} else {
				SharedPreferences lSharedPreferences = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				return lSharedPreferences.getBoolean(key,defaultValue);
			}
		}
		public final long getLong(@NotNull String key,long defaultValue){
			if (StringsKt.isBlank(key)) {
				return defaultValue;
			} else {
				SharedPreferences lSharedPreferences = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				return lSharedPreferences.getLong(key,defaultValue);
			}
		}
		public final void putLong(@NotNull String key,long value){
			if (!StringsKt.isBlank(key)) {
				SharedPreferences pp = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				SharedPreferences.Editor editor = pp.edit();
				editor.putLong(key,value);
				editor.apply();
			}
		}
		public final void setBoolean(@NotNull String key,boolean value){
			if (!StringsKt.isBlank(key)) {
				SharedPreferences pp = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				SharedPreferences.Editor editor = pp.edit();
				editor.putBoolean(key,value);
				editor.apply();
			}
		}
		@NotNull
		public final String getStringOrDefault(@NotNull String key,@NotNull String defaultValue){
			if (StringsKt.isBlank(key)) {
				return defaultValue;
			} else {
				SharedPreferences lSharedPreferences = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				// Unlike getString, a missing key returns the caller's default rather than "".
				String strValue = lSharedPreferences.getString(key,defaultValue);
				return strValue;
			}
		}
		@SuppressLint("ApplySharedPref")
		public final void putStringWithCommit(@NotNull String key,@NotNull String value,boolean immediate){
			if(StringsKt.isBlank(key)){
				return;
			}else{
				SharedPreferences pp = SharedPreferencesUtils.getPreferences(AppPreferences.prefsName);
				SharedPreferences.Editor editor = pp.edit();
				editor.putString(key,value);
				if(immediate){
					editor.commit();
				}else{
					editor.apply();
				}
			}
		}
		/**
		 * Private, so Companion is the only instance.
		 */
		private PreferenceAccessor() {
			super();
		}
	}
	static {
		Companion = new AppPreferences.PreferenceAccessor();
		prefsName = "3ac29da04f9b0fbcb6021a1075992f8f";
	}
}
