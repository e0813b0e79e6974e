/*
 * Turns a push message into a posted system notification and, when conditions allow, a floating
 * in-app window for the same message. The single method first fills the view holder of the builder
 * from pushConfig: it sets text, intents, priority, sound, vibrate and light defaults, and a
 * scaled large icon. It then lets the style from presenter write into the builder. From the holder
 * it makes the Notification by one of three routes: a supplied heads-up view, the platform
 * Notification.Builder, or an inflated RemoteViews layout. It posts the notification and then runs
 * the registered callbacks. The icon, second icon and resolved flag are read from the inherited
 * mNotificationData, and the last alert time lives in PushPrefs, so each call's alert decision
 * depends on earlier calls.
 */
package push.notification

import android.app.Notification
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import app.notify.NotificationBuilder
import app.util.CommonUtils
import com.garbeto.media.R
import app.display.DensityUtils
import common.thread.TaskExecutor
import push.message.PushMessage
import push.message.PushPrefs
import app.push.notification.fill.DismissRunnable
import app.push.notification.fill.HeadsUpInfo
import app.push.notification.fill.HeadsUpWindow
import app.push.parse.FullMessageBuilder
import push.show.api.MessageMarker
import push.show.api.LineBreakConfig
import push.notify.support.RemoteViewsBuilder
import push.show.api.SettingsMarker
import push.show.api.StatsReporter
import push.support.PushSettings
import util.text.StringFormatter

/**
 * pushConfig supplies the pending intents and the notification builder, presenter supplies the
 * style for a message, and bitmapScaler shrinks oversized icons; statsReporter is only handed to
 * the base class.
 */
class NotificationShower(
    val pushConfig: SettingsMarker,
    val presenter: StyleFactory,
    val bitmapScaler: MessageMarker,
    statsReporter: StatsReporter


) : BasePushHandler(statsReporter) {
    /**
     * Returns false with nothing posted and no callbacks run when presenter yields no style.
     * Otherwise it returns true, even if posting threw, because those exceptions are caught and
     * printed.
     */
    override fun sendNotification(context: Context, message: PushMessage): Boolean {
        val notificationData = mNotificationData
        val lastVibrateTime = PushPrefs.getLastVibrateTime(context)
        val currentTimeMillis = System.currentTimeMillis()
        val vibrateInterval = PushPrefs.Holder.mInstance.prefs.getInt("vibrate_interval", 5).toLong()
        // resolved is true only when the last alert is at least vibrate_interval minutes away in
        // either direction. Example: an interval of 5 gives 300000 ms, and a last alert 200000 ms
        // ago gives 200000 < 300000, so resolved is false and no sound, vibrate or light defaults
        // are set below.
        notificationData.resolved = !(Math.abs(lastVibrateTime - currentTimeMillis) < vibrateInterval * 60000L)
        val isForceShow = message.isForceShow
        val showInActiveProcess = if (Build.VERSION.SDK_INT < 26 && !isForceShow && PushPrefs.Holder.mInstance.prefs
                .getBoolean(
                    "push_show_in_bg_switch",
                    false
                )
        ) {
            CommonUtils.getProcessState(context).toInt() != 1
        } else true
        val msgParamBundle = Bundle().apply {
            putInt("push_carrier", 1)
            putBoolean("use_defaut_icon", notificationData.icon == null)
            putString("push_content", FullMessageBuilder.toJson(message))
            putString("bus", message.mBusinessType)
            putString("channel", message.mPushChannel)
        }
        val defaultIntent = pushConfig.createPendingIntent(context, message, msgParamBundle)
        pushConfig.createFallbackIntent(context, message, msgParamBundle)
        val deleteIntent = CommonUtils.buildDeletePendingIntent(context, message)
        val builder = pushConfig.createBuilder(context)
        val ticker = message.mNotificationData["ticker"]
        val title = message.mNotificationData["title"]
        val content = message.mNotificationData["text"]
        val spTick = CommonUtils.fromHtml(ticker)
        val spTitle = CommonUtils.fromHtml(title)
        val spContent = CommonUtils.fromHtml(content)
        // The cast throws ClassCastException unless pushConfig.createBuilder returns a
        // RemoteViewsBuilder.
        val notificationBuilder = (builder as RemoteViewsBuilder).viewHolder
        // A null or empty ticker, title or text leaves the holder's existing value in place.
        if (!TextUtils.isEmpty(spTick)) {
            notificationBuilder.tickerText = spTick
        }
        if (!TextUtils.isEmpty(spTitle)) {
            notificationBuilder.summary = spTitle
        }
        if (!TextUtils.isEmpty(spContent)) {
            notificationBuilder.contentText = spContent
        }
        notificationBuilder.whenMillis = System.currentTimeMillis()
        // auto-cancel flag
        notificationBuilder.baseFlags = notificationBuilder.baseFlags or Notification.FLAG_AUTO_CANCEL
        // The !! throws if either intent factory returned null.
        notificationBuilder.defaultIntent = defaultIntent!!
        notificationBuilder.deleteIntent = deleteIntent!!
        notificationBuilder.mPriority =
            if (showInActiveProcess) Notification.PRIORITY_MAX else Notification.PRIORITY_DEFAULT
        if (notificationData.resolved == true) {
            // Sound and vibrate default to on when the key is missing or unparsable, but light
            // defaults to off. Example: sound "0", vibrate missing and light "1" give
            // DEFAULT_VIBRATE or DEFAULT_LIGHTS.
            var defaults = if (CommonUtils.parseIntOr(message.mNotificationData["sound"], 1) == 1) Notification.DEFAULT_SOUND else 0
            val vibrate = CommonUtils.parseIntOr(message.mNotificationData["vibrate"], 1) == 1
            val light = CommonUtils.parseIntOr(message.mNotificationData["light"], 0) == 1
            if (vibrate) {
                defaults = defaults or Notification.DEFAULT_VIBRATE
            }
            if (light) {
                defaults = defaults or Notification.DEFAULT_LIGHTS
            }
            notificationBuilder.defaults = defaults
            // The time the next message's interval is measured from.
            if (defaults != 0) {
                // Stored only when some default is set, so a silent message does not restart the
                // interval window.
                PushPrefs.setPrefString(context, "last_vibrate_time", currentTimeMillis.toString())
            }
        }
        var icon = notificationData.icon
        if (icon != null) {
            val densityDpi = context.resources.displayMetrics.densityDpi
            // The cap is a quarter of densityDpi in pixels. Example: at 480 dpi the cap is 120, so
            // a 200-px-wide icon becomes 120x120 whatever its height; only the width is compared.
            val maxIconWidth = (densityDpi / 4).toFloat().toInt()
            if (icon.width > maxIconWidth) {
                icon = bitmapScaler.createScaledBitmap(icon, maxIconWidth, maxIconWidth, true)
            }
            // The !! throws if the scaler returns null.
            notificationBuilder.largeIcon = icon!!
        }
        message.mIsDefaultIcon = icon == null
        val data = mNotificationData
        // The shared text colours are created before the style and the custom layout below read
        // them.
        if (NotificationTextColors.instance == null) {
            NotificationTextColors.instance = NotificationTextColors(context)
        }
        // When style is null, control skips to the return false at the end.
        val style = presenter.create(context, message)
        if (style != null) {
            // deliver runs before any holder field is read below, so whatever it sets on builder
            // shapes which route is taken and how the notification looks.
            style.deliver(context, data, builder)
            val channel = CommonUtils.getPushChannel()
            // The !! throws when the push channel has no id.
            notificationBuilder.channelId = channel.mId!!
            CommonUtils.requireNonNull(
                notificationBuilder.channelId,
                "setChannelId() must be called before calling build()"
            )
            // A non-null heads-up view takes the last branch. Otherwise a zero badgeCount uses the
            // platform builder, and any other badgeCount uses the custom layout.
            val headsUpView = notificationBuilder.headsUpView
            var notification: Notification
            if (headsUpView == null) {
                if (notificationBuilder.badgeCount == 0) {
                    val platformBuilder = Notification.Builder(notificationBuilder.mContext)
                    platformBuilder.setWhen(notificationBuilder.whenMillis).setNumber(notificationBuilder.number)
                        .setContentIntent(notificationBuilder.defaultIntent)
                        .setDeleteIntent(notificationBuilder.deleteIntent)
                        .setTicker(notificationBuilder.tickerText)
                        .setSound(notificationBuilder.sound, notificationBuilder.audioStreamType)
                        .setVibrate(notificationBuilder.vibratePattern)
                        .setLights(notificationBuilder.ledArgb, notificationBuilder.ledOnMs, notificationBuilder.ledOffMs)
                        .setDefaults(notificationBuilder.defaults)
                        .setSmallIcon(notificationBuilder.smallIcon, notificationBuilder.iconLevel)
                    // setGroup needs API 24 and setChannelId needs API 26, so older releases skip
                    // them.
                    if (Build.VERSION.SDK_INT >= 24) {
                        platformBuilder.setGroup(notificationBuilder.groupKey)
                    }
                    if (Build.VERSION.SDK_INT >= 26) {
                        platformBuilder.setChannelId(notificationBuilder.channelId)
                    }
                    var breakLine: Boolean
                    val customContent = notificationBuilder.headsUpView
                    if (customContent == null) {
                        platformBuilder.setLargeIcon(notificationBuilder.getLargeIcon()).setContentTitle(notificationBuilder.summary)
                        // Style table: expandable lines with ellipsis give inBox, expandable lines
                        // with nextLine give bigText, a single line with ellipsis gives classical,
                        // and a single line with nextLine gives bigText. Any other mode leaves
                        // undefined, which is then passed to checkState as false.
                        var style = NotificationBuilder.Style.undefined
                        if (notificationBuilder.hasExpandableLines()) {
                            if (LineBreakConfig.LineBreakMode.ellipsis == notificationBuilder.ellipsizeMode) {
                                style = NotificationBuilder.Style.inBox
                            } else if (LineBreakConfig.LineBreakMode.nextLine == notificationBuilder.ellipsizeMode) {
                                style = NotificationBuilder.Style.bigText
                            }
                        } else if (LineBreakConfig.LineBreakMode.ellipsis == notificationBuilder.ellipsizeMode) {
                            style = NotificationBuilder.Style.classical
                        } else if (LineBreakConfig.LineBreakMode.nextLine == notificationBuilder.ellipsizeMode) {
                            style = NotificationBuilder.Style.bigText
                        }
                        CommonUtils.checkState(NotificationBuilder.Style.undefined != style, null)
                        if (NotificationBuilder.Style.inBox == style) {
                            val inboxStyle = Notification.InboxStyle()
                            val lines =
                                (notificationBuilder.contentText?.toString() ?: "").split("\\n".toRegex())
                                    .toTypedArray()
                            // Trailing empty lines are dropped by keeping everything up to the
                            // last non-empty one. Example: "a\n\nb\n\n" splits to a, "", b, "",
                            // "", the last non-empty index is 2, so a, "", b are added. Text with
                            // no non-empty line adds none.
                            for (line in lines.take(lines.indexOfLast { it.isNotEmpty() } + 1)) {
                                inboxStyle.addLine(line)
                            }
                            platformBuilder.setStyle(inboxStyle)
                            breakLine = true
                        } else if (NotificationBuilder.Style.bigText != style) {
                            if (NotificationBuilder.Style.classical == style) {
                                platformBuilder.setContentText(notificationBuilder.contentText)
                            } else {
                                CommonUtils.checkState(false, null)
                            }
                            breakLine = false
                        } else {
                            platformBuilder.setStyle(Notification.BigTextStyle().bigText(notificationBuilder.contentText))
                            breakLine = true
                        }
                        // setStyle replaces the style set above, so a picture overrides inbox or
                        // big text.
                        if (notificationBuilder.picture != null) {
                            platformBuilder.setStyle(Notification.BigPictureStyle().bigPicture(notificationBuilder.picture))
                            breakLine = true
                        }
                    } else {
                        platformBuilder.setContent(customContent)
                        breakLine = false
                    }
                    if (breakLine) {
                        notificationBuilder.mPriority = 5
                    }
                    // getNotification() builds the Notification. Priority is assigned after
                    // applyFlags, so the holder's mPriority is the final value.
                    notification = platformBuilder.notification
                    notificationBuilder.applyFlags(notification)
                    notification.priority = notificationBuilder.mPriority
                } else {
                    // This custom layout path trims the text into lines the same way as the inbox
                    // branch.
                    notification = notificationBuilder.buildNotification()
                    val lines = notificationBuilder.contentText?.toString()?.split("\\n".toRegex())?.let {
                        it.take(it.indexOfLast { it.isNotEmpty() } + 1)
                    }?.toTypedArray() ?: arrayOf()
                    // The two-line layout reads lines[1], so on that path the trimmed text needs
                    // at least two entries, or the indexing throws.
                    val brokenLine = notificationBuilder.hasExpandableLines()
                    val nativeView = RemoteViews(
                        notificationBuilder.mContext.packageName,
                        if (brokenLine) R.layout.notification_broken_line else R.layout.notification
                    )
                    val largeIcon = notificationBuilder.getLargeIcon()
                    if (largeIcon != null) {
                        nativeView.setImageViewBitmap(R.id.icon, largeIcon)
                        NotificationBuilder.applyMaxSize(notificationBuilder.mContext, nativeView, R.id.icon)
                    } else if (notificationBuilder.smallIconRes != 0) {
                        nativeView.setImageViewResource(R.id.icon, notificationBuilder.smallIcon)
                    } else {
                        nativeView.setViewVisibility(R.id.icon, View.GONE)
                    }
                    val summary = notificationBuilder.summary
                    if (summary != null) {
                        nativeView.setTextViewText(R.id.title, summary)
                        nativeView.setTextColor(R.id.title, NotificationTextColors.instance.titleColor)
                    }
                    var contentId = R.id.text
                    var contentContent: CharSequence? = null
                    if (brokenLine) {
                        nativeView.setTextViewText(R.id.text, lines[0])
                        StringFormatter.applyTextColor(
                            NotificationTextColors.instance,
                            "NotificationTextColors.getInstance()",
                            nativeView,
                            R.id.text
                        )
                        contentContent = lines[1]
                        contentId = R.id.text2
                    } else {
                        contentContent = notificationBuilder.contentText ?: ""
                    }
                    nativeView.setTextViewText(contentId, contentContent)
                    StringFormatter.applyTextColor(
                        NotificationTextColors.instance,
                        "NotificationTextColors.getInstance()",
                        nativeView,
                        contentId
                    )
                    // Ellipsis limits every text row in use to one line. nextLine allows two lines
                    // on the first row only. Any other mode sets no limit.
                    if (LineBreakConfig.LineBreakMode.ellipsis == notificationBuilder.ellipsizeMode) {
                        val maxLinesId = if (brokenLine) {
                            nativeView.setInt(R.id.text, "setMaxLines", 1)
                            R.id.text2
                        } else {
                            R.id.text
                        }
                        nativeView.setInt(maxLinesId, "setMaxLines", 1)
                    } else if (LineBreakConfig.LineBreakMode.nextLine == notificationBuilder.ellipsizeMode) {
                        nativeView.setInt(R.id.text, "setMaxLines", 2)
                    }
                    // The expand title is shown only when contentTitle is set, and tapping it
                    // fires contentIntent.
                    if (notificationBuilder.contentTitle != null) {
                        nativeView.setViewVisibility(R.id.expand_title, View.VISIBLE)
                        nativeView.setTextViewText(R.id.expand_title, notificationBuilder.contentTitle)
                        StringFormatter.applyTextColor(
                            NotificationTextColors.instance,
                            "NotificationTextColors.getInstance()",
                            nativeView,
                            R.id.expand_title
                        )
                        nativeView.setOnClickPendingIntent(
                            R.id.expand_title,
                            notificationBuilder.contentIntent
                        )
                    }
                    // badgeCount is used directly as a drawable resource id for the verbase image.
                    val badgeCount = notificationBuilder.badgeCount
                    if (badgeCount != 0) {
                        nativeView.setImageViewResource(R.id.verbase, badgeCount)
                        nativeView.setViewVisibility(R.id.verbase, View.VISIBLE)
                    }
                    notification.contentView = nativeView
                    notificationBuilder.applyFlags(notification)
                }
            } else {
                CommonUtils.requireNonNull(headsUpView, null)
                // On this route the supplied heads-up view becomes the collapsed content view.
                notification = notificationBuilder.buildNotification()
                notification.contentView = notificationBuilder.headsUpView
                notificationBuilder.applyFlags(notification)
            }
            // bigContentView is set through reflection. Any failure is printed, and the
            // notification is posted without an expanded view.
            if (notificationBuilder.customView != null) {
                try {
                    notification.javaClass.getField("bigContentView")[notification] =
                        notificationBuilder.customView
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            val notificationId = message.getNotificationID(context)
            try {
                // Below API 24 the extras get headsup=0, below API 23 an empty headsUpContentView
                // is also set, and system floating is then disabled. On API 24 and above it is
                // disabled only when push_show_fw_switch is on. An exception anywhere here also
                // skips posting.
                if (Build.VERSION.SDK_INT < 24) {
                    notification.extras.putInt("headsup", 0)
                    if (Build.VERSION.SDK_INT < 23) {
                        notification.headsUpContentView = RemoteViews(Parcel.obtain())
                    }
                    CommonUtils.disableFloatNotification(notification)
                } else if (PushPrefs.Holder.mInstance.prefs.getBoolean("push_show_fw_switch", false)) {
                    CommonUtils.disableFloatNotification(notification)
                }
                NotificationUtil.postNotification(
                    notificationId, notification,
                    CommonUtils.getPushChannel()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            CommonUtils.logInfo(
                "ups-push_show",
                "msg is showing now, msgid: " + message.getLocalCompactMsgId()
            )
            // The in-app window is considered only while the screen is active. Below API 24 it
            // also needs showInActiveProcess. From API 24 it additionally needs
            // push_show_fw_switch, the same switch that turned off system floating above, and
            // PushSettings.isFloatAllowed().
            if (!CommonUtils.isScreenInactive(context)) {
                var canHeads = false
                if (showInActiveProcess) {
                    val floatSwitch =
                        PushPrefs.Holder.mInstance.prefs.getBoolean("push_show_fw_switch", false)
                    canHeads = Build.VERSION.SDK_INT < 24 || floatSwitch && PushSettings.isFloatAllowed()
                }
                if (canHeads) {
                    val builder = HeadsUpInfo.Builder(context)
                    val logoBitmap = data.icon
                    val expandImage = data.secondIcon
                    val msgParamBundle = Bundle().apply {
                        putInt("push_carrier", 2)
                        putBoolean(
                            "push_use_defaut_icon",
                            logoBitmap == null
                        )
                        putString(
                            "push_content",
                            FullMessageBuilder.toJson(message)
                        )
                    }
                    val clickIntent =
                        pushConfig.createPendingIntent(context, message, msgParamBundle)
                    pushConfig.createFallbackIntent(
                        context, message,
                        msgParamBundle
                    )
                    val delIntent = clickIntent ?: CommonUtils.buildDeletePendingIntent(
                        context,
                        message
                    )
                    val headsUpTitle = CommonUtils.fromHtml(message.mNotificationData["title"])
                    val headsUpContent = CommonUtils.fromHtml(message.mNotificationData["text"])
                    if (!TextUtils.isEmpty(headsUpTitle)) {
                        builder.info.summary = headsUpTitle
                    }
                    if (!TextUtils.isEmpty(headsUpContent)) {
                        builder.info.mContent = headsUpContent
                    }
                    if (logoBitmap != null) {
                        builder.info.mIcon = logoBitmap
                    }
                    if (expandImage != null) {
                        builder.info.expandedImage = expandImage
                    }
                    val info = builder.info
                    info.clickIntent = delIntent
                    info.swipeIntent = null
                    info.keepOnScreen = false
                    info.pushData = message
                    info.mCode = notificationId
                    // The window is shown only when the style accepts the heads-up data. Its
                    // deliverHeadsUp may still change builder.info before that info is read again.
                    if (style.deliverHeadsUp(
                            context,
                            mNotificationData,
                            notification,
                            builder
                        )
                    ) {
                        val configuration = builder.info
                        if (configuration != null) {
                            // A non-positive DensityUtils.screenHeight falls back to the display's
                            // heightPixels. Screens shorter than the threshold get no window.
                            val customHeight = DensityUtils.screenHeight
                            val screenHeight = if (customHeight <= 0) {
                                DensityUtils.getDisplayMetrics().heightPixels
                            } else {
                                customHeight
                            }
                            if (screenHeight >= DensityUtils.getHeightThreshold()) {
                                val headsUpWindow = HeadsUpWindow()
                                // On the main thread the window is shown at once. Otherwise a
                                // DismissRunnable carrying the same window, id and info is posted
                                // to the main queue.
                                if (TaskExecutor.isMainThread()) {
                                    headsUpWindow.show(notificationId, configuration)
                                } else {
                                    TaskExecutor.post(
                                        TaskExecutor.TYPE_MAIN,
                                        DismissRunnable(headsUpWindow, notificationId, configuration)
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Callbacks run whenever a style existed, whether or not posting or the window
            // succeeded.
            mCallbacks?.forEach { it.deliver(context, message) }
            return true
        }
        return false
    }


}
