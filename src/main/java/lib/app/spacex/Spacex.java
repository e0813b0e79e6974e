/*
 * SDK entry point. init builds the single ExperimentManager and attaches it to the Spacex instance
 * held statically by SdkHolder; the class lock and the initialized flag make later calls only log.
 */
package lib.app.spacex;

import android.content.Context;

import lib.app.spacex.log.SpaceLog;

/**
 * 实验管理SDK入口类。
 */
public class Spacex {

    public static boolean initialized = false;

    public ExperimentManager manager;

    /**
     * 静态方法调用完成实例初始化，重复调用时只记录警告。
     *
     * @param context
     *         环境上下文
     * @param config
     *         基础配置
     */
    public static synchronized void init(Context context, SpacexConfig config) {
        if (initialized) {
            // The first init set SpaceLog's level to error, so this warning is filtered out unless
            // the level was lowered since.
            SpaceLog.warn("Spacex", "初始化已完成");
        } else {
            SdkHolder.mInstance.manager = new ExperimentManager(context, config);
            initialized = true;
        }
    }

    public Spacex(EmptyArgs args) {
    }

    public Spacex() {
    }

    public static class SdkHolder {
        public static Spacex mInstance = new Spacex(null);
    }
}
