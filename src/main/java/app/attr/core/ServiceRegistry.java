package app.attr.core;

import attr.activate.task.AttrActivator;
import attr.activate.task.ConfigFetcher;
import attr.activate.task.DauUploader;
import attr.activate.task.ErrorUploader;
import attr.activate.task.EventUploader;

/**
 * Holds the service objects that share one InfoCollector. Each field stays null until a caller
 * creates it.
 */
public class ServiceRegistry {

    public InfoCollector info; // 信息收集类

    public AttrActivator attrService; // 归因激活

    public ConfigFetcher configService; // 配置拉取

    public DauUploader dauService; // DAU 激活

    public EventUploader eventService; // 事件上传

    public ErrorUploader errorService; // 错误上传


    public ServiceRegistry(InfoCollector info) {
        this.info = info;
    }


    /**
     * Creates AttrActivator on first use, and later calls return the same instance.
     */
    public AttrActivator getAttrService() {
        if (attrService == null) {
            attrService = new AttrActivator(info);
        }
        return attrService;
    }

    /**
     * Creates EventUploader on first use (its start restores the events kept for a later batch),
     * and later calls return the same instance.
     */
    public EventUploader getUploadService() {
        if (eventService == null) {
            eventService = new EventUploader(info);
        }
        return eventService;
    }

}
