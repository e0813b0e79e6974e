/*
 * doInBackground runs CommonUtils.queryShareItems with the Context and two Strings taken from
 * args. onPostExecute passes the resulting list to the listener without any sorting.
 */
package app.share;

import android.content.Context;

import app.share.task.AsyncShareTask;
import app.util.CommonUtils;

import com.uc.base.share.ShareHelper;

import share.impl.AppsQueryCallback;

import java.util.List;

public final class ShareQueryTask extends AsyncShareTask {
	public final ShareHelper.QueryListener listener;
	@Override
	public Object doInBackground(Object[] args){
		return CommonUtils.queryShareItems((Context)args[0],(String)args[1],(String)args[2]);
	}
	@Override
	public void onPostExecute(Object result){
		List list = (List)result;
		// The listener must be an AppsQueryCallback, or this cast throws ClassCastException.
		AppsQueryCallback callback = (AppsQueryCallback)this.listener;
		callback.onAppsQueried(list);
	}
	public ShareQueryTask(ShareHelper.QueryListener listener){
		this.listener=listener;
	}
}
