/*
 * Classifies the current process by the name CommonUtils.getProcessName returns: daemon, resident
 * or background by a name suffix, and main when the name equals the package name. The daemon,
 * resident and main answers are worked out on the first call and kept in static Boolean fields for
 * the rest of the process. The background check reads the name afresh on each call.
 */
package app.process2;

import app.packages.CommonUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ProcessState {
  public static final ProcessState INSTANCE = null;
  public static Boolean residentCache;
  public static final String residentSuffix = ":resident";
  public static final String daemonSuffix = ":daemon";
  public static final String bgProcessSuffix = ":bgprocess";
  public static Boolean daemonCache;
  public static Boolean mainProcessCache;
  /**
   * Suffixes that mark a daemon process; isNotDaemonProcess loops over all of them.
   */
  public static final String[] suffixes;

  static {
    suffixes = new String[]{daemonSuffix};
  }

  // True unless the process name matches one of the daemon suffixes; the match is cached.
  public static final boolean isNotDaemonProcess() {
    Boolean cached = daemonCache;
    if (cached == null) {
      // The cache is set to false before the name is read, so a null or empty name is cached as
      // not daemon and the method returns true.
      daemonCache = false;
      String processName = CommonUtils.getProcessName();
      if (processName != null && processName.length() != 0) {
        for (String suffix : suffixes) {
          if (StringsKt.endsWith(processName, suffix, false)) {
            daemonCache = true;
            break;
          }
        }
      }

      cached = daemonCache;
      if (cached == null) {
        Intrinsics.throwNpe();
        throw null;
      }
    }

    return !cached.booleanValue();
  }

  public static final boolean isResidentProcess() {
    if (residentCache != null) {
      return residentCache.booleanValue();
    } else {
      residentCache = false;
      String processName = CommonUtils.getProcessName();

      // The match is case-sensitive: a name ending in :resident gives true, one ending in
      // :Resident does not.
      if (processName != null && processName.length() != 0
          && StringsKt.endsWith(processName, residentSuffix, false)) {
        residentCache = true;
      }
      Boolean cached = residentCache;
      if (cached == null) {
        Intrinsics.throwNpe();
        throw null;
      }
      return cached.booleanValue();
    }
  }

  public static final boolean isBgProcess() {
    String processName = CommonUtils.getProcessName();
    Boolean result;
    if (processName != null) {
      result = StringsKt.endsWith(processName, bgProcessSuffix, false);
    } else {
      result = null;
    }

    return result != null ? result.booleanValue() : false;
  }

  public static final boolean isMainProcess() {
    if (mainProcessCache != null) {
      return mainProcessCache.booleanValue();
    } else {
      // areEqual treats two null names as equal; example: package app with process app gives true,
      // process app:daemon gives false.
      mainProcessCache = Intrinsics.areEqual(CommonUtils.getPackageName(),
          CommonUtils.getProcessName());
      Boolean cached = mainProcessCache;
      if (cached == null) {
        Intrinsics.throwNpe();
        throw null;
      }
      return cached.booleanValue();
    }
  }
}
