/*
 * Declares what a share backend must offer: starting a share with a callback, setting a filter,
 * and cancelling.
 */
package com.uc.base.share;

import android.content.Context;

import com.uc.base.share.bean.ShareEntity;

import app.share.ShareFilter;

public interface IShare {
  void share(Context ctx, ShareEntity shareEntity, ShareCallback callback);

  void setShareInterceptor(ShareFilter filter);

  void cancel();
}
