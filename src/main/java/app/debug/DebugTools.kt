/*
 * Debug helpers kept in one singleton. It holds a shared observable debug flag, builds Rx
 * observables backed by dialog emitters for text and key-value input, runs shell commands and
 * hides the soft keyboard. The work-number flow first reads a stored preference, and only falls
 * back to the input dialog when that value is empty.
 */
package app.debug

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.packages.isNotEmpty
import app.prefs2.AppPreferences
import com.uc.vidchat.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

/**
 * 用于管理一些调试功能
 */
object DebugTools {

    /**
     * 调试标识，默认是false。
     */
    @JvmStatic
    val debugFlag: ObservableBoolean = ObservableBoolean(false)


    /**
     * 获取工号，没有保存工号时显示工号输入框。
     */
    @JvmStatic
    fun showWorkNumberInput(fragment: Fragment): Observable<String> {
        // 从偏好设置中读取工号
        val workerNo = AppPreferences
                .getString("7da7a15d6717eb9306bf21436c00f4cb")
        // A stored work number skips the dialog and is emitted at once as a single item. Otherwise
        // the stored value is handed to the dialog as its initial text, the result is mapped
        // through WorkNumberInputHandler, and subscription is moved to the Android main thread.
        return if (isNotEmpty(workerNo)) {
            // 如果获取得到了工号，那么就使用得到的内容创建一个被观察者，并进行发射，然后
            // 返回一个被观察对象。
            Observable.just(workerNo)
        } else {
            // 如果没有获取到工号，
            // 则弹出输入框让用户输入
            createInputObservable(
                    fragment.activity,
                    fragment.childFragmentManager,
                    workerNo,
                    fragment.getString(R.string.uc_login))
                    .map(WorkNumberInputHandler(fragment))
                    .subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 创建参数输入的被观察者。
     */
    @JvmStatic
    fun createParamsObservable(
        activity: Activity?,
        fragmentManager: FragmentManager):
            Observable<MutableMap<String, String>> {
        // 创建一个MapInputDialogEmitter对象，并创建一个包含它的发射对象。
        return Observable.create(MapInputDialogEmitter(fragmentManager, activity))
    }

    /**
     * 创建一个输入工号的被观察者对象。
     *
     * @param activity 当前的上下文
     * @param fragmentManager 当前的fragment管理者。
     * @param workerNo 工号
     * @param title 标题
     * @return 被观察的对象。
     */
    @JvmStatic
    fun createInputObservable(
        activity: Activity?,
        fragmentManager: FragmentManager, workerNo: String?, title: String?
    ): Observable<String> {
        // 创建一个TextInputDialogEmitter对象，并创建一个包含它的发射对象。
        return Observable.create(
                TextInputDialogEmitter(
                        workerNo,
                        title,
                        fragmentManager,
                        activity))
    }

    /**
     * 执行Shell命令。
     */
    @JvmStatic
    fun execShellCommand(cmd: String) {
        // Runtime.exec(String) splits the command on whitespace and returns as soon as the process
        // starts. Its output and exit code are never read here.
        try {
            Runtime.getRuntime().exec(cmd)
        } catch (e: Throwable) {
            // Failures such as an unknown command are only printed, so callers get no signal that
            // the command did not run.
            e.printStackTrace()
        }
    }

    /**
     * 隐藏键盘。
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // 找到Activity根布局。
        val view = activity.findViewById<View>(android.R.id.content)

        // If the root content view is not found, nothing happens. Flag 0 hides the keyboard with
        // no extra conditions.
        view?.let {
            // 通过系统服务获取输入法管理者。
            val im = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // 隐藏输入法
            im.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

}
