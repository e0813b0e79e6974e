/*
 * Runnable that ensures the logger's service registry has a DAU uploader, creating one from the
 * registry's info when missing. It then uploads DAU and restores pending events through the upload
 * service.
 */
package app.attr.task;

import app.attr.core.ServiceRegistry;
import attr.activate.task.DauUploader;
import app.attr.AttrManager;

public class AttrInitTask implements Runnable {

    public AttrInitTask(AttrTaskConfig config) {
    }

    @Override
    public void run() {
        ServiceRegistry services = AttrManager.SingletonHolder.INSTANCE.eventLogger.components;
        if (services.dauService == null) {
            services.dauService = new DauUploader(services.info);
        }
        services.dauService.uploadDau();
        AttrManager.SingletonHolder.INSTANCE.eventLogger.components.getUploadService().restoreEvents();
    }
}
