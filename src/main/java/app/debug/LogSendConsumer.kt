/*
 * Reports a log upload result as a toast. The emitted value is read as a Boolean, so null or a
 * non-Boolean value throws. On false, the message given at construction is first copied to the
 * system clipboard under a fixed label.
 */
package app.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.packages.get
import app.base.toast.ToastUtil
import io.reactivex.functions.Consumer

class LogSendConsumer<T>(private val message: String) : Consumer<T> {

    override fun accept(t: T) {
        val success = (t as Boolean?)!!
        val msg = if (success) {
            "Send logs success!"
        } else {
            val clipboard = get()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("vidchat App Log", message)
            clipboard.setPrimaryClip(clip)
            "Send logs success, but send Dingding Msg fail, the info in the Clipboard now~~"
        }
        ToastUtil.show(msg)
    }
}
