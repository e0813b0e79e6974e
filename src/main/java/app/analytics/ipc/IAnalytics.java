/*
 * Defines a Binder interface for an analytics and monitoring service, with a server-side Stub that
 * turns incoming transactions into local calls. In onTransact, each numbered transaction code
 * checks the interface token and reads its arguments from the Parcel in a fixed order. It then
 * either calls a method on the AnalyticsImpl that this stub must be, or calls static helpers such
 * as AppMonitorCore, AppMonitor, ConfigManager and EventReporter directly. On normal completion
 * each numbered case writes a no-exception header, and the query cases then add a string or an int
 * result. Many cases catch any Throwable and only log it, so the caller sees success even when the
 * work failed, while the rest let exceptions leave onTransact.
 */
package app.analytics.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import lib.monitor.AppMonitor;

import com.alibaba.mtl.appmonitor.Transaction;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import app.monitor.event.EventType;
import app.monitor.event.EventReporter;
import app.analytics.ipc.core.CountReporter;
import app.analytics.ipc.core.report.error.ErrorCodes;
import app.analytics.ipc.log.Logger;
import app.analytics.monitor.delegate.AppMonitorCore;
import app.analytics.monitor.sampling.ConfigManager;

import java.util.HashMap;

/**
 * Declares no methods of its own beyond IInterface, so the real contract is the set of transaction
 * codes and argument layouts decoded by Stub.onTransact.
 */
public interface IAnalytics extends IInterface{

    /**
     * Any concrete subclass has to be an AnalyticsImpl, because the service-level cases cast this
     * to that type before calling it. Any other subclass would make those cases fail with
     * ClassCastException.
     */
    public static abstract class Stub extends Binder implements IAnalytics {

        public Stub()
        {
            // attachInterface registers this object as the local implementation for the
            // descriptor. A same-process queryLocalInterface with that descriptor then returns the
            // object itself and skips parceling. The descriptor must match the token that
            // enforceInterface checks and the one the calling side writes.
            attachInterface(this, "com.alibaba.analytics.IAnalytics");
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder object, so it hands back itself rather than a wrapper.
            return this;
        }

        // Incoming calls are handed to the concrete service implementation or to the monitor helpers.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // A Parcel carries no field names and is read strictly in sequence. Each case must
            // therefore read exactly the values, types and order the caller wrote, and one extra
            // or missing read shifts every later value. Codes with no case here, such as 9 or 54,
            // fall through to the default branch.
            switch (code) {
                // The framework sends this code to ask which interface the Binder implements. The
                // reply holds only the descriptor, with no token check and no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alibaba.analytics.IAnalytics");
                    return true;
                // Calls init with no try block, so any exception leaves onTransact, unlike code 13
                // which runs the same init but swallows failures.
                case 1: {
                    // enforceInterface consumes the token the caller wrote first and throws
                    // SecurityException on a mismatch. That is why it comes before every argument
                    // read in each case.
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).init();
                    reply.writeNoException();
                    return true;
                }
                // Reads three strings in the order nick, userId, openId. readString yields null
                // for any that the caller wrote as null, and they are passed on unchanged.
                case 2: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String nick = data.readString();
                    String userId = data.readString();
                    String openId = data.readString();
                    ((AnalyticsImpl) this).updateUserAccount(nick, userId, openId);
                    reply.writeNoException();
                    return true;
                }
                // Passes the single version string straight to the implementation, with no reply
                // value.
                case 3: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String version = data.readString();
                    ((AnalyticsImpl) this).setAppVersion(version);
                    reply.writeNoException();
                    return true;
                }
                // Same shape as code 3, but forwards the string to setChannel.
                case 4: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String channel = data.readString();
                    ((AnalyticsImpl) this).setChannel(channel);
                    reply.writeNoException();
                    return true;
                }

                // readHashMap resolves any Parcelable or Serializable values through the stub
                // class's own class loader. A null map written by the caller arrives here as null.
                case 5: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).updateSessionProperties(params);
                    reply.writeNoException();
                    return true;
                }
                // Same decoding as code 5, but the map goes to setSessionProperties instead of
                // updateSessionProperties.
                case 6: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).setSessionProperties(params);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).turnOnDebug();
                    reply.writeNoException();
                    return true;
                }
                // Decodes one map as in code 5 and forwards it to transferLog. Exceptions are not
                // caught here.
                case 8: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).transferLog(params);
                    reply.writeNoException();
                    return true;
                }
                // One of the cases that return data. The result string is written after the
                // no-exception header, because the caller reads the header first and only then the
                // value.
                case 55: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String selfCheckLog = data.readString();
                    String result = ((AnalyticsImpl) this).selfCheck(selfCheckLog);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Takes no arguments beyond the token. An exception from dispatchLocalHits is not
                // caught here.
                case 10: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).dispatchLocalHits();
                    reply.writeNoException();
                    return true;
                }
                // Takes no arguments and returns nothing. saveCacheDataToLocal runs on the Binder
                // thread that delivered the call.
                case 11: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).saveCacheDataToLocal();
                    reply.writeNoException();
                    return true;
                }
                // Reads one string key and replies with the looked-up string, which may be null.
                // writeString encodes null so the caller's readString returns null.
                case 12: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String utdid = data.readString();
                    String value = ((AnalyticsImpl) this).getValue(utdid);
                    reply.writeNoException();
                    reply.writeString(value);
                    return true;
                }
                // Runs the same init as code 1, but logs any Throwable instead of letting it out,
                // so the reply always reports success.
                case 13: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    try {
                        ((AnalyticsImpl) this).init();
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    // Booleans travel as ints, and any nonzero value counts as true. For example,
                    // 1 and -1 both enable and only 0 disables.
                    boolean enabled = 0 != data.readInt() ? true : false;
                    try {
                        AppMonitorCore.setEnabled(enabled);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Reads two int-encoded booleans and then two strings, in the order background,
                // force, appKey, secret. The calling side must write them in exactly this
                // sequence.
                case 15: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    boolean background = 0 != data.readInt() ? true : false;
                    boolean force = 0 != data.readInt() ? true : false;
                    String appKey = data.readString();
                    String secret = data.readString();
                    ((AnalyticsImpl) this).setRequestAuthInfo(background, force, appKey, secret);
                    reply.writeNoException();
                    return true;
                }
                // Decodes a map as in code 5 and passes it to turnOnRealTimeDebug. Code 17 is the
                // matching call with no arguments.
                case 16: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).turnOnRealTimeDebug(params);
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).turnOffRealTimeDebug();
                    reply.writeNoException();
                    return true;
                }
                // Calls the static AppMonitorCore.destroy rather than the implementation, and logs
                // any failure instead of returning it.
                case 18: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    try {
                        AppMonitorCore.destroy();
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Forwards to sync with no arguments and no result. Exceptions propagate out of
                // onTransact.
                case 19: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).sync();
                    reply.writeNoException();
                    return true;
                }

                // Reads one int and hands it to AppMonitorCore.setSampling. Any failure is logged
                // and the caller still sees success.
                case 20: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int sampling = data.readInt();
                    try {
                        AppMonitorCore.setSampling(sampling);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Same pattern as code 20, but the int goes to setStatisticsInterval.
                case 21: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval = data.readInt();
                    try {
                        AppMonitorCore.setStatisticsInterval(interval);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Reads the event type id and then the interval. The id-to-EventType conversion
                // sits inside the try, so a failure there is logged like any other.
                case 22: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int eventTypeId = data.readInt();
                    int interval = data.readInt();
                    try {
                        AppMonitorCore.setEventInterval(EventType.getEventType(eventTypeId), interval);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Reads module, monitor point and an optional MeasureSet, then registers with a
                // null dimension set. The optional object is preceded by a flag int.
                case 23: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    MeasureSet measures = null;
                    // The caller writes 1 and then the object, or just 0 for null. The flag must
                    // be read first, because createFromParcel consumes the object's own fields
                    // that follow it.
                    if (0 != data.readInt()) {
                        measures = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    try {
                        AppMonitorCore.register(module, monitorPoint, measures, null);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Same as code 23, but adds a commitDetail flag read after the optional
                // MeasureSet. Reading it earlier would take the presence flag or object data as
                // the boolean.
                case 24: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    MeasureSet measures = null;
                    if (0 != data.readInt()) {
                        measures = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    boolean commitDetail = 0 != data.readInt() ? true : false;
                    try {
                        AppMonitorCore.register(module, monitorPoint, measures, null, commitDetail);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Registers with both an optional MeasureSet and an optional DimensionSet, each
                // behind its own presence flag, read measures first.
                case 25: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    MeasureSet measures = null;
                    if (0 != data.readInt()) {
                        measures = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    DimensionSet dimensions = null;
                    if (0 != data.readInt()) {
                        dimensions = DimensionSet.CREATOR.createFromParcel(data);
                    }
                    try {
                        AppMonitorCore.register(module, monitorPoint, measures, dimensions);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Combines code 25's two optional sets with code 24's trailing commitDetail flag,
                // in the order measures, dimensions, flag.
                case 26: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    MeasureSet measures = null;
                    if (0 != data.readInt()) {
                        measures = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    DimensionSet dimensions = null;
                    if (0 != data.readInt()) {
                        dimensions = DimensionSet.CREATOR.createFromParcel(data);
                    }
                    boolean commitDetail = 0 != data.readInt() ? true : false;
                    try {
                        AppMonitorCore.register(module, monitorPoint, measures, dimensions, commitDetail);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Reads three strings and then three doubles, in the order min, max, defaultValue.
                // The update runs outside any try block, so its exceptions propagate.
                case 27: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    String measureName = data.readString();
                    double min = data.readDouble();
                    double max = data.readDouble();
                    double defaultValue = data.readDouble();
                    AppMonitorCore.updateMeasureValue(module, monitorPoint, measureName, min, max, defaultValue);
                    reply.writeNoException();
                    return true;
                }

                // Sets the COUNTER interval twice, once on the EventType constant and once through
                // AppMonitorCore. Both catch blocks log the same way, and code 33 performs the
                // same two calls.
                case 28: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval = data.readInt();
                    try {
                        EventType.COUNTER.setStatisticsInterval(interval);
                        AppMonitorCore.setEventInterval(EventType.COUNTER, interval);
                    } catch (VerifyError e) {
                        Logger.e(null, e, new Object[0]);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Sets COUNTER sampling through the ConfigManager singleton and logs failures.
                // Code 34 makes the same call without a try block.
                case 29: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int sampling = data.readInt();
                    try {
                        ConfigManager.getInstance().setEventSampling(EventType.COUNTER, sampling);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Replies with 1 when the COUNTER event for this module and monitor point is
                // sampled, else 0. A thrown exception is logged and yields 0, unlike code 35,
                // where it propagates.
                case 30: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    boolean sampled;
                    try {
                        sampled = ConfigManager.getInstance().isSampled(EventType.COUNTER, module, monitorPoint);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                        sampled = false;
                    }
                    reply.writeNoException();
                    reply.writeInt(sampled ? 1 : 0);
                    return true;
                }

                // Commits a COUNTER value with no extra argument. The cast fixes the static type
                // of the null argument as String.
                case 31: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    double value = data.readDouble();
                    try {
                        AppMonitor.commitCount(module, monitorPoint, (String) null, value);
                    } catch (VerifyError e) {
                        Logger.e(null, e, new Object[0]);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Same as code 31, but passes a caller-supplied argument string read between
                // monitorPoint and the value.
                case 32: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    String arg = data.readString();
                    double value = data.readDouble();
                    try {
                        AppMonitor.commitCount(module, monitorPoint, arg, value);
                    } catch (VerifyError e) {
                        Logger.e(null, e, new Object[0]);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Performs the same two COUNTER interval updates as code 28 under a single
                // Throwable catch.
                case 33: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval = data.readInt();
                    try {
                        EventType.COUNTER.setStatisticsInterval(interval);
                        AppMonitorCore.setEventInterval(EventType.COUNTER, interval);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Same effect as code 29, but exceptions from ConfigManager are not caught and
                // leave onTransact.
                case 34: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int sampling = data.readInt();
                    ConfigManager.getInstance().setEventSampling(EventType.COUNTER, sampling);
                    reply.writeNoException();
                    return true;
                }

                // Same query as code 30, but with no try block, so a failure propagates instead of
                // replying 0.
                case 35: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    boolean sampled = ConfigManager.getInstance().isSampled(EventType.COUNTER, module, monitorPoint);
                    reply.writeNoException();
                    reply.writeInt(sampled ? 1 : 0);
                    return true;
                }

                // Commits a COUNTER value straight to EventReporter, not through
                // AppMonitor.commitCount, after a chain of gates. For example, module "m" with an
                // empty monitorPoint is only warned about, and a valid pair is dropped while
                // AppMonitorCore.initialized is false. Otherwise the value is committed when the
                // COUNTER type is open and sampling is skipped or passes.
                case 36: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    double value = data.readDouble();
                    try
                    {
                        // TextUtils.isEmpty is true for both null and the empty string, so either
                        // one counts as missing here.
                        boolean hasModule = !TextUtils.isEmpty(module);
                        boolean hasPoint = !TextUtils.isEmpty(monitorPoint);
                        if ((!hasModule) || (!hasPoint))
                        {
                            Logger.w("AppMonitorDelegate", "module & monitorPoint must not null");
                        } else if (AppMonitorCore.initialized) {
                            // The reporter is started before the open and sampling checks. It
                            // therefore starts even when this particular value is then discarded.
                            CountReporter.ensureStarted();
                            // The || short-circuits: when skipSampling is true, isSampled is never
                            // consulted and the value always passes this gate once COUNTER is
                            // open.
                            if ((EventType.COUNTER.isOpen()) && ((AppMonitorCore.skipSampling) ||
                                    (ConfigManager.getInstance().isSampled(EventType.COUNTER, module, monitorPoint))))
                            {
                                Logger.d("commitOffLineCount", new Object[] { "module", module, "monitorPoint", monitorPoint, "value", Double.valueOf(value) });

                                // Commits under the COUNTER event id with a null argument slot,
                                // keyed by module and monitor point, carrying the raw double
                                // value.
                                EventReporter.getInstance().commit(EventType.COUNTER.getEventId(), module, monitorPoint, null, value);
                            }
                            else
                            {
                                Logger.d("log discard !", "");
                            }
                        }
                        else
                        {
                            Logger.d("log discard !", "");
                        }
                    }
                    catch (Throwable e)
                    {
                        // Failures in this path go to AppMonitor.logException with the
                        // ErrorCodes.AP code instead of Logger.e. The reply still reports success.
                        AppMonitor.logException(ErrorCodes.AP, e);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Applies the interval to the ALARM event type in the same two places that code 28
                // uses for COUNTER.
                case 37: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval = data.readInt();
                    try {
                        EventType.ALARM.setStatisticsInterval(interval);
                        AppMonitorCore.setEventInterval(EventType.ALARM, interval);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Sets ALARM sampling through ConfigManager. Failures are logged, not returned.
                case 38: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int sampling = data.readInt();
                    try {
                        ConfigManager.getInstance().setEventSampling(EventType.ALARM, sampling);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Uses the alarm-specific sampling check with the fixed arguments Boolean.TRUE and
                // null, and replies 1 or 0. A thrown exception is logged and replies 0.
                case 39: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    boolean sampled;
                    try {
                        sampled = ConfigManager.getInstance().isAlarmSampled(module, monitorPoint, Boolean.valueOf(true), null);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                        sampled = false;
                    }
                    reply.writeNoException();
                    reply.writeInt(sampled ? 1 : 0);
                    return true;
                }
                // Records a success for the module and monitor point with a null argument. Code 41
                // is the same with a caller-supplied argument.
                case 40: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    try {
                        AppMonitor.commitSuccess(module, monitorPoint, null);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Reads three strings in the order module, monitorPoint, arg before committing the
                // success.
                case 41: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    String arg = data.readString();
                    try {
                        AppMonitor.commitSuccess(module, monitorPoint, arg);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Records a failure with a null argument. The strings are read in the order
                // module, monitorPoint, errorCode, errorMsg.
                case 42: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    String errorCode = data.readString();
                    String errorMsg = data.readString();
                    try {
                        AppMonitor.commitFail(module, monitorPoint, null, errorCode, errorMsg);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Like code 42, but the argument string sits between monitorPoint and errorCode in
                // the Parcel.
                case 43: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    String arg = data.readString();
                    String errorCode = data.readString();
                    String errorMsg = data.readString();
                    try {
                        AppMonitor.commitFail(module, monitorPoint, arg, errorCode, errorMsg);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // begin and end, in codes 44 and 45, arrive as separate transactions. This stub
                // keeps no state between them, so any pairing is left to AppMonitor.
                case 44: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    String measureName = data.readString();
                    try {
                        AppMonitor.begin(module, monitorPoint, measureName);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Mirrors code 44 with the same three strings, calling AppMonitor.end.
                case 45: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    String measureName = data.readString();
                    try {
                        AppMonitor.end(module, monitorPoint, measureName);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Applies the interval to the STAT event type in the same two places as codes 28
                // and 37.
                case 46: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval = data.readInt();
                    try {
                        EventType.STAT.setStatisticsInterval(interval);
                        AppMonitorCore.setEventInterval(EventType.STAT, interval);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Sets STAT sampling and logs any failure.
                case 47: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int sampling = data.readInt();
                    try {
                        ConfigManager.getInstance().setEventSampling(EventType.STAT, sampling);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // Queries STAT sampling with no try block, so exceptions propagate. The result is
                // encoded as an int, 1 or 0.
                case 48: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    boolean sampled = ConfigManager.getInstance().isSampled(EventType.STAT, module, monitorPoint);
                    reply.writeNoException();
                    reply.writeInt(sampled ? 1 : 0);
                    return true;
                }

                // Commits a STAT value with no dimensions, and the cast selects the
                // DimensionValueSet-typed null.
                case 49: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    double value = data.readDouble();
                    try {
                        AppMonitor.commitStat(module, monitorPoint, (DimensionValueSet) null, value);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }

                // The optional DimensionValueSet comes before the double. The flag and the object
                // must be consumed before readDouble can reach the value.
                case 50: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    DimensionValueSet dimensions = null;
                    if (0 != data.readInt()) {
                        dimensions = DimensionValueSet.CREATOR.createFromParcel(data);
                    }
                    double value = data.readDouble();
                    try {
                        AppMonitor.commitStat(module, monitorPoint, dimensions, value);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Reads two optional objects, each behind its own flag, in the order dimensions
                // then measures, and commits them together.
                case 51: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module = data.readString();
                    String monitorPoint = data.readString();
                    DimensionValueSet dimensions = null;
                    if (0 != data.readInt()) {
                        dimensions = DimensionValueSet.CREATOR.createFromParcel(data);
                    }
                    MeasureValueSet measures = null;
                    if (0 != data.readInt()) {
                        measures = MeasureValueSet.CREATOR.createFromParcel(data);
                    }
                    try {
                        AppMonitor.commitStat(module, monitorPoint, dimensions, measures);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Reads an optional Transaction and then the measure name. A 0 flag passes a null
                // transaction to beginTransaction.
                case 52: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    Transaction transaction = null;
                    if (0 != data.readInt()) {
                        transaction = Transaction.CREATOR.createFromParcel(data);
                    }
                    String measureName = data.readString();
                    try {
                        AppMonitor.beginTransaction(transaction, measureName);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Mirrors code 52 for endTransaction, with the same layout of flag, optional
                // Transaction and measure name.
                case 53: {
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    Transaction transaction = null;
                    if (0 != data.readInt()) {
                        transaction = Transaction.CREATOR.createFromParcel(data);
                    }

                    String measureName = data.readString();
                    try {
                        AppMonitor.endTransaction(transaction, measureName);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                }
                // Binder.onTransact handles framework codes such as dump, and returns false for
                // unrecognised codes. False tells the caller that no case matched.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
