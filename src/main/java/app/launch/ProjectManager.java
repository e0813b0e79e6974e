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
import f.c.b.a.n_2;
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
        n_2.b_2 builder = new n_2.b_2();
        TaskCreator taskCreator = new TaskCreator(context);
        builder.PXa = new TaskFactory(taskCreator);
        Intrinsics.checkExpressionValueIsNotNull(builder,
                "Project.Builder().withTa\u2026tor(TaskCreator(context))");
        // Each name must match a case in TaskCreator.createTask; an unknown name gets a null task.
        builder.gb("SpaceXConfig");
        builder.gb("Delay");
        builder.gb("CmsService");
        builder.gb("CommonWebViewService");

        final ProjectLifecycleListener listener = new ProjectLifecycleListener(this);
        builder.OXa.a(listener);
        MonitorListener monitorListener = new MonitorListener();
        builder.OXa.bYa = monitorListener;

        d_2 manager = d_2.getInstance(context);
        builder.Qu();
        n_2 project = builder.OXa;
        builder.init();
        manager.a(project);

        Log.d("==ALPHA==", "start -> " + System.currentTimeMillis());

        // pick the project registered for the current process
        d_2 startManager = d_2.getInstance(context);
        Object cachedProject = startManager.yXa;
        n_2 startProject;
        if (cachedProject != null) {
            startProject = (n_2) cachedProject;
        } else {
            SparseArray<Task> projects = startManager.zXa;
            if (f_2.ca(startManager.mContext) && projects.indexOfKey(1) >= 0) {
                startProject = (n_2) projects.get(1);
            } else if (!f_2.ca(startManager.mContext) && projects.indexOfKey(2) >= 0) {
                startProject = (n_2) projects.get(2);
            } else if (projects.indexOfKey(3) >= 0) {
                startProject = (n_2) projects.get(3);
            } else {
                startProject = null;
            }
        }
        if (startProject != null) {
            // The finish listener is attached before the project starts, so the finish cannot be
            // missed.
            c_2 finishListener = new c_2(startManager);
            startProject.MXa.a(new m_2(startProject, finishListener));
            startProject.a(startManager.AXa);
            startProject.NXa.start();
        } else if (b_2.pXa) {
            Log.e("==ALPHA==", "No startup project for current process.".toString());
        }
    }
}
