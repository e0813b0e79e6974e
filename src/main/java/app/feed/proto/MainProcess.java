/*
 * Builds the main process's manager as a lazily created singleton. Its descriptor comes from a
 * holder class and pairs id 0 with the main IPC service class. Once the process is created, it
 * attaches the push, CMS and account receivers. Death notices and the receiver registration
 * callbacks are accepted and do nothing.
 */
package app.feed.proto;

import com.uc.vidchat.business.process.main.MainIpcService;

import app.account.AccountPresenter;
import app.push.PushMainHandler;
import app.cms2.CmsService;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessDescriptor;
import app.ipc.message.ProcessManagerBase;

public class MainProcess extends ProcessManagerBase {

    public static MainProcess sInstance;

    public MainProcess() {
        super(MainDescriptorHolder.DESCRIPTOR);
    }

    /**
     * Synchronized, so concurrent first calls create only one shared instance. The public
     * constructor still lets other code build separate instances that do not go through this
     * field.
     */
    public static synchronized MainProcess getInstance() {
        if (sInstance == null) {
            sInstance = new MainProcess();
        }
        return sInstance;
    }

    @Override
    public void onProcessCreated() {
        addReceiver(new PushMainHandler(this));
        // The CMS receiver gets ProcessTag.CmsService.ordinal(), which is 1 because Common is
        // declared first at 0. Reordering or inserting enum constants changes the tag it receives.
        addReceiver(new CmsService(this, ProcessTag.CmsService.ordinal()));
        addReceiver(new AccountPresenter(this));
    }

    @Override
    public void onProcessDied(String process) {
    }

    @Override
    public void registerReceiver(ProcessBusinessReceiver receiver) {
    }

    @Override
    public void unregisterReceiver(ProcessBusinessReceiver receiver) {
    }

    public static ProcessDescriptor getDescriptor() {
        return MainDescriptorHolder.DESCRIPTOR;
    }

    public enum ProcessTag {
        Common,
        CmsService
    }

    /**
     * Holder idiom: DESCRIPTOR is built the first time the constructor or getDescriptor touches
     * this class. JVM class initialization makes that build run once.
     */
    private static class MainDescriptorHolder {
        public static final ProcessDescriptor DESCRIPTOR;

        static {
            ProcessDescriptor.ProcessDescriptorBuilder builder = new ProcessDescriptor.ProcessDescriptorBuilder();
            builder.mId = 0;
            builder.mClzProcess = MainProcess.class;
            builder.mClzIpcService = MainIpcService.class;

            DESCRIPTOR = builder.build();
        }
    }

}
