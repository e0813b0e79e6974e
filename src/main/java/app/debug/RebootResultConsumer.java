package app.debug;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.uc.vidchat.business.debug.DebugFragment;

import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;

/**
 * After the CMS of the chosen environment is reloaded, restarts the app from its launcher
 * activity, so every part picks up the new environment.
 */
public final class RebootResultConsumer<T> implements Consumer<Integer> {
    public final DebugFragment fragment;
    public final String env;

    public RebootResultConsumer(DebugFragment fragment, String env) {
        this.fragment = fragment;
        this.env = env;
    }

    @Override
    public void accept(Integer count) {
        ToastUtil.INSTANCE.show("Switched to " + env + (count < 0 ? ", CMS reload failed" : ""));
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(launch);
        }
        activity.finish();
    }
}
