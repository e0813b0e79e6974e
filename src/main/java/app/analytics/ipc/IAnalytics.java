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

public interface IAnalytics extends IInterface{

    public static abstract class Stub extends Binder implements IAnalytics {

        public Stub()
        {
            attachInterface(this, "com.alibaba.analytics.IAnalytics");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Incoming calls are handed to the concrete service implementation or to the monitor helpers.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alibaba.analytics.IAnalytics");
                    return true;
                case 1:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).init();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String nick = data.readString();
                    String userId = data.readString();
                    String openId = data.readString();
                    ((AnalyticsImpl) this).updateUserAccount(nick, userId, openId);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String version = data.readString();
                    ((AnalyticsImpl) this).setAppVersion(version);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String channel = data.readString();
                    ((AnalyticsImpl) this).setChannel(channel);
                    reply.writeNoException();
                    return true;

                case 5:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params1 = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).updateSessionProperties(params1);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params2 = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).setSessionProperties(params2);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).turnOnDebug();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params3 = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).transferLog(params3);
                    reply.writeNoException();
                    return true;
                case 55:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String selfCheckLog = data.readString();
                    String res = ((AnalyticsImpl) this).selfCheck(selfCheckLog);
                    reply.writeNoException();
                    reply.writeString(res);
                    return true;

                case 10:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).dispatchLocalHits();
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).saveCacheDataToLocal();
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String utdid = data.readString();
                    String get_value = ((AnalyticsImpl) this).getValue(utdid);
                    reply.writeNoException();
                    reply.writeString(get_value);
                    return true;
                case 13:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    try {
                        ((AnalyticsImpl) this).init();
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    boolean booleanValue = 0 != data.readInt() ? true : false;
                    try {
                        AppMonitorCore.setEnabled(booleanValue);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    boolean is_background = 0 != data.readInt() ? true : false;
                    boolean is_force = 0 != data.readInt() ? true : false;
                    String module = data.readString();
                    String key = data.readString();
                    ((AnalyticsImpl) this).setRequestAuthInfo(is_background, is_force, module, key);
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    HashMap params4 = data.readHashMap(getClass().getClassLoader());
                    ((AnalyticsImpl) this).turnOnRealTimeDebug(params4);
                    reply.writeNoException();
                    return true;
                case 17:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).turnOffRealTimeDebug();
                    reply.writeNoException();
                    return true;
                case 18:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    try {
                        AppMonitorCore.destroy();
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 19:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    ((AnalyticsImpl) this).sync();
                    reply.writeNoException();
                    return true;

                case 20:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int sampling = data.readInt();
                    try {
                        AppMonitorCore.setSampling(sampling);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 21:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval_l = data.readInt();
                    try {
                        AppMonitorCore.setStatisticsInterval(interval_l);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 22:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int rat_context_id = data.readInt();
                    int rate = data.readInt();
                    try {
                        AppMonitorCore.setEventInterval(EventType.getEventType(rat_context_id), rate);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 23:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module1 = data.readString();
                    String page = data.readString();
                    MeasureSet measures = null;
                    if (0 != data.readInt()) {
                        measures = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    try {
                        AppMonitorCore.register(module1, page, measures, null);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 24:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module2 = data.readString();
                    String page2 = data.readString();
                    MeasureSet measures2 = null;
                    if (0 != data.readInt()) {
                        measures2 = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    boolean enabled2 = 0 != data.readInt() ? true : false;
                    try {
                        AppMonitorCore.register(module2, page2, measures2, null, enabled2);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 25:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module3 = data.readString();
                    String page3 = data.readString();
                    MeasureSet measures3 = null;
                    if (0 != data.readInt()) {
                        measures3 = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    DimensionSet dimens_set_1 = null;
                    if (0 != data.readInt()) {
                        dimens_set_1 = DimensionSet.CREATOR.createFromParcel(data);
                    }
                    try {
                        AppMonitorCore.register(module3, page3, measures3, dimens_set_1);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 26:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module4 = data.readString();
                    String page4 = data.readString();
                    MeasureSet measures4 = null;
                    if (0 != data.readInt()) {
                        measures4 = MeasureSet.CREATOR.createFromParcel(data);
                    }
                    DimensionSet dimens_set_2 = null;
                    if (0 != data.readInt()) {
                        dimens_set_2 = DimensionSet.CREATOR.createFromParcel(data);
                    }
                    boolean enabled4 = 0 != data.readInt() ? true : false;
                    try {
                        AppMonitorCore.register(module4, page4, measures4, dimens_set_2, enabled4);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 27:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String key1 = data.readString();
                    String point1 = data.readString();
                    String measure1 = data.readString();
                    double value1 = data.readDouble();
                    double value2 = data.readDouble();
                    double value3 = data.readDouble();
                    AppMonitorCore.updateMeasureValue(key1, point1, measure1, value1, value2, value3);
                    reply.writeNoException();
                    return true;

                case 28:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int state = data.readInt();
                    try {
                        EventType.COUNTER.setStatisticsInterval(state);
                        AppMonitorCore.setEventInterval(EventType.COUNTER, state);
                    } catch (VerifyError e) {
                        Logger.e(null, e, new Object[0]);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 29:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int containerState = data.readInt();
                    try {
                        ConfigManager.getInstance().setEventSampling(EventType.COUNTER, containerState);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 30:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module6 = data.readString();
                    String page6 = data.readString();
                    boolean value;
                    try {
                        value = ConfigManager.getInstance().isSampled(EventType.COUNTER, module6, page6);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                        value = false;
                    }
                    reply.writeNoException();
                    reply.writeInt(value ? 1 : 0);
                    return true;

                case 31:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module31 = data.readString();
                    String page31 = data.readString();
                    double count31 = data.readDouble();
                    try {
                        AppMonitor.commitCount(module31, page31, (String) null, count31);
                    } catch (VerifyError e) {
                        Logger.e(null, e, new Object[0]);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 32:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module14 = data.readString();
                    String page14 = data.readString();
                    String argKey = data.readString();
                    double argVal = data.readDouble();
                    try {
                        AppMonitor.commitCount(module14, page14, argKey, argVal);
                    } catch (VerifyError e) {
                        Logger.e(null, e, new Object[0]);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 33:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval3 = data.readInt();
                    try {
                        EventType.COUNTER.setStatisticsInterval(interval3);
                        AppMonitorCore.setEventInterval(EventType.COUNTER, interval3);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 34:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int containerState4 = data.readInt();
                    ConfigManager.getInstance().setEventSampling(EventType.COUNTER, containerState4);
                    reply.writeNoException();
                    return true;

                case 35:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module7 = data.readString();
                    String page7 = data.readString();
                    boolean result7 = ConfigManager.getInstance().isSampled(EventType.COUNTER, module7, page7);
                    reply.writeNoException();
                    reply.writeInt(result7 ? 1 : 0);
                    return true;

                case 36:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module8 = data.readString();
                    String page8 = data.readString();
                    double counterValue = data.readDouble();
                    try
                    {
                        boolean hasModule = !TextUtils.isEmpty(module8);
                        boolean hasPoint = !TextUtils.isEmpty(page8);
                        if ((!hasModule) || (!hasPoint))
                        {
                            Logger.w("AppMonitorDelegate", "module & monitorPoint must not null");
                        } else if (AppMonitorCore.initialized) {
                            CountReporter.ensureStarted();
                            if ((EventType.COUNTER.isOpen()) && ((AppMonitorCore.skipSampling) ||
                                    (ConfigManager.getInstance().isSampled(EventType.COUNTER, module8, page8))))
                            {
                                Logger.d("commitOffLineCount", new Object[] { "module", module8, "monitorPoint", page8, "value", Double.valueOf(counterValue) });

                                EventReporter.getInstance().commit(EventType.COUNTER.getEventId(), module8, page8, null, counterValue);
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
                        AppMonitor.logException(ErrorCodes.AP, e);
                    }
                    reply.writeNoException();
                    return true;

                case 37:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval5 = data.readInt();
                    try {
                        EventType.ALARM.setStatisticsInterval(interval5);
                        AppMonitorCore.setEventInterval(EventType.ALARM, interval5);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 38:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval6 = data.readInt();
                    try {
                        ConfigManager.getInstance().setEventSampling(EventType.ALARM, interval6);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 39:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module9 = data.readString();
                    String page9 = data.readString();
                    boolean result9;
                    try {
                        result9 = ConfigManager.getInstance().isAlarmSampled(module9, page9, Boolean.valueOf(true), null);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                        result9 = false;
                    }
                    reply.writeNoException();
                    reply.writeInt(result9 ? 1 : 0);
                    return true;
                case 40:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module10 = data.readString();
                    String page10 = data.readString();
                    try {
                        AppMonitor.commitSuccess(module10, page10, null);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 41:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module11 = data.readString();
                    String page11 = data.readString();
                    String arg11 = data.readString();
                    try {
                        AppMonitor.commitSuccess(module11, page11, arg11);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 42:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module12 = data.readString();
                    String page12 = data.readString();
                    String errorCode95 = data.readString();
                    String errorMsg95 = data.readString();
                    try {
                        AppMonitor.commitFail(module12, page12, null, errorCode95, errorMsg95);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 43:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module13 = data.readString();
                    String page13 = data.readString();
                    String arg13 = data.readString();
                    String errorCode96 = data.readString();
                    String errorMsg = data.readString();
                    try {
                        AppMonitor.commitFail(module13, page13, arg13, errorCode96, errorMsg);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 44:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module15 = data.readString();
                    String page15 = data.readString();
                    String errorCode97 = data.readString();
                    try {
                        AppMonitor.begin(module15, page15, errorCode97);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 45:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module16 = data.readString();
                    String page16 = data.readString();
                    String monitorPoint6 = data.readString();
                    try {
                        AppMonitor.end(module16, page16, monitorPoint6);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 46:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int interval8 = data.readInt();
                    try {
                        EventType.STAT.setStatisticsInterval(interval8);
                        AppMonitorCore.setEventInterval(EventType.STAT, interval8);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 47:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    int state8 = data.readInt();
                    try {
                        ConfigManager.getInstance().setEventSampling(EventType.STAT, state8);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 48:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module100 = data.readString();
                    String page100 = data.readString();
                    boolean booleanValue10 = ConfigManager.getInstance().isSampled(EventType.STAT, module100, page100);
                    reply.writeNoException();
                    reply.writeInt(booleanValue10 ? 1 : 0);
                    return true;

                case 49:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module17 = data.readString();
                    String page17 = data.readString();
                    double statValue = data.readDouble();
                    try {
                        AppMonitor.commitStat(module17, page17, (DimensionValueSet) null, statValue);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;

                case 50:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module18 = data.readString();
                    String page18 = data.readString();
                    DimensionValueSet dvs_set = null;
                    if (0 != data.readInt()) {
                        dvs_set = DimensionValueSet.CREATOR.createFromParcel(data);
                    }
                    double counterValue2 = data.readDouble();
                    try {
                        AppMonitor.commitStat(module18, page18, dvs_set, counterValue2);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 51:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    String module19 = data.readString();
                    String page19 = data.readString();
                    DimensionValueSet dimenVsSet2 = null;
                    if (0 != data.readInt()) {
                        dimenVsSet2 = DimensionValueSet.CREATOR.createFromParcel(data);
                    }
                    MeasureValueSet measureVsSet = null;
                    if (0 != data.readInt()) {
                        measureVsSet = MeasureValueSet.CREATOR.createFromParcel(data);
                    }
                    try {
                        AppMonitor.commitStat(module19, page19, dimenVsSet2, measureVsSet);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 52:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    Transaction transaction9 = null;
                    if (0 != data.readInt()) {
                        transaction9 = Transaction.CREATOR.createFromParcel(data);
                    }
                    String measure9 = data.readString();
                    try {
                        AppMonitor.beginTransaction(transaction9, measure9);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                case 53:
                    data.enforceInterface("com.alibaba.analytics.IAnalytics");
                    Transaction transaction1 = null;
                    if (0 != data.readInt()) {
                        transaction1 = Transaction.CREATOR.createFromParcel(data);
                    }

                    String measure10 = data.readString();
                    try {
                        AppMonitor.endTransaction(transaction1, measure10);
                    } catch (Throwable e) {
                        Logger.e(null, e, new Object[0]);
                    }
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
