/*
 * doInBackground queries send targets for the Context and String in args[0] and args[1], then
 * orders them with ShareHelper.sortByPriority. onPostExecute then hands the sorted list to the
 * listener.
 */
package app.share;

import android.content.Context;

import app.share.task.AsyncShareTask;
import app.util.CommonUtils;

import com.uc.base.share.ShareHelper;

import share.impl.AppsQueryCallback;

import java.util.List;

public final class ShareFilterTask extends AsyncShareTask {
	public final ShareHelper.QueryListener listener;
	@Override
	public Object doInBackground(Object[] args){
		return ShareHelper.sortByPriority((Context)args[0],CommonUtils.querySendItems((Context)args[0],(String)args[1]));
	}
	@Override
	public void onPostExecute(Object result){
		List list = (List)result;
		// The listener must actually be an AppsQueryCallback, or this cast throws
		// ClassCastException.
		AppsQueryCallback callback = (AppsQueryCallback)this.listener;
		callback.onAppsQueried(list);
	}
	public ShareFilterTask(ShareHelper.QueryListener listener){
		this.listener=listener;
	}
}
