/*
 * Looks up SharedPreferences files by name, using the context returned by CommonUtils.get(). It
 * also writes single string or int values to a named file, committing synchronously or applying
 * later according to the immediate flag.
 */
package app.prefs2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.packages.CommonUtils;


import org.jetbrains.annotations.NotNull;

public final class SharedPreferencesUtils {
	@NotNull
	public static final SharedPreferences getPreferences(@NotNull final String fileName){
		// This getPrefs comes from app.util.CommonUtils, while the context comes from the imported
		// app.packages.CommonUtils, a different class with the same simple name.
		SharedPreferences lSharedPreferences = app.util.CommonUtils.getPrefs(CommonUtils.get(),fileName);
		return lSharedPreferences;
	}
	@SuppressLint("ApplySharedPref")
	public static final void putString(@NotNull Context context,@NotNull String fileName,@NotNull String key,@NotNull String value,boolean immediate){
		SharedPreferences pp = getPreferences(fileName);
		SharedPreferences.Editor editor = pp.edit();
		editor.putString(key,value);
		if(immediate){
			editor.commit();
		}else{
			editor.apply();
		}
	}
	@SuppressLint("ApplySharedPref")
	public static final void putInt(@NotNull Context context,@NotNull String fileName,@NotNull String key,int value,boolean immediate){
		SharedPreferences pp = getPreferences(fileName);
		SharedPreferences.Editor editor = pp.edit();
		editor.putInt(key,value);
		if(immediate){
			editor.commit();
		}else{
			editor.apply();
		}
	}
}
