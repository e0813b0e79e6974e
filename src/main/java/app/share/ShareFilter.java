package app.share;

import com.uc.base.share.bean.ShareEntity;

/**
 * Called with one share entity and one target's package and activity names before the share;
 * true intercepts it, so nothing is sent to that target (IntentShare reports event 5).
 */
public interface ShareFilter {
	boolean accept(ShareEntity shareEntity,String packageName,String activityName);
}
