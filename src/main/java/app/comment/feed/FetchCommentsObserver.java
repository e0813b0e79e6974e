/*
 * Completes one comment fetch for a given product. On success it parses the commentary into
 * AudioComment entities and posts them with the product's item id; on error it posts a message.
 * Either way it ends the LOADING state that AudioCommentViewModel set.
 */
package app.comment.feed;

import androidx.annotation.NonNull;

import com.uc.vidchat.model.api.protocol.CommentaryList;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;

import util.text.StringFormatter;
import app.feed.state.Resource;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchCommentsObserver implements SingleObserver {
    public final AudioCommentRepository repository;
    public final VideoProduct product;

    public FetchCommentsObserver(AudioCommentRepository repository, VideoProduct product) {
        this.repository = repository;
        this.product = product;
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onSuccess(@NonNull Object o) {
        CommentaryList commentaryList = (CommentaryList) o;
        List<AudioComment> audioComments = repository.parseComments(product, commentaryList);
        // The success map carries "itemId" so a consumer can check the page against its current
        // product.
        Map<String, Object> map = new HashMap<>();
        map.put("itemId", product.getItemId());
        map.put("audioComments", audioComments);
        repository.resultLiveData.setValue(Resource.success(map));
    }

    @Override
    public void onError(@NonNull Throwable e) {
        repository.resultLiveData.setValue(Resource.error(StringFormatter.newBuilder("IFlowServer.fetchAudioCommentList() onError, ").append(e.toString()).toString(), null));
    }
}
