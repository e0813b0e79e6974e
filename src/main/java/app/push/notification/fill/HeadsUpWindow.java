/*
 * Shows one heads-up notification at a time in a floating window at the top of the screen. show
 * records the HeadsUpInfo under its code in pendingInfos, removes any current view, adds a new
 * HeadsUpView through WindowManagerCompat, slides it in, binds the info and, unless keepOnScreen
 * is set, schedules removal five seconds later. dismiss removes the view and cancels that timer.
 * handleNotificationAction consumes the pending entry for the displayed code once, firing the
 * click or swipe intent. animateOut slides the view up, and DismissAnimationListener calls dismiss
 * when that animation ends.
 */
package app.push.notification.fill;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.uc.base.push.business.core.notification.style.HeadsUpView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.packages.CommonUtils;
import push.notification.NotificationUtil;
import app.push.timer.AutoDismissTimer;
import lib.util.window.WindowManagerCompat;

public class HeadsUpWindow implements AutoDismissTimer.TimerCallback, HeadsUpView.DismissListener {

    /**
     * A single interpolator is shared by the slide-in and slide-out animations so both movements
     * ease the same way.
     */
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public HeadsUpView headsUpView;
    public Context mContext;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public AutoDismissTimer dismissTimer;
    /**
     * Maps a notification code to its HeadsUpInfo; an entry is removed when first handled, so a
     * repeated click or swipe for the same code is ignored.
     */
    public SparseArray<HeadsUpInfo> pendingInfos;

    public HeadsUpWindow() {
        mContext = CommonUtils.get();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // Not focusable keeps key input with the app underneath, not touch modal passes touches
        // outside the window to the windows behind it, and no-limits lets the window extend past
        // the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                ;
        // On Android O and later the overlay type is used when overlay permission is granted and
        // 2037 otherwise; earlier releases use the system alert type. show may later overwrite
        // this with TYPE_TOAST.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Settings.canDrawOverlays(mContext) ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : 2037
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        layoutParams.alpha = 1.0f;
        pendingInfos = new SparseArray<>();
    }

    public final void show(int aCode, HeadsUpInfo aHeadsUp) {
        // The info is recorded before the old view is removed, and dismiss does not touch
        // pendingInfos, so an earlier code shown in a replaced view stays pending.
        pendingInfos.put(aCode, aHeadsUp);
        if (headsUpView != null) {
            dismiss();
        }
        // The window passes itself as the view's dismiss listener.
        headsUpView = new HeadsUpView(mContext, this);
        // 添加视图前取得当前的sWindowSession，添加后再写回
        Object globalInstance = CommonUtils.getFieldValue(windowManager, "mGlobal");
        Object windowSession = null;
        boolean useToastType = false;
        if (globalInstance != null) {
            Class<?> globalClass = globalInstance.getClass();
            try {
                // Any reflection failure here is swallowed; the sWindowSession field is read
                // whether or not the call succeeded.
                Method method = globalClass.getMethod("getWindowSession", new Class[0]);
                method.invoke(null, new Object[0]);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
            windowSession = CommonUtils.getFieldValue(globalInstance, "sWindowSession");
        }
        HeadsUpView view = headsUpView;
        WindowManager.LayoutParams params = layoutParams;
        WindowManagerCompat.init();
        // Both values are normally set here, since the view was created just above and the params
        // in the constructor; the log branch covers the null case.
        if (view != null && params != null) {
            // 低于7.1时使用TYPE_TOAST，小米7.0上Toast$TN没有handleShow时除外
            checkToastType:
            {
                // Worked cases: SDK 23 uses TYPE_TOAST; SDK 24 on that manufacturer without
                // Toast$TN.handleShow breaks out, keeping the constructor's type; SDK 25 and later
                // keep the constructor's type.
                if ("Xiaomi".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT == 24) {
                    try {
                        Class.forName("android.widget.Toast$TN").getDeclaredMethod("handleShow");
                    } catch (Exception e) {
                        break checkToastType;
                    }
                }
                if (Build.VERSION.SDK_INT < 25) {
                    useToastType = true;
                }
            }
            if (useToastType) {
                // params is the shared layoutParams field, so once switched to TYPE_TOAST every
                // later show keeps that type.
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            WindowManagerCompat.impl.addView(view, params);
        } else {
            Log.d("WindowManagerCompat", "addView view == null || layoutParams == null");
        }
        // The session read before addView is written back after it, as the existing note
        // describes, only when both it and mGlobal were found.
        if (globalInstance != null && windowSession != null) {
            CommonUtils.setFieldValue(globalInstance, "sWindowSession", windowSession);
        }
        // The content starts one full height above its place (Y at -1.0 relative to itself) and
        // moves to 0 over 300 ms, so it drops in from the top edge.
        TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f
                , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideUpAnimation.setDuration(300L);
        slideUpAnimation.setInterpolator(interpolator);
        headsUpView.getContentView().startAnimation(slideUpAnimation);

        // The info is bound after the animation starts; the view shows whatever bind renders from
        // it.
        headsUpView.bind(aHeadsUp);
        if (!aHeadsUp.keepOnScreen) {
            // A fresh timer is created for every show; triggerTime is now + 5000, so the posted
            // delay is exactly 5000 ms, and dismiss uses a non-zero triggerTime to know the
            // callback is still queued.
            dismissTimer = new AutoDismissTimer(this);
            dismissTimer.cancel();
            long currentTimeMillis = System.currentTimeMillis();
            dismissTimer.triggerTime = 5000L + currentTimeMillis;
            dismissTimer.mHandler.postDelayed(dismissTimer, dismissTimer.triggerTime - currentTimeMillis);
        }
    }

    public final void dismiss() {
        // Precondition: headsUpView must be non-null here; show only calls dismiss when it is.
        if (headsUpView.getParent() != null) {
            HeadsUpView view = headsUpView;
            WindowManagerCompat.init();
            if (view == null) {
                Log.d("WindowManagerCompat", "removeView view == null");
            } else {
                WindowManagerCompat.impl.removeView(view);
            }
            // The view reference is cleared only when the view was attached; a detached view keeps
            // the reference.
            headsUpView = null;
        }
        if (dismissTimer != null) {
            // A zero triggerTime marks the timer as not pending, so the callback is removed only
            // if it is still queued, and the timer is dropped in either case.
            if (dismissTimer.triggerTime != 0L) {
                dismissTimer.triggerTime = 0L;
                dismissTimer.mHandler.removeCallbacks(dismissTimer);
            }
            dismissTimer = null;
        }
    }

    /**
     * 处理悬浮通知的点击或滑动
     */
    public final void handleNotificationAction(boolean clicked, boolean releaseInBuffer) {

        // Nothing happens when no view is shown, the view has no bound info, or that info's code
        // was already handled or never recorded.
        if (headsUpView == null) {
            return;
        }
        HeadsUpInfo headsUpInfo = headsUpView.getHeadsUp();
        if (headsUpInfo == null) {
            return;
        }
        if (pendingInfos.get(headsUpInfo.mCode) == null) {
            return;
        }
        // The entry is removed before any intent fires, so each code produces at most one click or
        // swipe action; the view itself is not removed here.
        pendingInfos.remove(headsUpInfo.mCode);
        if (clicked) {
            if (headsUpInfo.clickIntent != null) {
                try {
                    headsUpInfo.clickIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            int code = headsUpInfo.mCode;
            NotificationManager manager = NotificationUtil.getNotificationManager();
            if (manager != null) {
                try {
                    // Cancelling with a null tag and the heads-up code removes the system
                    // notification posted under that id; any exception is only printed.
                    manager.cancel(null, code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A swipe fires its intent only when the info has push data and releaseInBuffer is
            // false; otherwise the entry is consumed silently.
            if (headsUpInfo.pushData != null) {
                if (!releaseInBuffer) {
                    Log.i("push_msg", "processNotification swipe");
                    if (headsUpInfo.swipeIntent != null) {
                        try {
                            headsUpInfo.swipeIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void animateOut() {
        // Animating out needs a view that is still attached; otherwise the call does nothing and
        // nothing is dismissed.
        if (headsUpView != null && headsUpView.getParent() != null) {
            // The content moves from its place (Y 0) to one full height above (Y -1.0) over 300
            // ms, the reverse of the slide-in, after which the listener calls dismiss.
            TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            slideOutAnimation.setDuration(300L);
            slideOutAnimation.setInterpolator(interpolator);
            slideOutAnimation.setAnimationListener(new DismissAnimationListener(this));
            headsUpView.getContentView().startAnimation(slideOutAnimation);
        }
    }
}
