/*
 * Finishes a voice comment after the audio upload. On a usable upload response it builds a JSON
 * comment body from the product, the current province and the uploaded path and duration. It posts
 * that body with a blocking call, then reports the outcome through the repository's
 * sendCommentResult as error code "0" or "4". The repository subscribes it with observeOn on the
 * IO scheduler, so the blocking addComment call runs off the main thread.
 */
package app.detail;

import android.util.ArrayMap;
import android.util.Log;

import com.uc.vidchat.model.api.protocol.StringResponse;
import com.uc.vidchat.model.api.protocol.UploadResponse;
import com.uc.vidchat.model.entity.VideoProduct;

import app.account.manager.AccountManager2;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

import java.io.IOException;
import java.util.Map;

class UploadObserver implements SingleObserver<UploadResponse> {
    private final VideoDetailRepository repository;
    private final String fileName;
    private final VideoProduct product;
    /**
     * Duration supplied by the caller; failure reports use it whenever the server has returned no
     * duration of its own.
     */
    private final long voiceDur;

    UploadObserver(final VideoDetailRepository repository, final String fileName,
                   final VideoProduct product, final long voiceDur) {
        this.repository = repository;
        this.fileName = fileName;
        this.product = product;
        this.voiceDur = voiceDur;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(UploadResponse response) {
        String errCode;

        if (response == null || response.getData() == null) {
            errCode = "4";
            repository.sendCommentResult(product, voiceDur, errCode);
        } else {
            // From here on, every report uses the server-reported duration, truncated to int, in
            // place of voiceDur.
            int duration = (int) response.getData().getDuration();
            String path = response.getData().getPath();

            // Without visitor info no comment request is sent, but the flow still falls through
            // and reports "0".
            if (AccountManager2.getInstance().getVisitorInfo() != null) {
                ArrayMap<String, String> params = new ArrayMap<>();
                Map<String, String> body = new ArrayMap<>();
                body.put("item_id", String.valueOf(product.getItemId()));
                // Province is whatever the LiveData holds now: the LBS result if it has arrived,
                // otherwise the random value set in the repository constructor.
                body.put("province", repository.getProvinceLiveData().getValue());
                body.put("voice_path", path);
                body.put("voice_time", String.valueOf(duration));
                body.put("to_user_id", product.getFromUserId());
                body.put("reco_id", product.getRecoId());
                body.put("reco_tm", product.getRecoTm());
                body.put("owner_id", product.getFromUserId());
                body.put("forum_id", String.valueOf(product.getForumEntity().getId()));
                String json = repository.gson.toJson(body);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

                Call<StringResponse> call = repository.apiService.addComment(requestBody, params);
                try {
                    // Runs synchronously on the current IO thread. An IOException reports "4" and
                    // returns early, so "0" is not also reported.
                    call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Detail.Repository", "addComment occur error: " + e);
                    repository.sendCommentResult(product, duration, "4");
                    return;
                }
            }

            errCode = "0";
            repository.sendCommentResult(product, duration, errCode);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Upload failures report the caller's voiceDur, since no server duration exists.
        Log.e("Detail.Repository", "onError when upload file " + fileName);
        String errCode = "4";
        repository.sendCommentResult(product, voiceDur, errCode);
    }
}
