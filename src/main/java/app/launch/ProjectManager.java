/*
 * Builds a startup project of four named tasks, registers it with StartupManager and starts the
 * project chosen for the current process. TaskCreator turns each name into a Task.
 * ProjectLifecycleListener logs progress and posts true to projectReady when the project finishes,
 * and MonitorListener logs timings. projectReady holds false until that post.
 */
package app.launch;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import f.c.b.a.FinishListenerAdapter;
import f.c.b.a.ProcessUtils;
import f.c.b.a.Project;
import f.c.b.a.StartupConfig;
import f.c.b.a.StartupFinishListener;
import f.c.b.a.StartupManager;
import f.c.b.a.Task;
import f.c.b.a.TaskFactory;

import kotlin.jvm.internal.Intrinsics;

/**
 * 1. 外包给startup框架管理Task执行顺序和并发
 * 2. 设置projectReady的标志位
 */
public final class ProjectManager {

    public final Context context;
    /**
     * Starts false; ProjectLifecycleListener posts true when the project finishes.
     */
    public final MutableLiveData<Boolean> projectReady;

    public ProjectManager(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        this.context = context;
        this.projectReady = new MutableLiveData<>(Boolean.valueOf(false));
    }

    public final void start() {
        Project.Builder builder = new Project.Builder();
        TaskCreator taskCreator = new TaskCreator(context);
        builder.taskFactory = new TaskFactory(taskCreator);
        Intrinsics.checkExpressionValueIsNotNull(builder,
                "Project.Builder().withTa\u2026tor(TaskCreator(context))");
        // Each name must match a case in TaskCreator.createTask; an unknown name gets a null task.
        builder.addTask("SpaceXConfig");
        builder.addTask("Delay");
        builder.addTask("CmsService");
        builder.addTask("CommonWebViewService");

        final ProjectLifecycleListener listener = new ProjectLifecycleListener(this);
        builder.project.addOnProjectExecuteListener(listener);
        MonitorListener monitorListener = new MonitorListener();
        builder.project.monitorCallback = monitorListener;

        StartupManager manager = StartupManager.getInstance(context);
        builder.build();
        Project project = builder.project;
        builder.init();
        manager.addProject(project);

        Log.d("==ALPHA==", "start -> " + System.currentTimeMillis());

        // pick the project registered for the current process
        StartupManager startManager = StartupManager.getInstance(context);
        // A project already cached for this process is used first. Otherwise key 1 is used in the
        // main process and key 2 in any other process, then key 3 in either, else none. For
        // example, in a non-main process with only key 3 registered, the key 2 check fails and
        // project 3 starts.
        Object cachedProject = startManager.projectForCurrentProcess;
        Project startProject;
        if (cachedProject != null) {
            startProject = (Project) cachedProject;
        } else {
            SparseArray<Task> projects = startManager.projects;
            if (ProcessUtils.isInMainProcess(startManager.mContext) && projects.indexOfKey(1) >= 0) {
                startProject = (Project) projects.get(1);
            } else if (!ProcessUtils.isInMainProcess(startManager.mContext) && projects.indexOfKey(2) >= 0) {
                startProject = (Project) projects.get(2);
            } else if (projects.indexOfKey(3) >= 0) {
                startProject = (Project) projects.get(3);
            } else {
                startProject = null;
            }
        }
        if (startProject != null) {
            // The finish listener and the executor are set before startTask.start, so both are in
            // place before any task runs.
            StartupFinishListener finishListener = new StartupFinishListener(startManager);
            startProject.listenerHolder.add(new FinishListenerAdapter(startProject, finishListener));
            startProject.setExecutor(startManager.executor);
            startProject.startTask.start();
        } else if (StartupConfig.loggable) {
            Log.e("==ALPHA==", "No startup project for current process.");
        }
    }
}
