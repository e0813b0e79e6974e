/*
 * Reacts to the upload broadcast by running the subclass hook, then getting or creating the
 * DataWings for each registered env not yet handled and starting its upload unless it is a no-op.
 */
package com.uc.datawings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;

/**
 * 上传初始化时机广播接收者，<br/>
 * 子类可重写 onUploadInit() 。<br/>
 */
public class UploadEntrance extends BroadcastReceiver {

  /**
   * 已处理的实例名集合
   */
  public static HashSet<String> uploadedInstances = new HashSet<String>();

  @Override
  public final void onReceive(Context context, Intent intent) {
    // 初始化上传
    Log.d("datawings_upload_entrance",
        "收到上传初始化时机广播， " + String.valueOf(UploadEntrance.class));
    this.onUploadInit(context);
    for (DataWingsEnv env : DataWingsEnv.sEnvMap.values()) {
      String instanceName = env.getInstanceName();
      if (uploadedInstances.contains(instanceName))
        continue;
      // Marked before getInstance, so a name that yields null or a no-op instance is never retried
      // on later broadcasts.
      uploadedInstances.add(instanceName);
      DataWings dws = DataWings.getInstance(env.getInstanceName()); // 初始化实例
      if (dws == null) {
        continue;
      }
      Log.d("datawings_upload_entrance", "上传实例 instanceName = " + instanceName);
      if (dws.noop) {
        continue;        
      }
      dws.startUpload(); // 开始上传
    }
  }

  /**
   * Does nothing by default; runs before any upload starts.
   */
  public void onUploadInit(Context context) {}
}
