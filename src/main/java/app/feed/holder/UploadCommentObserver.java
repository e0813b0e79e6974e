/*
 * Handles the result of uploading a voice recording for a video. When the upload returns data and
 * a visitor account exists, it posts a comment naming the uploaded path and duration. It then
 * reports the bottom exposure with "0". A missing response or data, a failed comment call, or an
 * upload error reports "4" instead. When the response supplies no duration, the
 * fallbackDurationMillis given at construction is reported.
 */
package app.feed.holder;

import android.util.ArrayMap;
import android.util.Log;

import com.uc.vidchat.model.api.protocol.StringResponse;
import com.uc.vidchat.model.api.protocol.UploadResponse;
import com.uc.vidchat.model.entity.VideoProduct;

import app.account.manager.AccountManager2;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

public class UploadCommentObserver implements SingleObserver<UploadResponse> {

  public final VideoFeedRepository repository;
  public final String uploadFilePath;
  public final VideoProduct product;
  public final long fallbackDurationMillis;

  public UploadCommentObserver(
      VideoFeedRepository repository,
      String uploadFilePath,
      VideoProduct product,
      long fallbackDurationMillis) {
    this.repository = repository;
    this.uploadFilePath = uploadFilePath;
    this.product = product;
    this.fallbackDurationMillis = fallbackDurationMillis;
  }

  @Override public void onSubscribe(Disposable d) {

  }

  @Override public void onSuccess(UploadResponse uploadResponse) {
    if (uploadResponse != null && uploadResponse.getData() != null) {
      // The server's duration is cast to int and used both in the comment and in the exposure
      // report.
      int duration = (int) uploadResponse.getData().getDuration();
      String path = uploadResponse.getData().getPath();

      // Send comment with empty content
      if (AccountManager2.getInstance().getVisitorInfo() != null) {
        // Reached only with visitor info; without it no comment is sent, yet the exposure below
        // still reports "0".
        ArrayMap<String, String> header = new ArrayMap<>();
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", String.valueOf(product.getItemId()));
        // This is whatever LbsObserver last stored in locatedProvince.
        params.put("province", repository.locatedProvince.getValue());
        params.put("voice_path", path);
        params.put("voice_time", String.valueOf(duration));
        params.put("to_user_id", product.getFromUserId());
        params.put("reco_id", product.getRecoId());
        params.put("reco_tm", product.getRecoTm());
        params.put("owner_id", product.getFromUserId());
        // The product's forum entity must be non-null here, or this line throws.
        params.put("forum_id", String.valueOf(product.getForumEntity().getId()));
        String json = repository.gson.toJson(params);
        RequestBody body =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Call<StringResponse> call = repository.feedApi.addComment(body, header);
        // execute is synchronous and blocks the calling thread; an IOException reports "4".
        try {
          // We just submit the comment.
          // The response is not read.
          call.execute();
        } catch (IOException e) {
          e.printStackTrace();
          Log.e("RVF.Repository", "addComment occur error: " + e);
          // The return skips the "0" report below, so each successful upload reports exactly once.
          repository.reportBottomExposure(product, duration, "4");
          return;
        }
      }

      repository.reportBottomExposure(product, duration, "0");
    } else {
      repository.reportBottomExposure(product, fallbackDurationMillis, "4");
    }
  }

  @Override public void onError(Throwable e) {
    Log.e("RVF.Repository", new StringBuilder("onError when upload file ")
        .append(uploadFilePath)
        .toString());
    repository.reportBottomExposure(product, fallbackDurationMillis, "4");
  }

}
