package app.launch;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import f.c.b.a.b_2;
import f.c.b.a.c_2;
import f.c.b.a.d_2;
import f.c.b.a.f_2;
import f.c.b.a.m_2;
import f.c.b.a.Project;
import f.c.b.a.Task;
import f.c.b.a.TaskFactory;

import kotlin.jvm.internal.Intrinsics;

/**
 * 1. 外包给startup框架管理Task执行顺序和并发
 * 2. 设置projectReady的标志位
 */
public final class ProjectManager {

    public final Context context;
    public final MutableLiveData<Boolean> projectReady;

    public ProjectManager(Context context) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        this.context = context;
        // projectReady starts false. Only ProjectLifecycleListener sets it true, when the project
        // finishes.
        this.projectReady = new MutableLiveData<>(Boolean.valueOf(false));
    }

    /**
     * Registers four named tasks, which TaskCreator builds. Then it starts the project chosen for
     * the current process.
     */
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

        d_2 manager = d_2.getInstance(context);
        builder.build();
        Project project = builder.project;
        builder.init();
        manager.a(project);

        Log.d("==ALPHA==", "start -> " + System.currentTimeMillis());

        // pick the project registered for the current process
        d_2 startManager = d_2.getInstance(context);
        Object cachedProject = startManager.yXa;
        Project startProject;
        if (cachedProject != null) {
            startProject = (Project) cachedProject;
        } else {
            SparseArray<Task> projects = startManager.zXa;
            if (f_2.ca(startManager.mContext) && projects.indexOfKey(1) >= 0) {
                startProject = (Project) projects.get(1);
            } else if (!f_2.ca(startManager.mContext) && projects.indexOfKey(2) >= 0) {
                startProject = (Project) projects.get(2);
            } else if (projects.indexOfKey(3) >= 0) {
                startProject = (Project) projects.get(3);
            } else {
                startProject = null;
            }
        }
        if (startProject != null) {
            // The finish listener is attached before the project starts, so the finish cannot be
            // missed.
            c_2 finishListener = new c_2(startManager);
            startProject.listenerHolder.add(new m_2(startProject, finishListener));
            startProject.setExecutor(startManager.AXa);
            startProject.startTask.start();
        } else if (b_2.pXa) {
            Log.e("==ALPHA==", "No startup project for current process.".toString());
        }
    }
}
