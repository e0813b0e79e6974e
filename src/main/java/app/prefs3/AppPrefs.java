/*
 * Reads and writes long, int, boolean and string values in one preferences file, whose name sits
 * in the static fileName field and is shared by every call through the INSTANCE singleton. Each
 * instance method rejects null object arguments the way Kotlin callers expect before it touches
 * storage. Most paths open the file with SharedPreferencesUtils.getPreferences, while putInt and
 * putString hand the file name to SharedPreferencesUtils helpers instead. The two static Default
 * methods stand in for Kotlin default arguments on getInt and getBoolean.
 */
package app.prefs3;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs2.SharedPreferencesUtils;

import kotlin.jvm.internal.Intrinsics;

public final class AppPrefs {
  /**
   * Public and non-final, so code elsewhere can switch every later call to another file; the
   * static block sets it again after INSTANCE is built.
   */
  public static String fileName = "4A163586C9D27AA996975E7E3A6175FA";

  public static final AppPrefs INSTANCE;

  static {
    INSTANCE = new AppPrefs();

    fileName = "4A163586C9D27AA996975E7E3A6175FA";
  }

  public final void putLong(Context context, String key, long value) {
    // checkNotNullParameter throws for a null argument, so a null context or key stops the call
    // before any preference is read or written.
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }
    if (key == null) {
      Intrinsics.checkNotNullParameter(key, "key");
      throw null;
    }
    // The public field is read once into a local, so the check and the lookup see the same name
    // even if the field changes meanwhile; a null name throws.
    String name = fileName;
    if (name == null) {
      Intrinsics.checkNotNullParameter(name, "fileName");
      throw null;
    }

    SharedPreferences.Editor editor = SharedPreferencesUtils.getPreferences(name).edit();
    editor.putLong(key, value);
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // getLong right after sees the new value, but the write can be lost if the process dies first.
    editor.apply();
  }

  public final long getLong(Context context, String key, long defValue) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }
    if (key == null) {
      Intrinsics.checkNotNullParameter(key, "key");
      throw null;
    }
    String name = fileName;
    if (name == null) {
      Intrinsics.checkNotNullParameter(name, "fileName");
      throw null;
    }

    return SharedPreferencesUtils.getPreferences(name).getLong(
        key, defValue);
  }

  public final void putBoolean(
      Context context, String key, boolean value) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }
    if (key == null) {
      Intrinsics.checkNotNullParameter(key, "key");
      throw null;
    }
    String name = fileName;
    if (name == null) {
      Intrinsics.checkNotNullParameter(name, "fileName");
      throw null;
    }

    SharedPreferences.Editor editor = SharedPreferencesUtils.getPreferences(name).edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  public final void putInt(
      Context context, String key, int value) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }
    if (key == null) {
      Intrinsics.checkNotNullParameter(key, "key");
      throw null;
    }

    // Unlike putLong and putBoolean, this writes through SharedPreferencesUtils.putInt, which also
    // receives the context and the file name.
    SharedPreferencesUtils.putInt(context, fileName, key, value, false);
  }

  public final int getInt(Context context, String key, int defValue) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }
    if (key == null) {
      Intrinsics.checkNotNullParameter(key, "key");
      throw null;
    }
    String name = fileName;
    if (name == null) {
      Intrinsics.checkNotNullParameter(name, "fileName");
      throw null;
    }

    return SharedPreferencesUtils.getPreferences(name).getInt(
        key, defValue);
  }

  // getInt with Kotlin's default argument: defValue becomes 0 when mask has its 4 bit set.
  public static int getIntDefault(AppPrefs prefs, Context context, String key, int defValue, int mask) {
    // Example: mask 6 has the 4 bit, so a passed defValue of 7 becomes 0; mask 3 lacks it, so 7 is
    // kept.
    if ((mask & 4) != 0) {
      defValue = 0;
    }

    return prefs.getInt(context, key, defValue);
  }

  public final boolean getBoolean(Context context, String key, boolean defValue) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }
    if (key == null) {
      Intrinsics.checkNotNullParameter(key, "key");
      throw null;
    }
    String name = fileName;
    if (name == null) {
      Intrinsics.checkNotNullParameter(name, "fileName");
      throw null;
    }

    return SharedPreferencesUtils.getPreferences(name).getBoolean(
        key, defValue);
  }

  // getBoolean with Kotlin's default argument: defValue becomes false when mask has its 4 bit set.
  public static boolean getBooleanDefault(AppPrefs prefs, Context context, String key, boolean defValue, int mask) {
    // Same rule as getIntDefault: mask 4 turns a passed true into false, mask 2 keeps it.
    if ((mask & 4) != 0) {
      defValue = false;
    }

    return prefs.getBoolean(context, key, defValue);
  }

  public final void putString(
      Context context, String key, String value) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }
    if (key == null) {
      Intrinsics.checkNotNullParameter(key, "key");
      throw null;
    }
    // A null value is rejected here instead of being stored.
    if (value == null) {
      Intrinsics.checkNotNullParameter(value, "value");
      throw null;
    }

    SharedPreferencesUtils.putString(context, fileName, key, value, false);
  }
}
