/*
 * Holds notification settings in mutable fields and copies them into a platform Notification field
 * by field rather than through Notification.Builder. Callers set the fields, call
 * buildNotification and then applyFlags, because building leaves flags untouched and applyFlags
 * replaces them outright. smallIcon and getLargeIcon supply fallback resources when no icon was
 * set. The companion holds device checks and a helper that caps the size of a view inside
 * RemoteViews.
 */
package app.notify

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import com.uc.vidchat.R
import app.packages.setFieldValue
import push.show.api.LineBreakConfig
import device.rom.RomUtils

class NotificationBuilder(val mContext: Context) {
    var picture: Bitmap? = null
    var customView: RemoteViews? = null
    var badgeCount: Int = 0
    var contentTitle: CharSequence? = null
    var channelId: String? = null
    var contentIntent: PendingIntent? = null
    var sound: Uri? = null
    var vibratePattern: LongArray? = null
    var ledArgb: Int = 0
    var ledOnMs: Int = 0
    var ledOffMs: Int = 0
    var defaults: Int = 0
    var baseFlags: Int = 0
    var smallIconRes: Int = 0
    var deleteIntent: PendingIntent? = null
    var summary: CharSequence? = null
    var contentText: CharSequence? = null
    var defaultIntent: PendingIntent? = null
    var number: Int = 0
    var headsUpView: RemoteViews? = null
    var iconLevel: Int = 0
    var groupSummary: Boolean = false
    var tickerText: CharSequence? = null
    var largeIconRes: Int = 0
    @JvmField
    var largeIcon: Bitmap? = null
    var ellipsizeMode = LineBreakConfig.LineBreakMode.ellipsis
    var whenMillis: Long = System.currentTimeMillis()

    var audioStreamType = -1
    var mPriority = PRIORITY_DEFAULT
    /**
     * Read from whenMillis once at construction, so a later change to whenMillis leaves the group
     * key as it was.
     */
    var groupKey: String = whenMillis.toString()

    fun buildNotification(): Notification {
        var notif = Notification()
        notif.`when` = this.whenMillis
        notif.icon = smallIcon
        notif.iconLevel = iconLevel
        notif.number = number
        // An explicit contentIntent wins, and defaultIntent is used only when it is null.
        notif.contentIntent = contentIntent ?: defaultIntent
        notif.deleteIntent = deleteIntent
        notif.tickerText = tickerText
        notif.sound = sound
        notif.audioStreamType = audioStreamType
        notif.vibrate = vibratePattern
        notif.ledARGB = ledArgb
        notif.ledOnMS = ledOnMs
        notif.ledOffMS = ledOffMs
        notif.defaults = defaults

        // Group key and channel id are written into the notification's fields reflectively
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) setFieldValue(notif, "mGroupKey", groupKey)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setFieldValue(notif, "mChannelId", channelId)

        // mPriority defaults to the Notification.PRIORITY_DEFAULT value held in PRIORITY_DEFAULT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) notif.priority = mPriority

        return notif
    }

    /**
     * True only for a group summary whose text has at least two lines.
     */
    fun hasExpandableLines(): Boolean {
        val contentText = this.contentText
        // Splits on newlines and drops trailing empty entries: "a\nb" gives two lines, "a\n" gives
        // one, and null text gives none.
        val lines = contentText?.toString()?.split("\\n".toRegex())?.dropLastWhile { it.isEmpty() } ?: listOf()
        return (lines.size >= 2 && groupSummary)
    }

    /**
     * A nonzero smallIconRes is used as is. Zero means unset, and the default is then
     * ic_notification on Xiaomi, MIUI, Huawei or Samsung builds and the white variant elsewhere.
     */
    val smallIcon: Int
        get() {
            var defIcon = smallIconRes
            if (defIcon == 0) {
                if (isSpecialDevice() || RomUtils.isHuawei() || RomUtils.isSamsung()) {
                    defIcon = R.drawable.ic_notification
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    defIcon = R.drawable.ic_notification_white
                } else {
                    defIcon = R.drawable.ic_notification_white
                }
            }
            return defIcon
        }

    /**
     * Replaces any flags already on notif with baseFlags, then adds FLAG_SHOW_LIGHTS if both LED
     * durations are nonzero or defaults includes DEFAULT_LIGHTS. For example, ledOnMs 500 with
     * ledOffMs 0 and no light default adds nothing.
     */
    fun applyFlags(notif: Notification) {
        notif.flags = baseFlags
        if (this.ledOnMs != 0 && this.ledOffMs != 0) {
            notif.flags = notif.flags or Notification.FLAG_SHOW_LIGHTS
        }
        if (defaults and Notification.DEFAULT_LIGHTS != 0) {
            notif.flags = notif.flags or Notification.FLAG_SHOW_LIGHTS
        }
    }

    /**
     * Prefers the bitmap, then largeIconRes, then the launcher icon, so the result is null only if
     * decoding the launcher resource also fails.
     */
    fun getLargeIcon(): Bitmap? {
        var avatar = largeIcon
        if (avatar == null && largeIconRes != 0) {
            avatar = BitmapFactory.decodeResource(mContext.resources, largeIconRes)
        }
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_launcher)
        }
        return avatar
    }



    companion object {

        @SuppressLint("InlinedApi")
        const val PRIORITY_MAX = Notification.PRIORITY_MAX

        @SuppressLint("InlinedApi")
        const val PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT

        fun isSpecialDevice(): Boolean {
            return RomUtils.isXiaomiBrand() || RomUtils.isXiaomiManufacturer() || RomUtils.isMiui()
        }

        /**
         * Sets the maximum width and height to a quarter of the screen's densityDpi in pixels, so
         * at 480 dpi both become 120. Null views are left alone.
         */
        fun applyMaxSize(aContext: Context, views: RemoteViews?, viewId: Int) {
            if (views == null) return
            val res = aContext.resources
            val maxSize = (res.displayMetrics.densityDpi / 4).toFloat()
            val maxSizes = floatArrayOf(maxSize, maxSize)
            views.setInt(viewId, "setMaxWidth", maxSizes[0].toInt())
            views.setInt(viewId, "setMaxHeight", maxSizes[1].toInt())
        }
    }

    enum class Style {
        undefined,
        classical,
        bigText,
        inBox
    }
}
