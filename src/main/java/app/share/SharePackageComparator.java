package app.share;

import android.content.Context;

import com.uc.base.share.ShareHelper;
import com.uc.base.share.bean.QueryShareItem;

import java.util.Comparator;

public final class SharePackageComparator implements Comparator<QueryShareItem>{
	private final Context context;

	@Override
	public int compare(QueryShareItem a,QueryShareItem b){
		int c = ShareHelper.getShareCount(context,a.mPackageName);
		int d = ShareHelper.getShareCount(context,b.mPackageName);
		return d-c;
	}

	public SharePackageComparator(Context context){
		this.context=context;
	}
}
