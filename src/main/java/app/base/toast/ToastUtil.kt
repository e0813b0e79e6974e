package app.base.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.packages.getAppContext
import java.lang.ref.SoftReference

/**
 * Shows short toasts on the application context. One toast is kept in toastRef and reused, so a
 * new message replaces the text of the one on screen instead of queueing behind it.
 */
object ToastUtil {
    @JvmField
    var toastRef: SoftReference<Toast>? = null

    fun show(text: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(text) }
            return
        }
        var toast = toastRef?.get()
        if (toast == null) {
            toast = Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT)
            toastRef = SoftReference(toast)
        } else {
            toast.duration = Toast.LENGTH_SHORT
            toast.setText(text)
        }
        toast!!.show()
    }

    fun show(resId: Int) {
        show(getAppContext().getString(resId))
    }

    fun showToast(text: String?) {
        show(text)
    }

    fun showToast(resId: Int) {
        show(resId)
    }
}
