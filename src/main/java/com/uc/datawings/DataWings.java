package com.uc.datawings;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.uc.datawings.upload.UploadService;

import app.packages.CommonUtils;
import app.wings.ConfigLoadTask;
import app.wings.LatchCountDownTask;
import app.wings.MatchReportTask;
import app.wings.WildcardMatchConfig;
import app.wings.WingsServiceConnection;
import app.wings.loader.NativeLoader;
import app.wings.match.HourlySampler;
import app.wings.match.MatchConfig;
import libdatawings.DataWingsNative;
import util.text.StringFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DataWings插桩提供interface：<br/>
 * <br/>
 * <code>public void record(int analysis, Sample sample, Map<String, String> bodies);</code><br/>
 * <code>public static class Sample</code><br/>
 * <code>public static class Builder extends HashMap<String, String> </code><br/>
 * <br/>
 * {@link Sample} sample指上报内容；<br/>
 */
public class DataWings {

  /**
   * True only when the env is not in debug and the instance was built in streaming mode; record
   * then returns at once, and UploadEntrance skips starting an upload for it.
   */
  public boolean noop = false;

  /**
   * While false, record skips rule matching and posts each event to the matcher thread as a
   * MatchReportTask instead of recording it directly; nothing in this class sets it.
   */
  public boolean sampled = false;

  /**
   * Id returned by the native getInstanceId and passed to every native call; it is 0 when the
   * library did not load.
   */
  public long instanceId;

  public DataWingsEnv mDataWingsEnv;

  /**
   * getInstance passes null here; record replaces it with a WildcardMatchConfig whenever
   * CommonUtils.applogUrl is set and the current one is not a wildcard.
   */
  public MatchConfig sampler;

  /**
   * 记录映射关系:<br/>
   * 实例名 & DataWings 实例.
   */
  public static volatile ConcurrentHashMap<String, DataWings> instances = new ConcurrentHashMap<>();

  /**
   * Connection used when binding UploadService in sendUploadInitBroadcast.
   */
  public static ServiceConnection mConnection = new WingsServiceConnection();

  /** The binder of the bound UploadService; holding the binding keeps the upload process alive. */
  public static IBinder uploadBinder;

  public static void unwrapBinder(IBinder binder) {
    uploadBinder = binder;
  }

  // 规则匹配线程
  /** @see MatchConfig */
  public static HandlerThread matcherThread = new HandlerThread("dws_matcher");
  public static Handler matcherHandler;

  static {
    // The thread must be started before getLooper, which returns null for a thread that is not
    // alive. All instances share this one handler, so config loads and deferred reports run one at
    // a time in posting order.
    matcherThread.start();
    matcherHandler = new Handler(matcherThread.getLooper());
  }

  /**
   * Sends the upload broadcast restricted to this app's package, then binds UploadService with
   * auto-create. Each step has its own catch, so a failed broadcast still lets the bind run.
   */
  public static void sendUploadInitBroadcast() {
    Log.d("DataWings", "发送上传初始化时机广播！");
    ContextWrapper app = DataWingsEnv.sGlobalEnvStruct.getApplication();
    try {
      Intent broadcast = new Intent("com.uc.datawings.intent.action.UPLOAD");
      broadcast.setPackage(app.getPackageName());
      app.sendBroadcast(broadcast);
    } catch (Throwable t) {
      Log.d("DataWings", "", t);
    }
    try {
      Intent service = new Intent(app, UploadService.class);
      app.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    } catch (Throwable t) {
      Log.d("DataWings", "", t);
    }
  }

  public static void waitFlushOnStart() {
    try {
      if (NativeLoader.isLibraryLoaded()) {
        // Non-blocking wait with a 2000 ms timeout, done only when the native library is loaded.
        waitForFlush(2000L, false);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * 等待缓存刷新
   *
   * @param timeout 等待超时（毫秒）
   * @param block 是否阻塞等待回调
   * @throws InterruptedException
   */
  public static void waitForFlush(long timeout, boolean block) throws InterruptedException {
    // In blocking mode the latch is handed to the native side inside a LatchCountDownTask. await
    // gives up after the same timeout and its result is ignored, so the method returns either way.
    // Non-blocking mode passes no callback.
    if (block) {
      CountDownLatch latch = new CountDownLatch(1);
      if (NativeLoader.standIn) DataWingsNative.waitForFlush(timeout, new LatchCountDownTask(latch));
      else nativeWaitForFlush(timeout, new LatchCountDownTask(latch));
      latch.await(timeout, TimeUnit.MILLISECONDS);
    } else {
      if (NativeLoader.standIn) DataWingsNative.waitForFlush(timeout, null);
      else nativeWaitForFlush(timeout, null);
    }
  }

  public static native void nativeWaitForFlush(long timeout, Runnable callback);

  public static native long getInstanceId(String instanceName, DataWingsEnv args);

  /**
   * Chained puts into a plain map; a repeated name overwrites the earlier value.
   */
  public static class Builder extends HashMap<String, String> {
    public static Builder newInstance() {
      return new Builder();
    }

    public Builder build(String name, String percent) {
      put(name, percent);
      return this;
    }

    public Builder build(Map<String, String> params) {
      this.putAll(params);
      return this;
    }
  }

  public DataWings(String instanceName, long instId, DataWingsEnv env, MatchConfig sampler,
      boolean streaming) {
    this.instanceId = instId;
    mDataWingsEnv = env;
    this.sampler = sampler;
    // For example, with streaming true and debug false, noop becomes true. With debug true the
    // instance stays active even with id 0, and only active instances register with their env.
    noop = !mDataWingsEnv.isDebug() && streaming;
    if (!noop) {
      mDataWingsEnv.setDataWings(this);
    }
  }

  /**
   * 获得实例，如果没有就生成新的
   */
  public static DataWings getInstance(String instanceName) {
    // Lock-free fast path; the second get under the class lock stops two threads from creating two
    // instances for the same name.
    DataWings dws = instances.get(instanceName);

    if (dws == null) {
      synchronized (DataWings.class) { // 考虑多线程初始化导致错乱
        dws = instances.get(instanceName);
        if (dws == null) {
          DataWingsEnv mDataWingsEnv = DataWingsEnv.getEnvInstance(instanceName);
          // With no env registered under the name, nothing is cached and null is returned, so a
          // later call tries again.
          if (mDataWingsEnv != null) {
            boolean result = NativeLoader.loadLibrary();
            long instId = 0;
            if (result) {
              instId = NativeLoader.standIn ? DataWingsNative.getInstanceId(instanceName, mDataWingsEnv)
                  : getInstanceId(instanceName, mDataWingsEnv);
            }
            // Streaming means no usable native instance: either the library failed to load, or it
            // loaded but returned id 0.
            boolean streaming = !result || instId == 0;
            dws = new DataWings(instanceName, instId, mDataWingsEnv, null, streaming);
            instances.put(instanceName, dws);
            if (!streaming) {
              matcherHandler.post(new ConfigLoadTask(mDataWingsEnv, dws));
            }
          }
        }
      }
    }
    return dws;
  }

  /**
   * 埋点上报接口，内部实现。 <br/>
   * <br/>
   * sample == null 表示按次监控；sample != null 表示给定了上报值。
   */
  public final void recordNative(Sample sample, int analysis, String[] paramkv, boolean sync) {
    // A count record passes a null field and -1 for method, value and analytics; a sample passes
    // its own fields.
    if (sample == null) {
      if (NativeLoader.standIn) DataWingsNative.record(instanceId, analysis, null, -1, -1L, -1, paramkv, sync);
      else nativeRecord(instanceId, analysis, null, -1, -1L, -1, paramkv, sync);
    } else if (NativeLoader.standIn) {
      DataWingsNative.record(instanceId, analysis, sample.name, sample.type, sample.mValue, sample.analysis,
          paramkv, sync);
    } else {
      nativeRecord(instanceId, analysis, sample.name, sample.type, sample.mValue, sample.analysis,
          paramkv, sync);
    }
  }

  public final native void nativeRecord(long instanceId, int analysis, String field, int method,
      long value, int analytics, String[] args, boolean sync);

  public final native void nativeStartUpload(long instId);

  /** Starts an upload of the pending records, through the native library or its stand-in. */
  public final void startUpload() {
    if (NativeLoader.standIn) DataWingsNative.startUpload(instanceId);
    else nativeStartUpload(instanceId);
  }

  /**
   * sample == null 表示按次监控<br/>
   * sample != null 表示按速率监控<br/>
   */
  public void record(int analysis, Sample sample, Map<String, String> bodies) {
    if (noop)
      return;

    // This runs on every call, so while applogUrl is set, any non-wildcard sampler is replaced
    // before matching.
    if (CommonUtils.applogUrl != null && (sampler == null || !sampler.isWildcard()))
      sampler = new WildcardMatchConfig(this);

    // Captured before matching, so an unsampled instance defers even though the rules are skipped.
    boolean deferToMatcher = !sampled;

    if (sampled && sampler != null) {

      MatchConfig.SampleRule matched = sampler.match(bodies);

      if (matched != null) {
        analysis = matched.resolveInterval(analysis);
        int samp = matched.getSampleRate();
        // For rate samp > 1, HourlySampler.addSampleParams decides whether to keep the event and
        // may add params. A rate of 0 drops the event, while 1 or any negative rate keeps it
        // unchanged. For example, 0 returns, -1 continues, and 10 depends on addSampleParams.
        if (samp > 1) {
          if (!HourlySampler.addSampleParams(bodies, matched, samp))
            return;
        } else {
          if (samp <= 0) {
            if (samp == 0)
              return;
          }
        }
      }
    }
    // 附加 record bodies
    HashMap<String, String> recordBodies =
        mDataWingsEnv.getRecordConfig().getRecordBodies(sample != null);
    // Env bodies are merged into the caller's map in place, overwriting keys with the same name.
    if (recordBodies != null)
      bodies.putAll(recordBodies);

    if (mDataWingsEnv.isDebug()) {
      StringBuilder buffer = new StringBuilder();
      if (sample != null) {
        buffer.append(sample.type == 1 ? "r[ sum ] " : "r[other] ").append(sample.name)
            .append("=").append(sample.mValue).append("`");
        buffer.append("ev_an=").append(sample.analysis);
      } else {
        buffer.append("r[count] ");
      }
      // A count line starts with no separator, so the first known key follows "r[count] "
      // directly; after any key is appended, the separator becomes a backtick.
      String separator = sample == null ? "" : "`";
      StringBuilder otherParams = new StringBuilder();
      String pg = null;
      String lat = null;
      String ct = null;
      String ea = null;
      String el = null;
      String ei = null;
      String evc = null;
      // Known keys are pulled out so they print in a fixed order (lt, ct, ev_ct, ev_ac, ev_lb,
      // ev_id, page); the rest follow in map order, then the env headers.
      for (Map.Entry<String, String> e : bodies.entrySet()) {
        if (e.getKey().equals("page"))
          pg = e.getValue();
        else if (e.getKey().equals("lt"))
          lat = e.getValue();
        else if (e.getKey().equals("ct"))
          ct = e.getValue();
        else if (e.getKey().equals("ev_ac"))
          ea = e.getValue();
        else if (e.getKey().equals("ev_lb"))
          el = e.getValue();
        else if (e.getKey().equals("ev_id"))
          ei = e.getValue();
        else if (e.getKey().equals("ev_ct"))
          evc = e.getValue();
        else {
          otherParams.append("`").append(e.getKey()).append("=").append(e.getValue());
        }
      }
      if (lat != null) {
        StringFormatter.appendParam(buffer, separator, "lt", "=", lat);
        separator = "`";
      }
      if (ct != null) {
        StringFormatter.appendParam(buffer, separator, "ct", "=", ct);
        separator = "`";
      }
      if (evc != null) {
        StringFormatter.appendParam(buffer, separator, "ev_ct", "=", evc);
        separator = "`";
      }
      if (ea != null) {
        StringFormatter.appendParam(buffer, separator, "ev_ac", "=", ea);
        separator = "`";
      }
      if (el != null) {
        StringFormatter.appendParam(buffer, separator, "ev_lb", "=", el);
        separator = "`";
      }
      if (ei != null) {
        StringFormatter.appendParam(buffer, separator, "ev_id", "=", ei);
        separator = "`";
      }
      if (pg != null)
        StringFormatter.appendParam(buffer, separator, "page", "=", pg);
      buffer.append(otherParams);
      Map<String, String> mHeader = mDataWingsEnv.getRecordConfig().getRecordHeaders();
      for (Map.Entry<String, String> header : mHeader.entrySet()) {
        buffer.append("`").append(header.getKey()).append("=").append(header.getValue());
      }
      Log.println(Log.DEBUG, "DataWings", buffer.toString());
    }

    // Built after the merge, so the native side receives the env bodies too.
    String[] params = NativeLoader.toKeyValueArray(bodies);

    if (deferToMatcher) {
      // The task gets its own copy of bodies, so later changes to the caller's map do not reach
      // it; params was already fixed above.
      Map<String, String> mBodies = new HashMap<String, String>();
      mBodies.putAll(bodies);
      matcherHandler.post(new MatchReportTask(this, analysis, mBodies, sample, params));
    } else {
      recordNative(sample, analysis, params, false);
    }
  }

  public final native void nativeNotifyRuntimeStatsChange(long instanceId, int stats);

  /** Tells the native library, or its stand-in, of a change of the network state. */
  public final void notifyRuntimeStatsChange(long instanceId, int stats) {
    // Uses the instanceId argument, not this instance's field.
    if (NativeLoader.standIn) DataWingsNative.notifyRuntimeStatsChange(instanceId, stats);
    else nativeNotifyRuntimeStatsChange(instanceId, stats);
  }

  public static class Sample {
    public String name;
    public int type;
    public long mValue;
    public int analysis;

    public Sample(String name, long value, int analysis) {
      this.name = name;
      // The only constructor always sets type 1, which the debug log prints as "r[ sum ]".
      this.type = 1;
      this.mValue = value;
      this.analysis = analysis;
    }
  }
}
