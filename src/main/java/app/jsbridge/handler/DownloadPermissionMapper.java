/*
 * RxJava mapping step that turns a storage-permission answer into a download stream. When
 * permission is granted, it loads videoUrl in the background into the download directory. A null
 * URL or a null stream gives an IllegalStateException error, and a refusal gives a
 * SecurityException that names the permission.
 */
package app.jsbridge.handler;

import app.packages.CommonUtils;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class DownloadPermissionMapper implements Function<Boolean, Observable<String>> {
    public final String videoUrl;

    public DownloadPermissionMapper(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public Observable<String> apply(Boolean permissionGranted) {
        Observable<String> observable;
        if (permissionGranted.booleanValue()) {
            String videoUrl = this.videoUrl;
            // Short-circuit order matters: with a null videoUrl the loader is never called and the
            // error stream is used.
            if (videoUrl == null || (observable = CommonUtils.loadStringInBackground(videoUrl, CommonUtils.getDownloadDir())) == null) {
                observable = Observable.error(new IllegalStateException("Failed to download because null video url"));
            }
            return observable;
        } else {
            observable = Observable.error(new SecurityException("android.permission.WRITE_EXTERNAL_STORAGE"));
            return observable;
        }
    }
}
