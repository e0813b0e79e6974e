/*
 * Logs startup project events and signals readiness when the project finishes. On the first finish
 * it also sets AttrState.enabled, emits true on StateFlags.readyFlag and sends a business message
 * of type 101. Every finish posts true to the manager's projectReady.
 */
package app.launch;

import android.util.Log;

import app.attribution.AttrState;
import app.feed.proto.MainProcess;
import app.ipc.message.ProcessClient;
import app.ipc.message.Message2;
import app.observer.StateFlags;

import f.c.b.a.OnProjectExecuteListener;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectLifecycleListener implements OnProjectExecuteListener {

    private final ProjectManager projectManager;

    public ProjectLifecycleListener(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    @Override
    public void onTaskFinish(String taskName) {
        if (taskName == null) {
            Intrinsics.checkNotNullParameter(taskName, "taskName");
            throw null;
        }
        Log.d("==ALPHA==", "project task " + taskName + " finish");
    }

    @Override
    public void onProjectFinish() {
        Log.d("==ALPHA==", "project finish");
        // AttrState.enabled guards the one-time steps, so a later finish repeats only the
        // projectReady post.
        if (!AttrState.enabled) {
            AttrState.enabled = true;
            StateFlags.readyFlag.accept(true);

            ProcessClient.getInstance().sendMessage(
                    Message2.obtainBusinessMessage((short) 101,
                            MainProcess.getDescriptor(), MainProcess.getDescriptor()));
        }

        // postValue hands the value to LiveData observers on the main thread, so this listener can
        // run on a worker thread.
        projectManager.projectReady.postValue(true);
    }

    @Override
    public void onProjectStart() {
        Log.d("==ALPHA==", "project start");
    }
}
