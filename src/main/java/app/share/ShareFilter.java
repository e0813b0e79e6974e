package app.share;

import com.uc.base.share.bean.ShareEntity;

/**
 * Called with one share entity and one target's package and activity names; true accepts that
 * target.
 */
public interface ShareFilter {
	boolean accept(ShareEntity shareEntity,String packageName,String activityName);
}
