/*
 * Keeps a registry of resource bundles unpacked on disk: an index file "bundleinfos.json" under
 * the root path, one directory per module holding a "manifest.json", and in-memory maps keyed by
 * module name and by domain. A separate debug set is built by scanning the debug data path rather
 * than reading an index. Installing a bundle unzips it into "<module>_new", swaps it into
 * "<module>", rebuilds its info from the manifest, checks each resource's md5, records it in both
 * maps and saves the index. Slow work is posted to a worker thread and list callbacks are posted
 * back to the main looper. setDataPath and setDebugDataPath need to run before any load, because
 * the path fields stay null until then.
 */
package app.jallania;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.packages.CommonUtils;
import core.util.HandlerWorkerThread;
import com.uc.sdk.jallania.bundle.BundleInfo;
import com.uc.sdk.jallania.bundle.BundleManifest;
import com.uc.sdk.jallania.bundle.BundleMeta;
import com.uc.sdk.jallania.bundle.FileInfo;
import com.uc.sdk.ulog.LogInternal;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JallaNiaManager {
  public static final String  TAG = "l";

  /**
   * Main-looper handler used only to deliver list callbacks in postBundleInfoListReturn.
   */
  public final Handler  mainHandler;
  /**
   * Worker thread whose handler runs the list, unpack, save and delete tasks posted by this class.
   */
  public final HandlerWorkerThread workHandler;

  /**
   * Module name to bundle info, mirroring the index file; it also holds bundles that failed the
   * md5 check, marked valid = false.
   */
  public final Map<String, BundleInfo> bundleInfos;
  public final Map<String, BundleInfo> debugBundleInfos;
  /**
   * Domain to bundles serving it; only bundles with valid set are added, and each list is a
   * synchronized list so callers can copy it while others change it.
   */
  public final Map<String, List<BundleInfo>> domainBundleInfos;
  public final Map<String, List<BundleInfo>> debugDomainBundleInfos;
  public String mRootPath;
  public String debugDataPath;

  /**
   * Volatile so a load on the worker thread is seen by callers on other threads checking
   * ensureLoaded.
   */
  public volatile boolean  loaded = false;
  public volatile boolean  debugLoaded = false;

  /**
   * One shared instance so saveBundleInfosAsync can remove a pending copy before posting it again.
   */
  public final Runnable  saveTask = new ReloadTask(this);

  public JallaNiaManager() {
    LogInternal.d(TAG, "==JallaNiaManager, initializing...", null);
    mainHandler = new Handler(Looper.getMainLooper());
    workHandler = new HandlerWorkerThread(TAG);
    bundleInfos = new ConcurrentHashMap<>();
    debugBundleInfos = new ConcurrentHashMap<>();
    domainBundleInfos = new ConcurrentHashMap<>();
    debugDomainBundleInfos = new ConcurrentHashMap<>();
  }

  /**
   * Loads the index on first use, then returns a snapshot, so later changes to the map don't show
   * in the list.
   */
  public List<BundleInfo> getBundleInfos() {
    LogInternal.d(TAG, "==getBundleInfoListSync", null);
    ensureLoaded();
    return new ArrayList<>(bundleInfos.values());
  }

  public void getBundleInfoListAsync(BundleInfoListCallback getter) {
    LogInternal.d(TAG, "==getBundleInfoListAsync, getter: " + getter, null);
    workHandler.mHandler.post(new GetBundlesTask(this, getter));
  }

  public List<BundleInfo> getDebugBundleInfos() {
    LogInternal.d(TAG, "==getDebugBundleInfoListSync", null);
    if (!debugLoaded) {
      loadDebugBundleInfosSync();
    }
    return new ArrayList<>(debugBundleInfos.values());
  }

  public void unpackBundleAsync(BundleMeta bundle, String zipPath) {
    LogInternal.d(TAG, "==unpackBundleAsync, bundle: " + bundle, null);
    workHandler.mHandler.post(new SaveBundleTask(this, bundle, zipPath));
  }

  /**
   * Returns true once the file's bytes are read, even if parsing then fails or yields no entries;
   * loaded is set in the same cases, so a failed parse is not retried by ensureLoaded.
   */
  public final synchronized boolean loadBundleInfosSync() {
    boolean result = false;
    File file = new File(mRootPath, "bundleinfos.json");
    LogInternal.d(TAG, "==loadBundleInfosSync, file: " + file.getAbsolutePath(), null);
    if (file.exists() && file.isFile() && file.canRead()) {
      byte[] bytes = app.util.CommonUtils.readFileBytes(file);
      if (bytes != null) {
        result = true;
        String json = new String(bytes);
        Map<String, BundleInfo> tmpResult = null;
        try {
          // OrderedField keeps the JSON field order while the map is built by BundleMapLoader.
          tmpResult = JSON.parseObject(json, new BundleMapLoader(this), Feature.OrderedField);
        } catch (Throwable e) {
          CommonUtils.logErrorWithStack(TAG, "json parse error!", e);
        }
        if (tmpResult != null && tmpResult.size() > 0) {
          // Entries in the older data format are rebuilt from their manifests, so the map written
          // back may differ from the file.
          Map<String, BundleInfo> idealResult = refreshBundleInfos(tmpResult);
          bundleInfos.clear();
          domainBundleInfos.clear();
          bundleInfos.putAll(idealResult);
          for (BundleInfo bundleInfo : bundleInfos.values()) {
            // Every load lowers each bundle's rank by one, so a bundle stored with rank 3 reads
            // back as 2 and, once saved, as 1 on the next start.
            --bundleInfo.rank;
            addToDomainMap(domainBundleInfos, bundleInfo);
          }
          // Writes back the rebuilt entries and lowered ranks.
          saveBundleInfosAsync();
        }
        loaded = true;
        LogInternal.d(TAG, "done loading bundles, count: " + bundleInfos.size(), null);
      }
    }
    if (!result) {
      LogInternal.d(TAG, "load failed! file not exist / not readable", null);
    }
    return result;
  }

  /**
   * Clears only the module map before rescanning; each bundle found is marked valid with rank 0
   * without any md5 check.
   */
  public final synchronized boolean loadDebugBundleInfosSync() {
    boolean succ = false;
    File infoDir = new File(debugDataPath);
    LogInternal.d(TAG, "==loadDebugBundleInfosSync, dir: " + debugDataPath, null);
    debugBundleInfos.clear();
    if (infoDir.exists() && infoDir.isDirectory() && infoDir.canRead()) {
      File[] subFiles = infoDir.listFiles(new DirectoryFilter(this));
      // Each subdirectory passed by DirectoryFilter is treated as one bundle, and a directory
      // whose manifest can't be read is logged and skipped.
      for (File subFile : subFiles) {
        BundleInfo bundleInfo = buildBundleInfo(subFile.getAbsolutePath());
        if (bundleInfo != null) {
          LogInternal.d(TAG, "found bundle: " + bundleInfo, null);
          bundleInfo.rank = 0;
          bundleInfo.valid = true;
          debugBundleInfos.put(bundleInfo.module, bundleInfo);
          addToDomainMap(debugDomainBundleInfos, bundleInfo);
        } else {
          LogInternal.d(TAG, "error when building bundle info,  bundle dir: " + subFile.getAbsolutePath(), null);
        }
      }
      LogInternal.d(TAG, "done loading debug bundles, count: " + debugBundleInfos.size(), null);
      succ = true;
      debugLoaded = true;
    }
    if (!succ) {
      LogInternal.d(TAG, "load failed! dir not exist / not readable", null);
    }
    return succ;
  }

  /**
   * Returns null when manifest.json is missing or unreadable, fails to parse, or has no res list;
   * the result always has dataVer 1 and path set to bundleDirPath.
   */
  public final BundleInfo buildBundleInfo(String bundleDirPath) {
    BundleInfo result = null;
    LogInternal.d(TAG, "==buildBundleInfo, bundleDirPath: " + bundleDirPath, null);
    File manifestFile = new File(bundleDirPath, "manifest.json");
    byte[] infoBytes = app.util.CommonUtils.readFileBytes(manifestFile);
    if (infoBytes != null) {
      String infoJson = new String(infoBytes);
      BundleManifest bundleManifest = null;
      try {
        bundleManifest = JSON.parseObject(infoJson, BundleManifest.class);
      } catch (Throwable e) {
        CommonUtils.logErrorWithStack(TAG, "json parse error!", e);
      }
      if (bundleManifest != null && bundleManifest.res != null) {
        result = new BundleInfo();
        result.dataVer = 1;
        result.module = bundleManifest.module;
        result.version = bundleManifest.version;
        result.path = bundleDirPath;
        // The manifest's modification time in milliseconds, stored as a string.
        result.lastModified = String.valueOf(manifestFile.lastModified());
        // The domain set starts with the manifest's declared domains and then gains the host of
        // every resource whose matchType isn't 2.
        Set<String> domains = bundleManifest.domains != null ? new HashSet<String>(bundleManifest.domains) : new HashSet<String>();
        List<FileInfo> files = bundleManifest.res;
        Map<String, FileInfo> resMap = new HashMap<>(files.size());
        for (FileInfo file : files) {
          file.mimeType = file.mimeType;
          file.encoding = file.encoding;
          file.headers = file.headers;

          String host = Uri.parse(file.url).getHost();
          if (file.matchType != 2 && host != null) {
            domains.add(host);
          }

          String resKey;
          // Flag 4 marks a bundle with at least one URL that has no scheme, such as "/js/a.js".
          if (TextUtils.isEmpty(CommonUtils.getScheme(file.url))) {
            result.resFlag = result.resFlag | 4;
          }
          // Flags build up across resources: a manifest with one matchType 1 entry and one
          // matchType 2 entry, both with schemes, ends with resFlag 3.
          switch (file.matchType) {
            case 1:
              result.resFlag = result.resFlag | 1;
              // matchType 1 keys the resource by its URL passed through stripQueryAndFragment, so
              // later lookups can ignore the query and fragment.
              resKey = CommonUtils.stripQueryAndFragment(file.url);
              break;
            // matchType 2 sets flag 2 and then falls through to the default, keying the resource
            // by its full URL.
            case 2:
              result.resFlag = result.resFlag | 2;
            default:
              resKey = file.url;
              break;
          }
          // Resources with the same key overwrite one another, so the last one in the manifest
          // wins.
          resMap.put(resKey, file);
        }
        result.domains = domains;
        result.resMap = resMap;
      }
    }

    return result;
  }

  /**
   * Removing the pending saveTask first leaves at most one copy queued, so several quick changes
   * lead to one run.
   */
  public void saveBundleInfosAsync() {
    LogInternal.d(TAG, "==saveBundleInfos, post to work thread...", null);
    workHandler.mHandler.removeCallbacks(saveTask);
    workHandler.mHandler.post(saveTask);
  }

  /**
   * Runs on the calling thread; unpackBundleAsync posts it to the worker thread. It returns false
   * for a missing zip, an unsafe module name, an unzip failure or an unreadable manifest, and
   * otherwise returns the result of saving the index.
   */
  public boolean unpackBundleSync(BundleMeta bundle, String zipPath) {
    LogInternal.d(TAG, "==unpackBundleSync, bundle: " + bundle + " filePath: " + zipPath, null);
    ensureLoaded();
    boolean valid = false;
    String module = bundle.module;
    File file = new File(zipPath);
    if (!file.exists()) {
      LogInternal.d(TAG, "zip file not exist!, filePath: " + zipPath, null);
      return false;
    }

    // Unzipping into "<module>_new" first leaves the old "<module>" directory in place until
    // extraction has produced the directory.
    File unzipDir = new File(mRootPath, module + "_new");
    File savedDir = new File(mRootPath, module);
    // Both paths need to resolve inside the root directory; a module such as "../x" resolves
    // outside it and is refused before anything is written.
    if (!isInRootDir(unzipDir) || !isInRootDir(savedDir)) {
      LogInternal.d(TAG, "invalid module name: " + module, null);
      return false;
    }
    boolean unzipSuccess = false;
    try {
      app.util.CommonUtils.unzipFile(file.getAbsolutePath(), unzipDir.getAbsolutePath());
      unzipSuccess = unzipDir.exists();
      if (!unzipSuccess) {
        LogInternal.d(TAG, "unzip file failed!, filePath: " + zipPath, null);
        return false;
      }
      // The old bundle directory is deleted before the rename, and the zip is deleted only after
      // it, so a throw before then keeps the zip.
      app.util.CommonUtils.deleteRecursively(savedDir);
      unzipDir.renameTo(savedDir);
      file.delete();
      LogInternal.d(TAG, "delete zip file: " + zipPath, null);
    } catch (Throwable e) {
      CommonUtils.logDebugWithStack(TAG, "error when unzipping!, filePath: " + zipPath, e);
      return false;
    }
    BundleInfo bundleInfo = buildBundleInfo(savedDir.getAbsolutePath());
    if (bundleInfo == null) {
      LogInternal.d(TAG, "error when building bundle info,  bundle dir: " + savedDir.getAbsolutePath(), null);
      return false;
    }
    // Download metadata comes from the caller's meta, while domains and resources come from the
    // new manifest.
    bundleInfo.downloadUrl = bundle.downloadUrl;
    bundleInfo.md5 = bundle.md5;
    bundleInfo.cacheType = bundle.cacheType;
    bundleInfo.rank = bundle.rank;
    valid = checkBundleMd5(bundleInfo);
    bundleInfo.valid = valid;
    // recorded whether valid or not
    BundleInfo oldBundleInfo = bundleInfos.put(bundleInfo.module, bundleInfo);
    if (oldBundleInfo != null) {
      // The replaced entry's domains may differ from the new one's, so it is taken off every
      // domain list before the new one is added.
      removeFromDomainMap(domainBundleInfos, oldBundleInfo);
    }
    addToDomainMap(domainBundleInfos, bundleInfo);
    return saveBundleInfosSync();
  }

  /**
   * Shares the instance lock with the load methods, so a save can't run in the middle of a load.
   */
  public final synchronized boolean saveBundleInfosSync() {
    boolean succ = false;
    try {
      String json = JSON.toJSONString(bundleInfos);
      byte[] jsonBytes = json.getBytes();
      int len = jsonBytes != null? jsonBytes.length : 0;
      boolean success = false;
      try {
        // The whole module map is written each time, from offset 0 for the full byte length; an
        // IOException leaves success false.
        success = app.util.CommonUtils.saveFileSafely(mRootPath, "bundleinfos.json", null, jsonBytes, 0, len, false);
      } catch (IOException e) {/*ignored*/}
      LogInternal.d(TAG, "==saveBundleInfosSync, success: " + success + " json: " + json, null);
      succ =  success;
    } catch (Throwable e) {
      CommonUtils.logErrorWithStack(TAG, "error while saving bundle infos", e);
    }
    return succ;
  }


  /**
   * Entries already at dataVer 1 are kept as they are; any other entry is rebuilt from the
   * manifest at its stored path with its download fields, rank and valid flag carried over, and
   * dropped when the rebuild returns null.
   */
  public final Map<String, BundleInfo> refreshBundleInfos(Map<String, BundleInfo> oldMap) {
    Map<String, BundleInfo> newMap = new HashMap<>();
    for (BundleInfo bundle : oldMap.values()) {
      if (bundle.dataVer == 1) {
        newMap.put(bundle.module, bundle);
      } else {// older data format: rebuild from the bundle's manifest
        BundleInfo nb = buildBundleInfo(bundle.path);
        if (nb != null) {
          nb.downloadUrl = bundle.downloadUrl;
          nb.md5 = bundle.md5;
          nb.cacheType = bundle.cacheType;
          nb.rank = bundle.rank;
          nb.valid = bundle.valid;
          // Keyed by the module name read from the manifest, which may differ from the key the
          // entry had in the file.
          newMap.put(nb.module, nb);
        }
      }
    }
    return newMap;
  }

  /**
   * Loads at most once per successful file read; when the file is missing, each call tries again.
   */
  public final void ensureLoaded() {
    if (!loaded) {
      loadBundleInfosSync();
    }
  }

  /**
   * Compares canonical paths so that ".." parts and symbolic links are resolved; the separator is
   * added so a sibling such as "/r/jallania2" does not match the root "/r/jallania".
   */
  private boolean isInRootDir(File target) {
    try {
      String base = new File(mRootPath != null ? mRootPath : "").getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.getCanonicalPath().startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Returns false when resMap is null and true when it is empty or every entry with a name
   * matches; the loop stops at the first mismatch.
   */
  private boolean checkBundleMd5(BundleInfo bundle) {
    LogInternal.d(TAG, "==checkBundleMd5, module: " + bundle.module + " md5: " + bundle.md5, null);
    boolean allMatch = false;
    Map<String, FileInfo> resMap = bundle.resMap;
    if (resMap != null) {
      String root = bundle.path;
      allMatch = true;
      for (FileInfo file : resMap.values()) {
        if (file == null) {
          continue;
        }
        // the file name is the expected md5 of its content
        String md5Expected = file.name;
        if (TextUtils.isEmpty(md5Expected)) {
          continue;
        }
        boolean md5Matched = false;
        File target = new File(root, md5Expected);
        // A resource whose named file is missing or is not a regular file counts as a mismatch.
        if (target.exists() && target.isFile() && !CommonUtils.isEmpty(md5Expected)) {
          String md5Actual = "";
          try {
            // The expected name is trimmed and lowercased before the comparison, while the
            // computed digest is compared as returned.
            md5Actual = app.util.CommonUtils.md5WithTimeout(target, 5000L);
            if (!CommonUtils.isEmpty(md5Actual)) {
              md5Matched = md5Expected.trim().toLowerCase(Locale.ENGLISH).equals(md5Actual);
            }
          } catch (IOException ignored) {
            // md5Actual is still the empty string when the call throws, and the expected name is
            // not empty here, so the file counts as unmatched.
            md5Matched = md5Expected.trim().toLowerCase(Locale.ENGLISH).equals(md5Actual);
          }
        }
        if (!md5Matched) {
          LogInternal.d(TAG, "match failed @file: " + target.getAbsolutePath(), null);
          allMatch = false;
          break;
        }
      }
      if (allMatch) {
        LogInternal.d(TAG, "matched!", null);
      }
    }
    return allMatch;
  }

  /**
   * An unknown domain yields an empty list, never null, and the copy keeps callers from changing
   * the shared list.
   */
  public List<BundleInfo> getDomainBundleInfos(String domain) {
    LogInternal.d(TAG, "==getBundleInfoListSync, domain: " + domain, null);
    ensureLoaded();
    List<BundleInfo> result = domainBundleInfos.get(domain);
    return result != null ? new ArrayList<>(result) : new ArrayList<BundleInfo>();
  }

  public List<BundleInfo> getDebugDomainBundleInfos(String domain) {
    LogInternal.d(TAG, "==getDebugBundleInfoListSync, domain: " + domain, null);
    if (!debugLoaded) {
      loadDebugBundleInfosSync();
    }
    List<BundleInfo> result = debugDomainBundleInfos.get(domain);
    return result != null ? new ArrayList<>(result) : new ArrayList<BundleInfo>();
  }

  /**
   * A bundle listing two domains is added to both lists, and invalid bundles or a null domain set
   * add nothing.
   */
  public final void addToDomainMap(Map<String, List<BundleInfo>> map, BundleInfo bundle) {
    if (bundle.valid) {
      Set<String> domains = bundle.domains;
      if (domains != null) {
        for (String domain : domains) {
          List<BundleInfo> bundlesForDomain = map.get(domain);
          if (bundlesForDomain == null) {
            bundlesForDomain = Collections.synchronizedList(new ArrayList<BundleInfo>());
            map.put(domain, bundlesForDomain);
          }
          bundlesForDomain.add(bundle);
        }
      }
    }
  }

  /**
   * Removes the bundle from each of its domains' lists whatever its valid flag, leaving lists that
   * become empty in the map.
   */
  private void removeFromDomainMap(Map<String, List<BundleInfo>> map, BundleInfo bundle) {
    Set<String> domains = bundle.domains;
    if (domains != null) {
      for (String domain : domains) {
        List<BundleInfo> bundlesForDomain = domain != null ? map.get(domain) : null;
        if (bundlesForDomain != null) {
          bundlesForDomain.remove(bundle);
        }
      }
    }
  }

  public String toZipName(String bundleName) {
    return bundleName + ".zip";
  }

  public String getRootPath() {
    return mRootPath;
  }

  /**
   * An empty or null path is ignored; otherwise "/data/x" becomes "/data/x/jallania/", and the
   * directory is created if missing.
   */
  public void setDataPath(String root) {
    LogInternal.d(TAG, "==setDataPath, dataPath: " + root, null);
    if (!TextUtils.isEmpty(root)) {
      if (!root.endsWith(File.separator)) {
        root += File.separator;
      }
      mRootPath = root + "jallania" + File.separator;
      File rootDir = new File(mRootPath);
      if (!rootDir.exists()) {
        rootDir.mkdirs();
      }
    }
  }

  public void setDebugDataPath(String dataPath) {
    LogInternal.d(TAG, "==setDebugDataPath, debugDataPath: " + dataPath, null);
    if (!TextUtils.isEmpty(dataPath)) {
      if (!dataPath.endsWith(File.separator)) {
        dataPath += File.separator;
      }
      debugDataPath = dataPath + "jallania" + File.separator;
      File rootDir = new File(debugDataPath);
      if (!rootDir.exists()) {
        rootDir.mkdirs();
      }
    }
  }

  /**
   * Map entries go at once, but each directory is deleted later on the worker thread, and the
   * index save is posted once after the loop.
   */
  public void removeBundles(List<BundleInfo> bundleInfos) {
    LogInternal.d(TAG, "==removeBundles", null);
    for (BundleInfo bundleInfo : bundleInfos) {
      String module = bundleInfo.module;
      LogInternal.d(TAG, "==removeBundle, module: " + module, null);
      // Looked up by module so the stored entry, with its path and domains, is the one removed,
      // not the caller's copy.
      BundleInfo oldBundleInfo = this.bundleInfos.get(module);

      if (oldBundleInfo != null) {
        String directory = oldBundleInfo.path;
        LogInternal.d(TAG, "==deleteFilesAsync, dir: " + directory, null);
        workHandler.mHandler.post(new DeleteDirTask(this, directory));
        this.bundleInfos.remove(module);
        Map<String, List<BundleInfo>> domainMap = this.domainBundleInfos;
        // Only valid bundles were added to the domain map, so only they need removing from it.
        if (oldBundleInfo.valid) {
          Set<String> domains = oldBundleInfo.domains;
          if (domains != null) {
            for (String domain : domains) {
              List<BundleInfo> domainBundles = domainMap.get(domain);
              if (domainBundles != null) {
                domainBundles.remove(oldBundleInfo);
              }
            }
          }
        }
      }
    }
    saveBundleInfosAsync();
  }

  /**
   * Posts the result to the main looper, so the callback runs there whatever thread calls this.
   */
  public final void postBundleInfoListReturn(BundleInfoListCallback getter, List<BundleInfo> infoList) {
    LogInternal.d(TAG, "==onBundleInfoListReturn, getter: " + getter + " list: " + infoList, null);
    mainHandler.post(new CallbackTask(this, getter, infoList));
  }

  interface BundleInfoListCallback {
    void onBundleInfoListReceived(List<BundleInfo> infoList);
  }
}
