/*
 * Orders share items by how often each item's package has been shared, most-shared first, reading
 * ShareHelper.getShareCount for both items on every comparison.
 */
package app.share;

import android.content.Context;

import com.uc.base.share.ShareHelper;
import com.uc.base.share.bean.QueryShareItem;

import java.util.Comparator;

public final class SharePackageComparator implements Comparator<QueryShareItem>{
	private final Context context;

	@Override
	public int compare(QueryShareItem a,QueryShareItem b){
		int aCount = ShareHelper.getShareCount(context,a.mPackageName);
		int bCount = ShareHelper.getShareCount(context,b.mPackageName);
		// Reversed subtraction gives descending order: a with 5 shares and b with 2 yields -3, so
		// a sorts first.
		return bCount-aCount;
	}

	public SharePackageComparator(Context context){
		this.context=context;
	}
}
