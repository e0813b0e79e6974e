package app.attr.task;

import app.attr.core.ServiceRegistry;
import attr.activate.task.DauUploader;
import com.attr.sdk.task.source.AttrManager;

public class AttrInitTask implements Runnable {

    public AttrInitTask(AttrTaskConfig config) {
    }

    @Override
    public void run() {
        ServiceRegistry services = AttrManager.Holder.INSTANCE.controller.services;
        // The DAU uploader is created on the first run and reused by later runs.
        if (services.errorService == null) {
            services.errorService = new DauUploader(services.info);
        }
        // DAU is uploaded first, then the queued upload runs.
        services.errorService.uploadDau();
        AttrManager.Holder.INSTANCE.controller.services.getUploadService().upload();
    }
}
