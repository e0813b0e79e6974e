/*
 * Decides when stored push messages become notifications. On arrival, a message is saved to the
 * store, added to the per-type quota and score maps, and routed through handleEvent. Later trigger
 * events reload the store, drop shown or expired messages, sort the rest and try them in order
 * until one is shown. Show handlers call back into onShow, deliver, onDelay and onOverdue, which
 * broadcast, schedule an alarm or mark the message shown. Shown ids, will-open ids and the two
 * maps are cached in fields and written through to preferences.
 */
package app.push.notification.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc.base.push.business.UpsBizService;

import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessDescriptor;
import app.ipc.message.handler.AlarmMessageHandler;
import app.push.parse.FullMessageBuilder;
import app.util.CommonUtils;

import push.message.PushMessage;
import push.message.PushMessageStore;
import push.message.PushPrefs;
import push.notification.BasePushHandler;
import push.notification.PushDispatcher;
import push.show.api.BadgeCallback;
import push.show.api.Logger;
import push.show.handler.ArriveShowHandler;
import push.show.handler.PervadeShowHandler;
import push.show.handler.SceneShowHandler;
import push.show.handler.ShowCallback;
import push.show.handler.ShowHandler;
import push.show.handler.TimeShowHandler;
import push.stat.PushStatReporter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送弹出控制
 */
public class PushShowController implements ShowCallback, BasePushHandler.Callback {

    /**
     * Holds the saved message JSON; onPushArrive writes to it and loadPendingMsgs reads every
     * message back from it.
     */
    public final PushMessageStore msgStore;

    /**
     * Consulted before a message is routed and updated with a badge count after each delivery;
     * tryShow clears the badge for non-arrival polls.
     */
    public BadgeCallback limitStrategy;

    /**
     * Sorted queue of unshown, unexpired messages rebuilt by loadPendingMsgs. It is also the lock
     * object for the poll loop and the pervade loop.
     */
    public final ArrayList<PushMessage> pendingMsgs = new ArrayList<>();

    /**
     * Receives shown messages through forward and pre-downloads icons. Its callback is pointed at
     * this controller in the constructor.
     */
    public PushDispatcher iconDownloader;

    public PushStatReporter statsReporter;

    /**
     * Target process passed along when onDelay registers an alarm.
     */
    public ProcessDescriptor upsScheduler;
    /**
     * 已弹出过的消息id
     */
    public List<String> pastMsgIds;

    public PushShowController(PushMessageStore msgStore, PushDispatcher iconDownloader, BadgeCallback limitStrategy, PushStatReporter statsReporter, ProcessDescriptor upsScheduler) {
        this.msgStore = msgStore;
        this.limitStrategy = limitStrategy;
        this.iconDownloader = iconDownloader;
        // With this assignment the downloader reports back to this controller through the
        // BasePushHandler.Callback methods.
        this.iconDownloader.mCallback = this;
        this.statsReporter = statsReporter;
        this.upsScheduler = upsScheduler;
    }
    /**
     * Walks the freshly loaded queue in sorted order and stops once showCount is positive after a
     * message has been handled. If showCount is already positive on entry, only the first message
     * is tried.
     */
    public final void showPendingMsgs(Context context, int showEvent) {
        synchronized (pendingMsgs) {
            //每次都从storage重新加载一遍消息
            loadPendingMsgs(context);

            if (pendingMsgs.isEmpty()) {
                return;
            }
            for (int i = 0; i < pendingMsgs.size(); i++) {
                PushMessage pendingMsg = pendingMsgs.get(i);
                handlePushMsg(context, pendingMsg, showEvent);
                //如果已有消息展示, 不再展示后续的消息
                boolean foundPush = showCount > 0;
                if (foundPush) {
                    CommonUtils.logInfo("ups-push_show", "poll has msg show : showCount:" + showCount);
                    break;
                }
            }
        }
    }
    /**
     * Polls only when the configured interval has passed since the last show time. A trigger
     * report is sent at most once per 14400000 ms, which is 4 hours.
     */
    public final void tryShow(Context context, int event) {
        CommonUtils.logInfo("ups-push_show", "tryShow --- event: " + event);
        // 每4个小时最多记录一次上报
        String last_tigger_time = PushPrefs.getPrefString(context, ("last_tigger_event_stat_time"));
        // A missing timestamp becomes -1, so the first call after install always reports.
        long stat_last = CommonUtils.isEmpty(last_tigger_time) ? -1 : Long.parseLong(last_tigger_time);
        // Math.abs makes a clock moved backwards by 4 hours or more count as elapsed too.
        if (Math.abs(System.currentTimeMillis() - stat_last) >= 14400000L) {
            statsReporter.reportTriggerPush(event);
            PushPrefs.setPrefString(context,"last_tigger_event_stat_time", String.valueOf(System.currentTimeMillis()));
        }

        // 轮询，时间间隔检测
        boolean checkInterval = false;
        long last_poll = PushPrefs.getLastShowTime(context);
        long push_interval = PushPrefs.Settings.mInstance.prefs.getLong("poll_msg_interval", 15);
        // With the default of 15 the threshold is 15*60*1000 = 900000 ms.
        if (Math.abs(System.currentTimeMillis() - last_poll) >= push_interval * 60 * 1000) {
            checkInterval = true;
        }

        if (checkInterval) {
            // For non-arrival events the counter and badge are reset first, so a show earlier in
            // the interval does not end this poll after its first message.
            if (event != 1) {
                showCount = 0;
                CommonUtils.logInfo("ups-push_show", "try show -- reset show count: showCount:" + showCount);
                limitStrategy.clearBadge();
            }

            showPendingMsgs(context, event);
            // 有消息展示、没有消息或者通知栏被屏蔽的话, reset状态
            if (showCount <= 0 && !pendingMsgs.isEmpty() && !PushPrefs.Settings.mInstance.isNotificationBlocked(context)) {
                return;
            }
            showCount = 0;
            CommonUtils.logInfo("ups-push_show", "try show -- after poll push msg reset show count: showCount:" + showCount);
        } else {
            CommonUtils.logInfo("ups-push_show", "tryShow --- checkInterval is false. return.");
        }
    }
    /**
     * 判断消息是否已经被显示
     * 1. context为空或msgId为空, 视为已显示
     * 2. 在已弹出的消息id列表中, 且不需要redisplay, 视为已显示
     * 3. 在已弹出的消息id列表中, 但在willOpen列表中, 需要redisplay
     */
    public boolean isMsgShown(Context context, String msgId) {
        if (context == null || CommonUtils.isEmpty(msgId)) {
            return true;
        }

        // Shown ids are read from the "past_msgs" preference once and then kept in memory;
        // markMsgShown updates both copies.
        if (pastMsgIds == null) {
            pastMsgIds = PushPrefs.getPastMsgs(context, "past_msgs");
        }
        boolean contains = pastMsgIds.contains(msgId);
        if (contains) {
            boolean willRedisplay = willOpenTracker.isWillOpen(context, msgId);
            if (willRedisplay) {
                CommonUtils.logInfo("ups-push_show", msgId + " will redisplay.");
            }
            contains = !willRedisplay;
        }
        return contains;
    }

    public void markMsgShown(Context context, String msgId) {
        if (context == null) {
            return;
        }

        if (pastMsgIds == null) {
            pastMsgIds = PushPrefs.getPastMsgs(context, "past_msgs");
        }
        // The list and the preference are both written only when the id is new, which keeps them
        // in step and free of duplicates.
        if (!pastMsgIds.contains(msgId)) {
            pastMsgIds.add(msgId);
            PushPrefs.addPastMsg(context, "past_msgs", msgId);
        }
    }
    /**
     * 在指定场景下展示渗透消息面板
     *
     * @param scene 展示场景
     */
    public void showPervadePanel(Context context, String scene) {
        // Only messages whose show_occasion parses to 0 and that are not shown are passed to a
        // pervade handler. pervadeStopped is reset here and checked for each message, so setting
        // it during the loop skips the rest.
        synchronized (pendingMsgs) {
            loadPendingMsgs(context);
            CommonUtils.logDebug("ups-push_show", "tryShowPushPervadeMsgPanel --- size = " + pendingMsgs.size());
            if (pendingMsgs.isEmpty()) {
                return;
            }
            pervadeStopped = false;
            for (int i = 0; i < pendingMsgs.size(); i++) {
                PushMessage msg = pendingMsgs.get(i);
                String showOccasion = msg.mNotificationData.get("show_occasion");
                int occasion = CommonUtils.parseIntOrZero(showOccasion);
                if (occasion == 0 && !isMsgShown(context, msg.getLocalCompactMsgId()) && !pervadeStopped) {
                    msg.mShowEvent = 6;
                    // Each message gets its own handler with a DelayedShowListener carrying the
                    // scene; a handler lacking context or callback is skipped.
                    ShowHandler showHandler = new PervadeShowHandler(context, new DelayedShowListener(this, scene));
                    if (null == showHandler.mContext || null == showHandler.mCallback) {
                        continue;
                    }
                    showHandler.handleMsg(msg);
                }
            }

        }
    }
    /**
     * Cleared at the start of every pervade pass; while it is true, the pass hands no further
     * messages to handlers.
     */
    public boolean pervadeStopped;
    /**
     * 处理各种事件
     * @param event 1: push到达, 2: 重试检查, 其他: 尝试弹出
     * @param data push到达时为消息
     */
    public void handleEvent(Context context, int event, Object data) {
        // Event 1 handles only the arriving message, after resetting showCount. Event 2 reaches
        // tryShow only when the retry interval has passed and the local hour is between 1 and 6.
        // Every other event goes straight to tryShow.
        if (context == null) {
            return;
        }

        switch (event) {
            case 1:
                if (data instanceof PushMessage) {
                    showCount = 0; // push arrive，重置状态
                    PushMessage pushMessage = (PushMessage) data;
                    CommonUtils.logInfo("ups-push_show", String.format("arrive msg, msgid=%s, channel=%s", pushMessage.getLocalCompactMsgId(), pushMessage.mPushChannel));
                    handlePushMsg(context, pushMessage, event);
                }
                break;
            case 2:
                // The retry timestamp is read with the application context but written back with
                // the passed context.
                Context appContext = app.packages.CommonUtils.get();
                // 判断上次重试的时间与现在是否超过了 重试间隔
                boolean checkInterval = false;
                String lastRetryTime = "";
                long lastRetryTimeMillis = -1;
                // If reading fails, -1 is stored and lastRetryTimeMillis stays -1, so the interval
                // check then passes.
                try {
                    lastRetryTime = PushPrefs.getPrefString(appContext, "last_retry_time");
                } catch (Exception e) {
                    PushPrefs.setPrefString(appContext, "last_retry_time", String.valueOf(lastRetryTimeMillis));
                }
                if (!CommonUtils.isEmpty(lastRetryTime)) {
                    lastRetryTimeMillis = Long.parseLong(lastRetryTime);
                }
                // The default of 30 gives 30*60*1000 = 1800000 ms.
                long retry_interval = PushPrefs.Settings.mInstance.prefs.getLong("check_retry_interval", 30) * 60 * 1000;
                if (Math.abs(System.currentTimeMillis() - lastRetryTimeMillis) >= retry_interval) {
                    checkInterval = true;
                }
                if (!checkInterval) {
                    return;
                }
                // 判断当前时间是否在1~6点之间
                boolean checkPeriod = false;
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                CommonUtils.logInfo("ups-push_show", "checkPeriod, hour=" + hour);
                // HOUR_OF_DAY from 1 to 6 inclusive covers 01:00 to 06:59 local time.
                if (hour >= 1 && hour <= 6) {
                    checkPeriod = true;
                }
                if (!checkPeriod) {
                    return;
                }
                // 满足两个条件，更新最后重试时间
                PushPrefs.setPrefString(context,"last_retry_time", String.valueOf(System.currentTimeMillis()));
                //not break
            default:
                tryShow(context, event);
                break;
        }
    }
    /**
     * 展现推送消息
     *
     * @param pushMsg
     */
    @Override
    public void onShow(Context context, PushMessage pushMsg) {
        // The will-open list is updated before the downloader gets the message. While the screen
        // is inactive, the id is added and persisted so isMsgShown lets the message be shown
        // again. Otherwise the id is removed and its flags are cleared.
        CommonUtils.logInfo("ups-push_show", "performPushShow --- msgId: " + pushMsg.getLocalCompactMsgId());

        {
            WillOpenTracker willOpenTracker = this.willOpenTracker;
            if (willOpenTracker != null) {
                String msgId = pushMsg.getLocalCompactMsgId();
                String notificationId = String.valueOf(pushMsg.getNotificationID(context));
                willOpenTracker.loadWillOpenMsgIds(context);
                // 后台时加入willOpen列表，前台时从列表移除
                if (CommonUtils.isScreenInactive(context)) {
                    if (!willOpenTracker.willOpenMsgIds.contains(msgId)) {
                        willOpenTracker.willOpenMsgIds.add(msgId);
                        String msg = " onPushShowStart mWillOpenMsgIds add msgId: " + msgId;
                        PushPrefs.saveWillOpen(context, msgId, notificationId, true);
                    }
                } else {
                    if (willOpenTracker.willOpenMsgIds.contains(msgId)) {
                        // remove drops one occurrence per call, so the loop repeats until every
                        // duplicate is gone.
                        while (willOpenTracker.willOpenMsgIds.remove(msgId)) {
                        }
                        PushPrefs.setWillOpenFlag(context, msgId, false);
                        PushPrefs.saveWillOpen(context, msgId, notificationId, false);
                    }
                }
            }
        }
        this.iconDownloader.forward(context, pushMsg);
    }

    /**
     * Records a finished show. It broadcasts the message, reports it, stores the show time,
     * increments showCount (which ends the loop in showPendingMsgs), marks the id shown, sets the
     * badge and subtracts the message's score.
     */
    @Override
    public void deliver(Context context, PushMessage pushMsg) {
        // 普通弹出
        try {
            Intent intent = new Intent("com.uc.intent.action.msg.show");
            intent.putExtra("notify_push", true);
            intent.putExtra("notify_push_show", true);
            intent.putExtra("notify_push_pervade", false);
            intent.putExtra("body", FullMessageBuilder.toJson(pushMsg));
            // setPackage limits delivery of the broadcast to receivers in this app; a failure is
            // only printed and the bookkeeping below still runs.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        statsReporter.reportPushShow(context, pushMsg);
        PushPrefs.setPrefString(context, "last_show_time", String.valueOf(System.currentTimeMillis()));
        showCount++;
        markMsgShown(context, pushMsg.getLocalCompactMsgId());

        limitStrategy.setBadgeCount(1);

        PushPrefs.recordItemEvent(context, pushMsg.mItemId, 2);
        // Redisplayed and forced messages leave the stored show count as it is.
        if (!pushMsg.mWillRedisplay && !pushMsg.isForceShow()) {
            PushPrefs.clearShowCount(context);
            PushPrefs.setShowCount(context, 1 + PushPrefs.getShowCount(context));
        }
        CommonUtils.logInfo("ups-push_show", " increaseShowNum. redisplay=" + pushMsg.mWillRedisplay);
        // Subtracting on show undoes what arrival added: with score 3 for its type, arrival raises
        // the total by 3 and this call lowers it by 3.
        updateScore(context, pushMsg, false);
        saveCounters(context);
        CommonUtils.logInfo("ups-push_show", "onShow Success");
    }

    /**
     * 消息已接收, 需要保存storage
     */
    public void onPushArrive(Context context, PushMessage pushMsg) {

        // The message is saved before any filtering, so a later loadPendingMsgs can still pick it
        // up if it is not shown now. Quota and score are counted only while the message is
        // unexpired.
        if (context == null || pushMsg == null) {
            return;
        }

        String content = FullMessageBuilder.toJson(pushMsg);
        if (null != content) {
            msgStore.saveMessage(content);
        }
        PushPrefs.recordItemEvent(context, pushMsg.mItemId, 1);

        if (!isExpired(pushMsg)) {
            recordPushQuota(context, pushMsg);
            updateScore(context, pushMsg, true);
            saveCounters(context);
        }

        // 配置尝试弹
        handleEvent(context, 1, pushMsg);

    }

    /**
     * Clears will-open state so a deleted message is not treated as a redisplay, then records item
     * event 4 and reports the deletion.
     */
    public void onPushDeleted(Context context, PushMessage pushMsg) {
        String log = "onPushMsgClickOrDelete --- msgid: " + pushMsg.getLocalCompactMsgId() + ", delete:  " + true;
        Logger logger = CommonUtils.logger;
        if (logger != null) {
            logger.w("pushbiz", log);
        }
        WillOpenTracker willOpenTracker = this.willOpenTracker;
        if (willOpenTracker != null) {
            willOpenTracker.removeWillOpen(context, pushMsg, true);
        }
        PushPrefs.recordItemEvent(context, pushMsg.mItemId, 4);
        statsReporter.reportPushDelete(context, pushMsg);
    }
    /**
     * The map is loaded from preferences on first use and created empty if nothing is stored. Each
     * message overwrites its type's entry with its own quota (fallback 0), so the last message of
     * a type wins. Messages without a type are skipped, and changes are written only by
     * saveCounters.
     */
    public final void recordPushQuota(Context context, PushMessage pushMsg) {
        // 统计每个业务线的弹出限额
        String pushFromType = pushMsg.mNotificationData.get("type");

        if (!CommonUtils.isEmpty(pushFromType)) {
            if (null == quotaMap) {
                quotaMap = PushPrefs.getTypeMap(context, "push_from_type_quato");
            }

            if (null == quotaMap) {
                quotaMap = new HashMap<>();
            }

            String quotaStr = pushMsg.mNotificationData.get("quota");
            int quota = CommonUtils.parseIntOr(quotaStr, 0);

            quotaMap.put(pushFromType, String.valueOf(quota));
            CommonUtils.logInfo("ups-push_show", String.format("pushFromType:%s,quota:%s", pushFromType, quota));
        }
    }
    /**
     * Both maps hold type to number as a String. They stay cached between calls and are emptied
     * whenever loadPendingMsgs rebuilds from the store.
     */
    public HashMap<String, Object> quotaMap;
    public HashMap<String, Object> scoreMap;
    /**
     * 立即展示PUSH消息
     */
    public void showPushImmediately(Context context, PushMessage msg) {
        if (context == null || msg == null) {
            return;
        }
        msg.mShowEvent = 5;
        CommonUtils.logInfo("ups-push_show", "showPushMsgImmediately, msgid=" + msg.mMsgId);

        if (isMsgShown(context, msg.getLocalCompactMsgId())) {
            return;
        }

        ShowHandler showHandler = new ArriveShowHandler(context, this);
        if (null == showHandler.mContext || null == showHandler.mCallback) {
            return;
        }

        showHandler.handleMsg(msg);
    }

    /**
     * One tracker instance serves isMsgShown, onShow, loadPendingMsgs and every removal path, so
     * all of them see the same cached id list.
     */
    public final WillOpenTracker willOpenTracker = new WillOpenTracker();

    /**
     * Broadcasts the stored last show time to receivers in this app; exceptions are only printed.
     */
    public void sendLastShowTime(Context context) {
        try {
            Intent intent = new Intent("com.UCMobile.taobao.push");
            intent.putExtra("notify_push", true);
            intent.putExtra("notify_push_show", true);
            intent.putExtra("notify_push_last_show_time", PushPrefs.getLastShowTime(context));
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 从storage加载消息
     */
    public final void loadPendingMsgs(Context context) {
        // If the store returns null, the previous queue and maps are kept as they were. Otherwise
        // both are emptied and rebuilt from every stored message that is neither shown nor
        // expired. Expired messages are marked overdue, which puts them in the shown list so later
        // loads skip them at the first check.
        if (null == pastMsgIds) {
            pastMsgIds = PushPrefs.getPastMsgs(context, "past_msgs");
        }

        List<PushMessage> queue = msgStore.loadMessages();
        if (null != queue) {
            pendingMsgs.clear(); // 清空
            if (null != quotaMap) {
                quotaMap.clear();
            }

            if (null != scoreMap) {
                scoreMap.clear();
            }

            for (PushMessage pushMessage : queue) {
                String msgId = pushMessage.getLocalCompactMsgId();
                if (isMsgShown(context, msgId)) {
                    continue;
                }
                if (isExpired(pushMessage)) {
                    markOverdue(context, pushMessage);
                    continue;
                }

                // 撤回的消息，确保能够弹出来，后续弹出及展示，依赖此标记
                recordPushQuota(context, pushMessage);
                updateScore(context, pushMessage, true);
                // This flag lets deliver leave the show count alone for messages shown a second
                // time.
                pushMessage.mWillRedisplay = willOpenTracker != null && willOpenTracker.isWillOpen(context, msgId);
                pendingMsgs.add(pushMessage);
            }

            saveCounters(context);
            // 排序
            Collections.sort(pendingMsgs, new NotificationComparator(this));
        }
    }
    /**
     * saveTypeMap takes a list, so each map is wrapped in a one-element list; a map that was never
     * created is not saved.
     */
    public final void saveCounters(Context context) {
        if (null != scoreMap) {
            List<Map<String, Object>> saveQuoto = new ArrayList<>();
            saveQuoto.add(scoreMap);
            PushPrefs.saveTypeMap(context, "push_from_type_score", saveQuoto);
        }

        if (null != quotaMap) {
            List<Map<String, Object>> saveQuoto = new ArrayList<>();
            saveQuoto.add(quotaMap);
            PushPrefs.saveTypeMap(context, "push_from_type_quato", saveQuoto);
        }
    }
    /**
     * 统计积分信息
     * @param add 到达处理 为 true；展现处理 为false
     */
    public final void updateScore(Context context, PushMessage msg, boolean add) {
        // 统计每个业务线的积分
        String pushFromType = msg.mNotificationData.get("type");

        // Example: for type "news" with a stored "5" and message score "3", arrival stores "8" and
        // a show stores "2". Values are cast to String, which matches what this method puts.
        if (CommonUtils.isEmpty(pushFromType)) {
            return;
        }

        if (null == scoreMap) {
            scoreMap = PushPrefs.getTypeMap(context, "push_from_type_score");
        }

        if (null == scoreMap) {
            scoreMap = new HashMap<>();
        }

        int score = readScore(msg);
        Object scoreObj = scoreMap.get(pushFromType);
        int scoreValue = scoreObj == null ? 0 : Integer.valueOf((String)scoreObj);
        if (add) {
            scoreValue += score;
        } else {
            scoreValue -= score;
        }
        scoreMap.put(pushFromType, String.valueOf(scoreValue));
        CommonUtils.logInfo("ups-push_show", String.format("setScore pushFromType:%s, score:%s", pushFromType, scoreValue));
    }
    public final int readScore(PushMessage msg) {
        // 获取积分
        String scoreStr = msg.mNotificationData.get("score");

        // A missing score falls back to 0, which leaves the type's total unchanged.
        return CommonUtils.parseIntOr(scoreStr, 0);
    }

    /**
     * Counts deliveries since the last reset. Arrival events and tryShow reset it, and
     * showPendingMsgs stops once it is positive.
     */
    public int showCount = 0;
    /**
     * 处理推送消息
     */
    public final void handlePushMsg(Context context, PushMessage pushMsg, int event) {
        if (context == null || pushMsg == null) {
            return;
        }
        // 读取消息配置的showOccasion
        String showOccasion = pushMsg.mNotificationData.get("show_occasion");
        int occasion = CommonUtils.parseIntOrZero(showOccasion);
        CommonUtils.logInfo("ups-push_show", "handlePushMsg, showOccasion = " + occasion + ", msgId = " + pushMsg.getLocalCompactMsgId() + ", channel = " + pushMsg.mPushChannel);

        // 如果是SHOW_ACTIVATE_BY_ARRIVE, showOccasion 为0，则按照activate逻辑走
        if (1 == event && (occasion == 0 || occasion > 1)) {
            CommonUtils.logInfo("ups-push_show", "if SHOW_ACTIVATE_BY_ARRIVE and showOccasion is 0 , don't show, event = " + event);
            // 判断 配置开关 & 场景开关 & 消息是否过期 & 通知栏开关
            boolean showNotification = PushPrefs.Settings.mInstance.prefs.getBoolean("should_show_notif", true);
            if (showNotification && CommonUtils.isChannelEnabled() && !isExpired(pushMsg) && !PushPrefs.Settings.mInstance.isNotificationBlocked(context)) {
                CommonUtils.logInfo("ups-push_show", "preDownloadIcon");
                this.iconDownloader.preDownloadIcon(context, pushMsg);
            }
            return;
        }

        if (limitStrategy.canShow(context, pushMsg)) {
            CommonUtils.logInfo("ups-push_show", "push limited by PushLimitStrategyProxy");
            return;
        }

        if (isMsgShown(context, pushMsg.getLocalCompactMsgId())) {
            return;
        }
        ShowHandler showHandler = null;

        if (occasion == -1) {  // 定时弹出
            showHandler = new TimeShowHandler(context, this);
        } else if (occasion == 1) {
            showHandler = new ArriveShowHandler(context, this);
        } else if (occasion == 0 || occasion == event) {
            showHandler = new SceneShowHandler(context, this);
        }

        if (null == showHandler) {
            statsReporter.reportIgnoredPush(pushMsg, "5");
        } else {
            // mShowEvent is set before the handler check, so it stays on the message even when the
            // handler is dropped.
            pushMsg.mShowEvent = event;
            if (null == showHandler.mContext || null == showHandler.mCallback) {
                return;
            }
            showHandler.handleMsg(pushMsg);
        }

    }

    /**
     * Clears will-open state and records item event 3, then sends a "click_push" report. The
     * report carries "slc" when the message has a show_time and "snc" otherwise.
     */
    public void reportPushClick(Context context, PushMessage pushMsg, int click_car, boolean hasDownloadIcon) {
        String log = "onPushMsgClickOrDelete --- msgid: " + pushMsg.getLocalCompactMsgId() + ", click:  " + true;
        Logger logger = CommonUtils.logger;
        if (logger != null) {
            logger.w("pushbiz", log);
        }
        WillOpenTracker willOpenTracker = this.willOpenTracker;
        if (willOpenTracker != null) {
            willOpenTracker.removeWillOpen(context, pushMsg, true);
        }
        PushPrefs.recordItemEvent(context, pushMsg.mItemId, 3);
        PushStatReporter statsReporter = this.statsReporter;
        boolean isReal = statsReporter.isRealtime(pushMsg);
        HashMap<String, String> params = PushStatReporter.buildPushParams(pushMsg);
        params.put(app.packages.CommonUtils.isNotEmpty(pushMsg.mNotificationData.get("show_time")) ? "slc" : "snc", "1");
        params.put("call_app", "quick");
        params.put("icon", hasDownloadIcon ? "1" : "0");
        params.put("real", isReal ? "1" : "0");
        params.put("psh_car", String.valueOf(click_car));
        statsReporter.reporter.report("push", "click_push", params);
    }

    @Override
    public void onDelay(Context context, PushMessage pushMsg, long accumulateTime) {
        CommonUtils.logInfo("ups-push_show", "performPushDelay --- msgId: " + pushMsg.getLocalCompactMsgId() + ", delayMillis: " + accumulateTime);
        Bundle bundle = new Bundle();
        bundle.putBoolean("push_show_delay", true);
        bundle.putString("push_msg", FullMessageBuilder.toJson(pushMsg));
        int notificationID = pushMsg.getDefaultNotificationID();
        ProcessDescriptor ups = this.upsScheduler;
        AlarmMessageHandler.AlarmParams arguments = new AlarmMessageHandler.AlarmParams();
        arguments.requestCode = (short) notificationID;
        arguments.method = 0;
        arguments.type = 1;
        arguments.triggerTime = System.currentTimeMillis() + accumulateTime;
        ProcessClient.getInstance().registerAlarm(arguments, ups, UpsBizService.class, bundle);
        this.iconDownloader.preDownloadIcon(context, pushMsg);
    }

    @Override
    public void onOverdue(Context context, PushMessage pushMsg) {
        markOverdue(context, pushMsg);
        statsReporter.reportIgnoredPush(pushMsg, "1");
    }

    /**
     * Same extras as the show broadcast in deliver, but with the pervade flag set, the scene added
     * and a different action.
     */
    public final void sendPervadeBroadcast(Context context, PushMessage pushMsg, String scene) {
        try {
            Intent intent = new Intent("com.UCMobile.taobao.push");
            intent.putExtra("notify_push", true);
            intent.putExtra("notify_push_show", true);
            intent.putExtra("notify_push_pervade", true);
            intent.putExtra("notify_push_pervade_scene", scene);
            intent.putExtra("body", FullMessageBuilder.toJson(pushMsg));
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The end time is show_end_time when it parses; otherwise it is the reference time plus
     * 14400000 ms. The reference is show_time when it parses, else the receive time. Example: a
     * message received at T with neither field expires once now passes T + 14400000.
     */
    public final boolean isExpired(PushMessage pushMsg) {
        String show_end_time_str = pushMsg.mNotificationData.get("show_end_time");
        // 收到push的时间为基准
        long ref_time = CommonUtils.parseDateToMillis(pushMsg.mNotificationData.get("show_time"));
        if (ref_time == -1) {
            ref_time = pushMsg.mRecvTime;
        }
        long end_time_millis = CommonUtils.parseDateToMillis(show_end_time_str);

        if (end_time_millis == -1) {
            end_time_millis = ref_time + 14400000L;
        }
        return end_time_millis < System.currentTimeMillis();
    }
    /**
     * Adding the id to the shown list keeps the message out of later queues. Removing it from
     * will-open keeps isMsgShown from treating it as a redisplay.
     */
    public final void markOverdue(Context context, PushMessage pushMsg) {
        CommonUtils.logInfo("ups-push_show", "performPushMsgOverdue --- msgId: " + pushMsg.getLocalCompactMsgId());
        // 已加到列表
        markMsgShown(context, pushMsg.getLocalCompactMsgId());
        PushPrefs.recordItemEvent(context, pushMsg.mItemId, 5);

        // 不展示，删除willopen标记
        WillOpenTracker willOpenTracker = this.willOpenTracker;
        if (willOpenTracker != null) {
            willOpenTracker.removeWillOpen(context, pushMsg, false);
        }
    }

}
