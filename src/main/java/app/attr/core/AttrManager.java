/*
 * Holds the collected device and attribution info and a lazily filled ServiceRegistry, and drives
 * activation. scheduleActivate marks the manager activated once and posts a DelayedActivateTask.
 * That task's run calls activate, which checks config flags against the fetched and activated
 * fields before asking AttrActivator to activate. Event and error reports go through uploaders
 * created on first use.
 */
package app.attr.core;

import android.text.TextUtils;

import app.attr.AccountHelper;
import app.attr.core2.HandlerDispatcher;
import attr.activate.task.ErrorUploader;
import attr.activate.task.EventUploader;

public class AttrManager {

    public InfoCollector info = new InfoCollector(); // 信息收集类

    public ServiceRegistry components = new ServiceRegistry(info);// 服务组件类

    /**
     * Read by activate: while the config flag checked there is on, activation waits until this is
     * true.
     */
    public boolean fetched;

    /**
     * Set by scheduleActivate before it posts, so later calls post nothing. It also decides
     * whether resolveActivationState checks the GP referrer.
     */
    public boolean activated;


    /**
     * Creates the ErrorUploader directly in the registry field on first use, so later reports
     * reuse it.
     */
    public void reportEvent(String type, String eventInfo) {

        if (components.errorService == null) {
            components.errorService = new ErrorUploader(components.info);
        }
        components.errorService.uploadError(type, eventInfo);
    }


    /**
     * Shares the eventService field with ServiceRegistry.getUploadService, so whichever runs first
     * creates the single EventUploader that both use.
     */
    public void reportEventRecord(String eventId, String eventCode, String eventType, boolean isActivate) {

        if (components.eventService == null) {
            components.eventService = new EventUploader(components.info);
        }
        components.eventService.logEvent(eventId, eventCode, eventType, isActivate);
    }


    public void scheduleActivate() {
        if (!activated) {
            activated = true;

            HandlerDispatcher.Holder.INSTANCE.postOrQueue(new DelayedActivateTask(this), 0L);

        }
    }


    public boolean isDeviceIdInvalid() {

        return TextUtils.isEmpty(info.optionalInfo.umidToken) || "000000000000000000000000".equals(info.optionalInfo.umidToken);
    }


    /**
     * Returns FULL unless a required source is empty. Example: with AF collection on, a non-null
     * trackState, empty AF info and no cached value, the mode is PART. The GP referrer is required
     * only while activated is false.
     */
    public String resolveActivationState() {
        boolean dataFull = true;


        if (AccountHelper.Holder.instance.configStore.shouldCollectAf() &&
                AccountHelper.Holder.instance.trackState != null) {

            Object cached = AccountHelper.Holder.instance.configStore.cache.get("3cc7a099dc80c4ca0f8cd84c7bad2c2b");
            String cachedAfInfo = cached != null ? (String) cached : "";
            String afInfo = info.staticInfo.afAttrInfo;
            if (TextUtils.isEmpty(afInfo)) {
                // A cached value fills in empty AF info and is written back, so later calls find
                // it directly.
                if (!TextUtils.isEmpty(cachedAfInfo)) {
                    afInfo = cachedAfInfo;

                    info.staticInfo.setAfAttrInfo(afInfo);
                }
            }
            dataFull = !TextUtils.isEmpty(afInfo);
        }

        if (AccountHelper.Holder.instance.configStore.shouldCollectGpReferrer() && !activated) {
            dataFull = dataFull && !TextUtils.isEmpty(info.staticInfo.getGpAttrInfo());

        }

        String dataMode = dataFull ? "FULL" : "PART";
        info.staticInfo.activeDataMode = dataMode;
        return dataMode;
    }


    /**
     * Activation goes ahead only if shouldCollectGpReferrer is off, or if afValid and activated
     * both hold. Any pending message 100 is removed before AttrActivator.activate runs.
     */
    public final void activate() {
        // The flag defaults to true when unset, so by default activation also needs fetched to be
        // true.
        boolean afValid = !AccountHelper.Holder.instance.configStore.getBoolean("c39d54cfe4a854093f7cafaa66b1d03a", true) || fetched;


        boolean gpValid = !AccountHelper.Holder.instance.configStore.shouldCollectGpReferrer() || (afValid && activated);

        if (gpValid) {

            // 完成归因获取后激活
            reportEventRecord("ACTIVATE_AFTER_FULL", "Activate after fetch gp and af", "info", false);
            HandlerDispatcher dispatcher = HandlerDispatcher.Holder.INSTANCE;
            if (dispatcher.logHandler != null && dispatcher.logHandler.hasMessages(100)) {
                HandlerDispatcher current = HandlerDispatcher.Holder.INSTANCE;
                if (current.logHandler != null) {
                    current.logHandler.removeMessages(100);
                }
            }
            components.getAttrService().activate(1, 2);
        }
    }
}
