/*
 * Maps task names to the four startup tasks that ProjectManager registers. Each task is a static
 * nested Task subclass whose constructor passes its name to super. Each run does one piece of
 * startup work: it initializes the JS bridge service, sends a process message, sleeps one second,
 * or sets up experiments from dynamic config.
 */
package app.launch;

import android.content.Context;

import app.config2.DynamicConfig;
import app.experiment.SpaceXConstants;
import app.experiment.SpaceXExperimentManager;
import app.feed.proto.MainProcess;
import app.ipc.message.ProcessClient;
import app.ipc.message.Message2;
import app.reader.state.JsBridgeService;
import lib.app.spacex.Spacex;

import f.c.b.a.ITaskCreator;
import f.c.b.a.Task;

import kotlin.jvm.internal.Intrinsics;

public final class TaskCreator implements ITaskCreator {

    /**
     * Returns null for any name not listed here. Names must match those passed to builder.addTask
     * in ProjectManager.
     */
    public Task createTask(String taskName) {
        if (taskName == null) {
            Intrinsics.checkNotNullParameter(taskName, "taskName");
            throw null;
        }
        Task task = null;
        switch (taskName) {
            case "SpaceXConfig":
                task = new SpaceXConfigTask();
                break;
            case "Delay":
                task = new DelayTask();
                break;
            case "CmsService":
                task = new CmsServiceTask();
                break;
            case "CommonWebViewService":
                task = new CommonWebViewTask();
                break;
        }
        return task;
    }

    /**
     * The context is checked for null but not stored, and no task reads it.
     */
    public TaskCreator(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    public static final class CommonWebViewTask extends Task {

        @Override
        public void run() {
            JsBridgeService.InstanceHolder.INSTANCE.init();
        }

        public CommonWebViewTask() {
            // Each task's name passed to super must equal its case label in createTask.
            super("CommonWebViewService");
        }
    }

    public static final class CmsServiceTask extends Task {

        @Override
        public void run() {
            // Builds a business message tagged with the CmsService ordinal and type 100, passing
            // MainProcess's descriptor as both descriptor arguments, and sends it through
            // ProcessClient.
            Message2 message = Message2.obtainBusinessMessage(
                    MainProcess.ProcessTag.CmsService.ordinal(), (short) 100,
                    MainProcess.getDescriptor(), MainProcess.getDescriptor());
            Intrinsics.checkExpressionValueIsNotNull(message,
                    "ProcessMessage.obtainBus\u2026nProcess.getDescriptor())");
            ProcessClient.getInstance().sendMessage(message);
        }

        public CmsServiceTask() {
            super("CmsService");
        }
    }

    public static final class DelayTask extends Task {

        @Override
        public void run() {
            // An interrupt during the one-second sleep comes out as the InterruptedException
            // itself, rethrown unchecked through sneakyThrow because run declares no checked
            // exceptions.
            try {
                Thread.sleep(1000L);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        // rethrows the original throwable without wrapping it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the original throwable is thrown unchanged;
            // the RuntimeException return type only lets the caller write throw.
            throw (T) thrown;
        }

        public DelayTask() {
            super("Delay");
        }
    }

    public static final class SpaceXConfigTask extends Task {

        @Override
        public void run() {
            // Experiments are on only when the switch value equals "1". The default "1" turns them
            // on when the key is missing, and any other value, such as "0", turns them off.
            boolean enabled =
                    Intrinsics.areEqual("1",
                            DynamicConfig.Companion.get(
                                    SpaceXConstants.getSdkSwitchKey(),
                                    "1"));

            // initSdk must run before the manager is read. If the manager is still null, the
            // check throws AssertionError.
            SpaceXExperimentManager.INSTANCE.initSdk();
            Spacex spacex = Spacex.SdkHolder.mInstance;
            if (spacex.manager == null) {
                throw new AssertionError("manager");
            }
            // setExpEnabled is called in both cases, while refreshTriggeredExps runs only when
            // experiments are on.
            spacex.manager.setExpEnabled(enabled);
            if (enabled) {
                SpaceXExperimentManager.INSTANCE.refreshTriggeredExps();
            }
        }

        public SpaceXConfigTask() {
            // This task passes a second argument, false, while the other three tasks use the
            // one-argument constructor.
            super("SpaceXConfig", false);
        }
    }
}
