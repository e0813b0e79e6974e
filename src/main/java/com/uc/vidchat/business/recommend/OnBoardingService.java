/*
 * Shows two full-screen onboarding overlays, each at most once, and writes false to a preference
 * so that later instances start disabled. The enabled flag is read from that preference once, in
 * the constructor. When the flag is false, no popups or handler are created and every method does
 * nothing. The caller drives showAtLocation with step numbers, and OnBoardingHandler dismisses a
 * popup when it gets message 100 or 101. onDestroy runs on the lifecycle's ON_DESTROY, writes the
 * preference and tears everything down.
 */
package com.uc.vidchat.business.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.uc.vidchat.R;

import app.prefs2.AppPreferences;

import java.lang.ref.WeakReference;

import unnamed.OnBoardingClickListener;

public final class OnBoardingService implements LifecycleObserver {
    /**
     * Fixed for the life of the instance; read with true as the default argument, so the overlays
     * are enabled until the preference is written.
     */
    public final boolean enabled;
    /**
     * Holds the user-name tip layout; nulled once dismissed, so it can't be shown or dismissed
     * again.
     */
    public PopupWindow guidePopup;
    /**
     * Cleared once the guide popup has shown and never set back to true; hintTwoPending does the
     * same for the tip popup.
     */
    public boolean hintOnePending = true;
    public boolean hintTwoPending = true;
    /**
     * Created only when enabled, which is why onDestroy checks enabled before using it.
     */
    public OnBoardingHandler handler;
    public PopupWindow tipPopup;

    public static final class OnBoardingHandler extends Handler {
        /**
         * Held weakly so queued messages don't keep the service alive; if the service has been
         * collected, messages do nothing.
         */
        public final WeakReference<OnBoardingService> serviceRef;

        public OnBoardingHandler(OnBoardingService onBoardingService) {
            this.serviceRef = new WeakReference<>(onBoardingService);
        }

        // 100 dismisses the guide popup, 101 the tip popup
        @Override
        public void handleMessage(Message msg) {
            OnBoardingService service = this.serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    case 100:
                        PopupWindow guidePopup = service.guidePopup;
                        if (guidePopup != null) {
                            guidePopup.dismiss();
                            // Nulling the field stops showAtLocation from showing the popup again
                            // and stops onDestroy from dismissing it twice.
                            service.guidePopup = null;
                        }
                        return;
                    case 101:
                        PopupWindow tipPopup = service.tipPopup;
                        if (tipPopup != null) {
                            tipPopup.dismiss();
                            service.tipPopup = null;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public OnBoardingService(Context context) {
        this.enabled = AppPreferences.Companion.getBoolean("9d4a750f39133839e7eec920dc7f7bf1", true);
        if (this.enabled) {
            this.handler = new OnBoardingHandler(this);
            // Inflated without a parent; the popup's MATCH_PARENT size sets its extent.
            View profileTip = LayoutInflater.from(context).inflate(R.layout.layout_click_profile_tip, null);
            // A full-screen overlay.
            this.tipPopup = new PopupWindow(profileTip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The profile tip's clicks go to the listener with index 0, the user-name tip's to
            // index 1.
            profileTip.setOnClickListener(new OnBoardingClickListener(0, this));
            View userNameTip = LayoutInflater.from(context).inflate(R.layout.layout_click_user_name_tip, null);
            this.guidePopup = new PopupWindow(userNameTip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            userNameTip.setOnClickListener(new OnBoardingClickListener(1, this));
        }
    }

    public final void showAtLocation(View view, int step) {
        if (this.enabled) {
            // Step 1 shows the guide popup and step 4 the tip popup, each at most once per
            // instance.
            if (step == 1 && this.guidePopup != null && this.hintOnePending) {
                this.guidePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                // These flags are set after the popup is already showing, so the update() call
                // that follows is what applies them to the window.
                this.guidePopup.setFocusable(true);
                this.guidePopup.setOutsideTouchable(true);
                this.guidePopup.setTouchable(true);
                this.guidePopup.update();
                this.hintOnePending = false;
            }
            if (step == 4 && this.tipPopup != null && this.hintTwoPending) {
                this.tipPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                this.tipPopup.setFocusable(true);
                this.tipPopup.setOutsideTouchable(true);
                this.tipPopup.setTouchable(true);
                this.tipPopup.update();
                this.hintTwoPending = false;
            }
            // Writes false only after both popups have shown, in either order; after step 1 alone
            // the preference stays true, and the next instance offers both again.
            if (!this.hintOnePending && !this.hintTwoPending) {
                AppPreferences.Companion.setBoolean("9d4a750f39133839e7eec920dc7f7bf1", false);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        if (this.enabled) {
            // Written even if neither popup showed, so the onboarding isn't offered again after
            // this screen is destroyed.
            AppPreferences.Companion.setBoolean("9d4a750f39133839e7eec920dc7f7bf1", false);
            // Drops any queued dismiss messages before the popups are nulled.
            this.handler.removeCallbacksAndMessages(null);
            if (this.guidePopup != null) {
                this.guidePopup.dismiss();
                this.guidePopup = null;
            }
            if (this.tipPopup != null) {
                this.tipPopup.dismiss();
                this.tipPopup = null;
            }
        }
    }
}
