/*
 * Empty class that carries only a target API annotation; it declares no members.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoSupport {
}
