/*
 * Holds what the recommend feed needs between requests: the API client, a request record for
 * paging state, and a LiveData that carries each request's outcome to its observers.
 */
package app.feed.recommend;

import androidx.lifecycle.MutableLiveData;

import com.uc.vidchat.model.entity.VideoProduct;

import app.forum.feed2.IFlowRequestRecord;
import app.feed.state.Resource;
import app.api.VideoApi;

import java.util.List;

public final class RecommendFeedRepository {
    public RecommendFeedRepository(VideoApi videoApi)  {
        this.flowServer = videoApi;
        this.feedState = new IFlowRequestRecord(0, 0L, 0L, null, 15);
        this.result = new MutableLiveData<Resource<List<com.uc.vidchat.model.entity.VideoProduct>>>();
        new MutableLiveData<Integer>(0);
    }

    public final VideoApi flowServer;
    public final IFlowRequestRecord feedState;
    /**
     * Created without an initial value, so getValue returns null until something sets it.
     */
    public final MutableLiveData<Resource<List<VideoProduct>>> result;
}
