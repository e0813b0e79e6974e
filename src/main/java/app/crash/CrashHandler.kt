/*
 * Installs a process-wide uncaught exception handler that, after a crash, waits, optionally
 * schedules an alarm to relaunch the app's launch activity, finishes every tracked activity and
 * kills the process. init must run first: it stores the Application used later, registers
 * ActivityTracker to fill activityStack, and makes this object the default handler. exitApp
 * follows the same relaunch, finish and kill path for a deliberate exit.
 */
package app.crash

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log

/**
 * UncaughtException处理类
 */
@SuppressLint("StaticFieldLeak")
object CrashHandler: Thread.UncaughtExceptionHandler {
    @JvmField var TAG = "CrashHandler"
    /**
     * Set only by init, so calling exitApp before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mApplication: Application
    var restartEnabled = false
    var restartDelay: Long = 0

    // 是否已经发生异常
    @JvmField var crashing = false
    /**
     * ActivityTracker appends each activity as it is created, so the list is in creation order.
     */
    @JvmField val activityStack = ArrayList<Activity>(5)

    /**
     * @param restart 异常后是否重启启动
     * @param restartDelay 重启延时
     */
    fun init(application: Application, restart: Boolean, restartDelay: Long) {
        restartEnabled = restart
        this.restartDelay = restartDelay
        mApplication = application
        application.registerActivityLifecycleCallbacks(app.crash.ActivityTracker())

        // 获取系统默认的UncaughtException处理器
        Thread.getDefaultUncaughtExceptionHandler()
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * This method is invoked when the given thread terminates due to the given uncaught exception.
     * Any exception thrown by this method will be ignored by the Java Virtual Machine.
     * @param thread the thread
     * @param ex the exception
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        if (!crashing) Thread(CrashToast.INSTANCE).start()

        // Keeps the crashing thread, and with it the process, alive for three seconds while the
        // started thread runs.
        try { Thread.sleep(3000) } catch (e: InterruptedException) { Log.e(TAG, "uncaughtException() InterruptedException:$e") }
        // The alarm is registered with the system AlarmManager before the process is killed, so it
        // can still fire afterwards.
        if (restartEnabled) restartApp(mApplication, restartDelay)

        finishActivities()
        Process.killProcess(Process.myPid())
    }

    /**
     * 重启App
     *
     * @param context 上下文
     */
    fun restartApp(context: Context, restartDelay: Long) {
        with(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager) {
            try {
                val pm = context.packageManager
                // Null when the package has no launcher activity, and then no alarm is set; any
                // exception while scheduling is swallowed.
                val launchIntent = pm.getLaunchIntentForPackage(context.packageName)
                launchIntent?.also {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // RTC uses wall-clock time and does not wake a sleeping device.
                    val pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                    set(AlarmManager.RTC, System.currentTimeMillis() + restartDelay, pendingIntent)
                }
            } catch (e: Exception) {}
        }
    }

    /**
     * 退出App
     *
     */
    fun exitApp(restartDelay: Long) {
        CrashReporter.getCrashApi().onExit()
        restartApp(mApplication, restartDelay)
        finishActivities()
        Process.killProcess(Process.myPid())
    }

    fun finishActivities() {
        for (it in activityStack) {
            it.finish()
            it.overridePendingTransition(0, 0)
        }
    }

    fun getActivityNames(): String {
        val builder = StringBuffer()
        // Walks from the end, so the newest activity comes first, and each name ends with a
        // newline; an empty stack gives an empty string.
        for (i in activityStack.size - 1 downTo 0) {
            builder.append(activityStack[i].javaClass.name)
            builder.append("\n")
        }
        return builder.toString()
    }

    class ActivityTracker: Application.ActivityLifecycleCallbacks {

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityStack.add(activity)
        }

        override fun onActivityResumed(activity: Activity) {
        }
    }
}
