/*
 * Fans badge calls out to every registered filter in list order, and answers canShow with true as
 * soon as any one filter returns true.
 */
package app.push.filter;

import android.content.Context;

import push.show.api.BadgeCallback;
import push.message.PushMessage;

import java.util.LinkedList;
import java.util.List;

public class FilterChain implements BadgeCallback{

	public List<BadgeCallback> filters = new LinkedList<BadgeCallback>();

	@Override
	public void setBadgeCount(int count) {
		for (BadgeCallback filter : filters) {
			filter.setBadgeCount(count);
		}
	}

	@Override
	public void clearBadge() {
		for (BadgeCallback filter : filters) {
			filter.clearBadge();
		}
	}

	@Override
	public boolean canShow(Context aContext, PushMessage message) {

		// An empty list yields false, and later filters are not asked once one returns true.
		boolean rt = false;
		if (filters.size() > 0) {
			for (BadgeCallback filter : filters) {
				if (filter.canShow(aContext, message)) {
					rt = true;
					break;
				}
			}
		}
		return rt;
	}

}
