/*
 * Builds the push message pipeline once per factory, caches it in channel, and on every
 * createChannel call copies user settings from AppPrefs into the shared PushPrefs store. A message
 * enters through PushMessageHandler, which routes through the CompositeRouteMatcher (a
 * PushRouteMatcher, then a ChannelRouteMatcher) and the PushBodyParser. Matched messages reach
 * PushShowController, which draws on PushMessageStore, a FilterChain holding one ShowFilter, and a
 * PushDispatcher that forwards to NotificationShower. Building the pipeline also sets process-wide
 * statics in CommonUtils: the logger, the preference store factory and the notification channel
 * config.
 */
package push.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.prefs3.AppPrefs;
import push.notify.support.PreferenceStoreFactory;
import push.notify.support.PushIntentFactory;
import push.notify.support.PushLogger;
import push.notify.support.TrackingReporter;
import app.ipc.message.ProcessDescriptor;
import push.model.PushContext;
import push.show.api.ChannelMarker;
import push.show.api.ServiceMarker;
import push.message.PushMessageStore;
import push.message.PushPrefs;
import push.route.ChannelRouteMatcher;
import push.route.CompositeRouteMatcher;
import push.route.PushMessageHandler;
import app.push.filter.FilterChain;
import app.push.filter.ShowFilter;
import push.notification.BasePushHandler;
import push.notification.ChannelConfig;
import push.notification.FallbackStyleFactory;
import push.notification.NotificationShower;
import push.notification.PushDispatcher;
import app.push.parse.PushBodyParser;
import app.push.notification.queue.PushShowController;
import push.route.traffic.TrafficMessageReader;
import push.support.BitmapLoader;
import push.support.NotificationSender;
import push.stat.PushStatReporter;
import app.util.CommonUtils;
import push.channel.monitor.ResidentProcess;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 组装外部需要的实例化消息处理链路
 */
public final class PushComponentFactory implements ServiceMarker {

    /**
     * Context handed to every component built here and used for each AppPrefs read in
     * copySettings.
     */
    public final Context mContext;
    /**
     * Null until the first createChannel finishes building; from then on every call reuses this
     * instance.
     */
    public PushContext channel;

    public PushComponentFactory(Context context) {
        // A null context fails fast in the Kotlin null check, so mContext is never null
        // afterwards.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "mContext");
            throw null;
        }

        mContext = context;
    }

    public PushContext createChannel() {

        Context context = mContext;
        // The chain is built once, so the show controller keeps its queue between messages; the
        // settings are copied on every call.
        if (channel != null) {
            return copySettings(context, channel);
        }

        ChannelConfig pushChannel = new ChannelConfig("Notify", "Push", "Push Notification");
        // IMPORTANCE_HIGH and the other NotificationManager importance levels exist only from API
        // 24, so older devices keep the config's own default.
        if (Build.VERSION.SDK_INT >= 24) {
            pushChannel.importance = NotificationManager.IMPORTANCE_HIGH;
        }

        // A single TrackingReporter feeds both NotificationShower and PushStatReporter, so every
        // statistic reaches the same analytics sink.
        TrackingReporter stat = new TrackingReporter();
        PushIntentFactory intentFactory = new PushIntentFactory();

        CommonUtils.checkState(true, "Notification Delegate must not null");
        CommonUtils.checkState(true, "aPushStat Delegate must not null");

        BitmapLoader bitmapLoader = new BitmapLoader();
        FallbackStyleFactory fallbackStyleFactory = new FallbackStyleFactory(null);
        NotificationShower pushHandler = new NotificationShower(intentFactory, fallbackStyleFactory, bitmapLoader, stat);

        // The list holds one handler; the loop further down wires each entry in it to the
        // dispatcher.
        List<ChannelMarker> handlers = new ArrayList<>();
        handlers.add(pushHandler);

        PushRouteMatcher pushRouteMatcher = new PushRouteMatcher();

        // Checked non-null below before it is passed to the show controller and to PushContext.
        ProcessDescriptor processDescriptor = ResidentProcess.getDescriptor();

        PreferenceStoreFactory preferenceStoreFactory = new PreferenceStoreFactory();
        PushLogger logger = new PushLogger();

        TrafficMessageReader trafficReader = new TrafficMessageReader();
        // A second loader, separate from the one inside NotificationShower, reserved for
        // NotificationSender.
        BitmapLoader senderBitmapLoader = new BitmapLoader();
        FilterChain filterChain = new FilterChain();

        CommonUtils.requireNonNullMessage(processDescriptor, "processDescriptor not set, must resident process descriptor");
        CommonUtils.requireNonNullMessage(handlers, "INotificationStrategy not set");

        PushStatReporter pushStatReporter = new PushStatReporter(stat);

        // PushRouteMatcher goes in first; ChannelRouteMatcher is appended only after the show
        // controller it needs has been built.
        CompositeRouteMatcher compositeRouteMatcher = new CompositeRouteMatcher();
        //业务方未接入消息处理链路，会走一层空处理
        compositeRouteMatcher.matchers.add(pushRouteMatcher);

        PushBodyParser parser = new PushBodyParser(compositeRouteMatcher);
        PushMessageStore messageStore = new PushMessageStore(trafficReader, parser);

        // Installs the logger globally before the remaining components are constructed.
        CommonUtils.logger = logger;

        ShowFilter showFilter = new ShowFilter(pushStatReporter);

        filterChain.filters.add(showFilter);

        NotificationSender notificationSender = new NotificationSender(senderBitmapLoader, pushStatReporter);
        PushDispatcher dispatcher = new PushDispatcher(notificationSender);

        // 处理器注册回调并共享分发器的状态
        for (ChannelMarker channelMarker : handlers) {
            if (channelMarker instanceof BasePushHandler) {
                BasePushHandler basePushHandler = (BasePushHandler) channelMarker;
                // The callback list is created lazily, so a handler that starts without one can
                // still receive the dispatcher.
                if (basePushHandler.mCallbacks == null) {
                    basePushHandler.mCallbacks = new ArrayList<>();
                }
                basePushHandler.mCallbacks.add(dispatcher);
                basePushHandler.dispatchState = dispatcher.dispatchState;
            }
            // Every handler is added to the dispatcher, whether or not it is a BasePushHandler.
            dispatcher.handlers.add(channelMarker);
        }
        // 底层存储用file
        app.util.CommonUtils.statsMarker = preferenceStoreFactory;
        PushShowController showController = new PushShowController(
                messageStore, dispatcher, filterChain, pushStatReporter, processDescriptor);

        ChannelRouteMatcher channelRouteMatcher = new ChannelRouteMatcher(context, pushStatReporter, showController);
        compositeRouteMatcher.matchers.add(channelRouteMatcher);

        PushMessageHandler messageHandler = new PushMessageHandler(compositeRouteMatcher, parser, pushStatReporter);

        // Published globally together with its importance level.
        CommonUtils.pushChannel = pushChannel;

        PushContext channelBizImpl =
                new PushContext(context, processDescriptor, 0, messageHandler, showController, parser, null);

        Intrinsics.checkNotNullExpressionValue(channelBizImpl, "channelBizImpl");

        // Cached before copySettings runs, so later calls skip the build and only refresh the
        // settings.
        channel = channelBizImpl;
        return copySettings(context, channelBizImpl);
    }

    /**
     * Reads each setting from AppPrefs with a default and writes it into the PushPrefs singleton,
     * often under a different key, e.g. push_switch becomes should_show_notif, defaulting to true.
     * The PushContext is returned unchanged, and because this runs on every createChannel, an
     * AppPrefs change shows up on the next call.
     */
    public PushContext copySettings(Context context, PushContext channelBizImpl) {
        PushPrefs instance = PushPrefs.Holder.mInstance;

        boolean showNotification = AppPrefs.INSTANCE.getBoolean(context, "push_switch", true);

        instance.values.putBoolean("should_show_notif", showNotification);

        // A limit that was never stored reads as 0.
        int showLimit = AppPrefs.getIntDefault(AppPrefs.INSTANCE, context, "push_show_limit", 0, 4);

        instance.values.putInt("msg_limit", showLimit);

        int vibrateInterval = AppPrefs.getIntDefault(AppPrefs.INSTANCE, context, "vibrate_interval", 0, 4);

        instance.values.putInt("vibrate_interval", vibrateInterval);

        // Written as a constant, whatever AppPrefs holds.
        instance.values.putString("notif_icon_net", "4g");

        boolean showFwSwitch = AppPrefs.getBooleanDefault(AppPrefs.INSTANCE, context, "allow_show_fw_brand", false, 4);

        instance.values.putBoolean("push_show_fw_switch", showFwSwitch);

        // When unset, the retry interval is copied as 30 and the poll interval as 15, both stored
        // as longs.
        long retryInterval = AppPrefs.INSTANCE.getLong(context, "broadcast_trigger_interval", 30L);

        instance.values.putLong("check_retry_interval", retryInterval);

        long pollInterval = AppPrefs.INSTANCE.getLong(context, "poll_msg_interval", 15L);

        instance.values.putLong("poll_msg_interval", pollInterval);

        int notificationLimit = AppPrefs.getIntDefault(AppPrefs.INSTANCE, context, "push_notification_limit", 0, 4);

        instance.values.putInt("push_ntf_limit", notificationLimit);

        return channelBizImpl;
    }
}
