package push.notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;

@SuppressLint(value = {"InlinedApi"})
public class ChannelConfig {
	public String mId;
    public String mName;
    public String description;
    // These fields are read only when a channel is created on API 26 or later.
    public int importance = NotificationManager.IMPORTANCE_DEFAULT;
    public boolean silent = false;
    public boolean vibrate = true;

    public ChannelConfig(String channelId, String channelName, String channelDescription) {
        this.mId = channelId;
        this.mName = channelName;
        this.description = channelDescription;
    }

    public void setImportance(int imp) {
        importance = imp;
    }
}
