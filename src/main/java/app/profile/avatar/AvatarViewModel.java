/*
 * Lets the user pick one cropped image from the gallery and sends a profile update, uploading the
 * image first when one was chosen. On API 23 and up, launchGallery requests storage permissions
 * and hands the result to ProfileSaveSubscriber; on older versions it calls openGallery directly.
 * onGalleryResult stores the first selected path, and uploadAvatar later reads it to choose
 * between an image-plus-profile request and a profile-only request.
 */
package app.profile.avatar;

import com.uc.vidchat.R;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.common.BoolLabels;
import app.base.toast.ToastUtil;
import app.account.manager.AccountManager2;
import app.account.request.UserProfile;
import app.core.chat.common.gallery.MimeType;
import app.core.chat.common.gallery.engine.impl.GlideEngine;
import app.core.chat.common.gallery.internal.entity.CaptureStrategy;
import app.core.chat.common.gallery.internal.entity.SelectionSpec;
import app.core.chat.common.gallery.listener.PageTrackListener;
import app.api.UploadApi;
import app.display.DensityUtils;

import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.common.gallery.internal.ui.widget.MatisseCropView;
import com.uc.vidchat.common.gallery.ui.MatisseActivity;
import com.uc.vidchat.model.api.ServiceHost;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import kotlin.Lazy;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Picks an avatar from the gallery and uploads it together with the profile data.
 */
public final class AvatarViewModel extends AndroidViewModel {

  /**
   * Always 1; the gallery is launched with it, and onGalleryResult ignores results carrying any
   * other code.
   */
  public final int requestCode;
  /**
   * Created on the first getAccountInfo call, which is also when the login account subscription
   * starts.
   */
  public MutableLiveData<AccountInfo> accountInfo;
  private MutableLiveData<String> avatarPath;
  public final MutableLiveData<Boolean> uploadingLive = new MutableLiveData<>();
  public final MutableLiveData<Long> errorCodeLive = new MutableLiveData<>();

  /**
   * Built on first getValue, when openGallery sets it as the gallery listener, and reused after
   * that.
   */
  public final Lazy galleryUiListenerLazy = kotlin.LazyKt.lazy(ProfilePageTrackerProvider.INSTANCE);

  public AvatarViewModel(Application application) {
    super(application);
    requestCode = 1;
  }

  /**
   * Subscribes only on the call that creates the LiveData; account emissions are observed on the
   * main thread by AccountInfoSubscriber.
   */
  public final MutableLiveData<AccountInfo> getAccountInfo() {
    if (accountInfo == null) {
      accountInfo = new MutableLiveData<>();
      AccountManager2.Companion.getInstance().observeLoginAccount().observeOn(AndroidSchedulers.mainThread()).subscribe(new AccountInfoSubscriber(this));
    }

    return this.accountInfo;
  }

  public final MutableLiveData<String> getAvatarPath() {
    if (this.avatarPath == null) {
      this.avatarPath = new MutableLiveData<>();
    }

    return this.avatarPath;
  }

  public final MutableLiveData<Boolean> getUploadingLive() {
    return this.uploadingLive;
  }

  public final MutableLiveData<Long> getErrorCodeLive() {
    return this.errorCodeLive;
  }

  /**
   * Needs a matching request code and non-null data; only the first selected path is kept, and
   * uploadingLive is set true.
   */
  public final void onGalleryResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode == this.requestCode && data != null) {
      ArrayList<String> items = data.getStringArrayListExtra("extra_result_selection_path");
      if (!items.isEmpty()) {
        String path = items.get(0);
        this.getAvatarPath().setValue(path);
        this.uploadingLive.setValue(true);
      }
    }
  }

  public final void openGallery(FragmentActivity activity) {
    // Without mounted external storage a toast is shown and the gallery is not opened.
    if (!"mounted".equals(Environment.getExternalStorageState())) {
      ToastUtil.INSTANCE.showToast(R.string.gallery_no_storage);
    } else {
      // Square crop side: screen width minus dpToPx(30); for example, width 1080 and a result of
      // 90 give a 990 by 990 circle.
      int cropSize = DensityUtils.getScreenWidth() - DensityUtils.dpToPx((float)30);
      WeakReference activityRef = new WeakReference<>(activity);
      WeakReference fragmentRef = new WeakReference<>(null);
      Set<MimeType> mimeTypeSet = MimeType.ofImage();
      Bundle extras = new Bundle();
      SelectionSpec spec = SelectionSpec.getCleanInstance();
      spec.mimeTypeSet = mimeTypeSet;
      spec.countable = true;
      spec.orientation = -1;
      spec.autoHideToolbar = true;
      spec.capture = false;
      spec.cropEnabled = true;
      spec.cropFocusWidth = cropSize;
      spec.cropFocusHeight = cropSize;
      spec.cropStyle = MatisseCropView.CropStyle.CIRCLE;
      spec.previewEnabled = true;
      spec.allowEdit = true;
      String authority = BoolLabels.getAuthority();
      spec.captureStrategy = new CaptureStrategy(true, authority, "media");
      spec.maxSelectable = -1;
      spec.minSelectable = 1;
      // At most one image and at least one selection, shown in a 4-column grid with thumbnails at
      // 0.85 scale.
      spec.maxImageSelectable = 1;
      spec.spanCount = 4;
      spec.orientation = -1;
      spec.thumbnailScale = 0.85F;
      spec.imageEngine = new GlideEngine();
      spec.listener = (PageTrackListener)this.galleryUiListenerLazy.getValue();
      spec.showGallery = true;
      final int code = this.requestCode;
      final Activity hostActivity = (Activity)activityRef.get();
      if (hostActivity != null) {
        Intent intent = new Intent(hostActivity, MatisseActivity.class);
        intent.putExtras(extras);
        Fragment fragment = (Fragment)fragmentRef.get();
        if (fragment != null) {
          fragment.startActivityForResult(intent, code);
        } else {
          hostActivity.startActivityForResult(intent, code);
        }
      }
    }
  }

  public final void launchGallery(FragmentActivity activity) {
    // Runtime permission requests exist only from API 23; earlier versions grant these at install,
    // so the gallery opens directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      RxPermissions permissions = new RxPermissions(activity);
      String readPermission = "android.permission.READ_EXTERNAL_STORAGE";
      String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
      // Both permissions are requested together, and the outcome is handled on the main thread by
      // ProfileSaveSubscriber.
      permissions.request(readPermission, writePermission).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProfileSaveSubscriber(this, activity));
    } else {
      this.openGallery(activity);
    }

  }

  /**
   * Marks uploading first, then validates the nickname, builds one of two requests and subscribes
   * ProfileUpdateSubscriber to it.
   */
  public final void uploadAvatar(UserProfile data) {
    this.uploadingLive.setValue(true);
    // A null nickname skips validation; an empty or whitespace-only one posts error 44400 and
    // sends nothing.
    if (data.getNickName() != null) {
      String nickName = data.getNickName();
      if (StringsKt.isBlank(nickName)) {
        this.errorCodeLive.setValue(44400L);
        return;
      }
    }

    ProfileUpdateSubscriber subscriber = new ProfileUpdateSubscriber(this);
    String imgPath = this.getAvatarPath().getValue();
    Observable request;
    // With a stored path the image is uploaded first; otherwise only the profile data goes through
    // AccountManager2.
    if (!TextUtils.isEmpty(imgPath)) {
      UploadApi uploadApiService = RetrofitProvider.INSTANCE.getRetrofit(ServiceHost.Companion.getDefaultHost()).create(UploadApi.class);
      File uploadFile = new File(imgPath);
      RequestBody body = RequestBody.create(MediaType.get("multipart/form-data"), uploadFile);
      MultipartBody.Part image = MultipartBody.Part.createFormData("file", uploadFile.getName(), body);
      // The signature is the MD5 hex of "upload_", the app id, an underscore and this millisecond
      // time, which is also sent; for example, time 12345 signs "upload_YOUR_APP_ID_12345".
      String time = String.valueOf(System.currentTimeMillis());
      StringBuilder sb = new StringBuilder();
      sb.append("upload_");
      sb.append("YOUR_APP_ID");
      sb.append('_');
      sb.append(time);
      String sign = app.util.CommonUtils.md5Hex(sb.toString());
      // The upload runs on the io scheduler; ImageUploadMapper handles its response, and
      // AvatarUrlMapper, built with the profile data, continues from that result, with unlimited
      // concurrent inner sources.
      Observable uploaded = uploadApiService.uploadImage("YOUR_APP_ID", sign, time, image).subscribeOn(Schedulers.io()).flatMap(ImageUploadMapper.INSTANCE, false, Integer.MAX_VALUE);
      request = uploaded.flatMap(new AvatarUrlMapper(data), false, Integer.MAX_VALUE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    } else {
      AccountManager2 accountManager = AccountManager2.Companion.getInstance();
      Observable<ClassifiedUserData> userRequest = accountManager.uploadUserData(data);
      // A null from uploadUserData means nothing is sent.
      if (userRequest == null) {
        return;
      }

      userRequest = userRequest.subscribeOn(Schedulers.io());
      if (userRequest == null) {
        return;
      }

      request = userRequest.observeOn(AndroidSchedulers.mainThread());
      if (request == null) {
        return;
      }
    }

    // In both paths the subscriber receives results on the main thread, because of observeOn.
    request.subscribe(subscriber);
  }
}
