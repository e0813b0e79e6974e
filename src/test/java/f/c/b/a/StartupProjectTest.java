/*
 * Runs a startup Project of three named tasks through StartupManager and checks the events it
 * reports. Tasks are built by name through a TaskFactory. The one named OnMain is marked to run on
 * the main thread; the other two run on the manager's executor. The test starts the project's
 * start task by hand, waits on a latch for the background pair, idles the main looper for
 * main-thread work, then polls for the finish event. It expects start first, one done per task,
 * one finish last, timings for all three tasks, and the manager marked finished.
 */
package f.c.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.uc.vidchat.Await.until;

import android.app.Application;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartupProjectTest {

    @Test
    public void projectRunsEveryTaskOnceThenReportsTheEndOnce() throws Exception {
        // Tasks add events from executor threads while the test thread reads them, so a list that
        // tolerates concurrent writes is used.
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch backgroundDone = new CountDownLatch(2);
        // The second Task argument is true only for OnMain, and run records whether the task
        // really ran on the main looper. Only the two background tasks count the latch down.
        ITaskCreator creator = name -> new Task(name, "OnMain".equals(name)) {
            @Override
            public void run() {
                events.add("run " + name + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
                if (!"OnMain".equals(name)) {
                    backgroundDone.countDown();
                }
            }
        };
        // A one-element array lets the anonymous callback hand its timing map out.
        final Map<String, Long>[] times = new Map[1];
        Project.Builder builder = new Project.Builder();
        builder.taskFactory = new TaskFactory(creator);
        builder.addTask("First");
        builder.addTask("Second");
        builder.addTask("OnMain");
        builder.project.addOnProjectExecuteListener(new OnProjectExecuteListener() {
            public void onTaskFinish(String taskName) { events.add("done " + taskName); }
            public void onProjectFinish() { events.add("finish"); }
            public void onProjectStart() { events.add("start"); }
        });
        builder.project.monitorCallback = new MonitorCallback() {
            public void onTaskExecuteTimes(Map<String, Long> map) { times[0] = map; }
            public void onProjectExecuteTime(long total) { }
        };
        StartupManager manager = StartupManager.getInstance(RuntimeEnvironment.getApplication());
        Project project = builder.build();
        // init runs after build, and the project is handed to the manager only after both.
        builder.init();
        manager.addProject(project);

        // The project added above is read back from the manager's list at index 3 and wired by
        // hand: a finish listener that reports to the manager, then the manager's executor, then
        // the start task.
        Project started = (Project) manager.projects.get(3);
        started.listenerHolder.add(new FinishListenerAdapter(started, new StartupFinishListener(manager)));
        started.setExecutor(manager.executor);
        started.startTask.start();

        // The background tasks get five seconds. Idling the main looper then runs OnMain and any
        // posted callbacks, and until keeps polling for a finish event that may arrive later.
        assertTrue(backgroundDone.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> events.contains("finish"));

        assertEquals("start", events.get(0));
        assertTrue(events.contains("run OnMain main"));
        assertTrue(events.contains("run First") && events.contains("run Second"));
        assertEquals(1, events.stream().filter("finish"::equals).count());
        assertEquals("finish", events.get(events.size() - 1));
        assertEquals(3, events.stream().filter(e -> e.startsWith("done ")).count());
        // The timing map covers exactly the three added tasks.
        assertEquals(3, times[0].size());
        assertTrue(manager.finished);
    }
}
