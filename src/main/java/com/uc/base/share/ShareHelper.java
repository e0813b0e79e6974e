/*
 * Static helpers around system share targets. They check whether a package can take a share
 * intent, query and priority-sort share candidates synchronously or through task classes, and
 * shorten links using the singleton short-link configuration. A per-package share counter is kept
 * in a private SharedPreferences file. getShareCount adds a fixed bonus from PACKAGE_PRIORITIES to
 * that stored count, and incrementShareCount raises the stored part by one.
 */
package com.uc.base.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.base.share.bean.QueryShareItem;
import com.uc.base.share.bean.ShareType;

import app.share.ShareFilterTask;
import app.share.ShareQueryTask;
import app.share.SharePackageComparator;
import app.share.result.ShareConfigStore;
import app.share.shortlink.ShortLinkGenerator;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

  public interface QueryListener {
    void onAppsQueried(List<QueryShareItem> list);
  }

  /**
   * 是否支持指定 share type 下的 packageName
   *
   * @param context        context
   * @param shareType      {@link ShareType#Text}、{@link ShareType#Image}
   *                       {@link ShareType#Video}、{@link ShareType#All}
   * @param packageName    packageName
   */
  public static boolean isSupportPackageName(Context context, @ShareType String shareType, String packageName) {
    Intent sendIntent;
    // The email package is probed with a mailto SENDTO intent that has no package set, so the
    // check passes if any activity handles mailto, not only that package.
    if ("com.android.email".equals(packageName)) {
      sendIntent = new Intent(Intent.ACTION_SENDTO);
      sendIntent.setData(Uri.parse("mailto:"));
    } else {
      sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType(shareType);
      sendIntent.setPackage(packageName);
    }
    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
    // Returns false when nothing resolves; otherwise the answer is whether the resolved activity
    // is exported, that is, whether other apps may start it.
    return resolveInfo == null ? false : resolveInfo.activityInfo.exported;
  }

  /**
   * 异步获取所有支持的分享选项
   *
   * @param context   context
   * @param shareType {@link ShareType#Text}、{@link ShareType#Image}
   *                  {@link ShareType#Video}、{@link ShareType#All}
   * @param listener  QueryListener
   */
  public static void queryAllSupportAppsAsync(Context context, @ShareType String shareType, QueryListener listener) {
    ShareFilterTask task = new ShareFilterTask(listener);
    task.execute(context, shareType);
  }

  /**
   * 同步获取所有支持的分享选项
   *
   * @param context   context
   * @param shareType {@link ShareType#Text}、{@link ShareType#Image}
   *                  {@link ShareType#Video}、{@link ShareType#All}
   * @return list
   */

  public static List<QueryShareItem> queryAllSupportAppsSync(Context context, @ShareType String shareType) {
    List<QueryShareItem> shareItems = CommonUtils.querySendItems(context, shareType);
    List<QueryShareItem> result;
    if (shareItems == null) {
      result = null;
    } else {
      // The query result is copied before sorting, so the list from CommonUtils is not reordered.
      // A null query result is returned as null.
      result = new ArrayList<>();
      result.addAll(shareItems);
      // sort by priority
      Collections.sort(result, new SharePackageComparator(context));
    }
    return result;
  }

  /**
   * 对所有支持的分享选项排序
   *
   * @param context   context
   * @param shareItem 分享选项列表
   * @return list
   */
  public static List<QueryShareItem> sortByPriority(Context context, List<QueryShareItem> shareItem) {
    if (shareItem == null) {
      return null;
    }
    List<QueryShareItem> result;
    // Sorts a copy, so the caller's list keeps its order; a null input gives null.
    result = new ArrayList<>();
    result.addAll(shareItem);
    // sort by priority
    Collections.sort(result, new SharePackageComparator(context));
    return result;
  }

  /**
   * 同步获取分享选项
   *
   * @param context   context
   * @param shareType {@link ShareType#Text}、{@link ShareType#Image}
   */
  public static List<QueryShareItem> queryShareItemSync(Context context, @ShareType String shareType, String shareEntityId) {
    return CommonUtils.queryShareItems(context, shareType, shareEntityId);
  }

  /**
   * 异步获取分享选项
   *
   * @param context   context
   * @param shareType {@link ShareType#Text}、{@link ShareType#Image}
   */
  public static void queryShareItemAsync(Context context, @ShareType String shareType, String shareEntityId, QueryListener listener) {
    ShareQueryTask queryTask = new ShareQueryTask(listener);
    queryTask.execute(context, shareType, shareEntityId);
  }

  /**
   * 生成短链
   *
   * @param longLink    待生成短链的原始长链
   */
  public static String generateShortLink(String longLink, String shareEntity) {
    if (TextUtils.isEmpty(longLink)) {
      return null;
    }
    // An invalid short-link configuration throws instead of returning null, so callers must handle
    // IllegalArgumentException as well as a null result.
    ShareConfigStore configStore = ShareConfigStore.SingletonHolder.instance;
    ShortLinkGenerator mShortLinkGenerator = new ShortLinkGenerator(configStore);
    if (!mShortLinkGenerator.isValid()) {
      throw new IllegalArgumentException("Share SDK short link config incorrect!");
    }
    String result = null;
    try {
      // Any exception from shortenUrl is swallowed, and null is returned in the same way as for an
      // empty input link.
      result = mShortLinkGenerator.shortenUrl(longLink, shareEntity);
    } catch (Exception e) {
      // 生成失败时返回 null
    }
    return result;
  }

  /**
   * Fixed bonus added to the stored share count per package; packages not listed get no bonus.
   */
  public static final Map<String, Integer> PACKAGE_PRIORITIES = new HashMap<>();

  static {
    PACKAGE_PRIORITIES.put("com.whatsapp", 5);
    PACKAGE_PRIORITIES.put("com.bbm", 5);
    PACKAGE_PRIORITIES.put("com.viber.voip", 4);
    PACKAGE_PRIORITIES.put("com.facebook.katana", 3);
    PACKAGE_PRIORITIES.put("com.facebook.orca", 3);
    PACKAGE_PRIORITIES.put("com.vkontakte.android", 3);
    PACKAGE_PRIORITIES.put("ru.ok.android", 3);
    PACKAGE_PRIORITIES.put("com.google.android.gm", 2);
    PACKAGE_PRIORITIES.put("com.android.mms", 1);
  }

  public static int getShareCount(Context context, String xPackageName) {
    if (xPackageName == null) {
      return 0;
    }
    // The count is the stored number of shares plus the bonus. For example, a package listed with
    // 5 that has been shared 2 times gives 2 + 5 = 7, and an unlisted package never shared gives
    // 0.
    int totalCount = CommonUtils.getSharedPrefInt(context, "9D1DFDAE30C9B534FB0D781E0702837C", xPackageName, 0);
    if (PACKAGE_PRIORITIES.get(xPackageName) != null) {
      totalCount += PACKAGE_PRIORITIES.get(xPackageName);
    }
    return totalCount;
  }

  public static void incrementShareCount(Context context, String packageName) {
    if (packageName == null) {
      return;
    }
    // The current value is read through CommonUtils from the same preferences file name that is
    // written below, so the two stay in step.
    int count = CommonUtils.getSharedPrefInt(context, "9D1DFDAE30C9B534FB0D781E0702837C", packageName, 0);
    // With a null context the increment is skipped silently.
    if (context != null) {
      SharedPreferences pref = context.getSharedPreferences("9D1DFDAE30C9B534FB0D781E0702837C", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      count += 1;
      editor.putInt(packageName, count);
      // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
      // following getShareCount already sees the new value.
      editor.apply();
    }
  }
}
