/*
 * Retrofit interface for the video service: feeds, video details, forum joining, comments and
 * likes. Every call sends the param_mode:auto header. Several calls take a caller-built query map
 * instead of fixed query parameters. Return types vary: Observable, Single, or a plain Call for
 * addComment.
 */
package app.api;

import com.uc.vidchat.model.api.protocol.CommentListResponse;
import com.uc.vidchat.model.api.protocol.ForumVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.MainVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.StringResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface VideoApi {

   /**
    * The oper path segment selects the join action. encoded=true means the map's keys and values
    * are sent as already URL-encoded. The leading slash resolves the path from the host root
    * rather than from the base URL's path.
    */
   @GET("/api/v1/vulcano/forum/join/{oper}")
   @Headers({"param_mode:auto"})
   Observable<StringResponse> joinForum(@Path("oper") String oper, @QueryMap(encoded = true) Map<String, String> query);

   /**
    * Same endpoint as fetchMainFeed, but the caller's map supplies every query parameter.
    */
   @GET("api/v1/vulcano/video/feed")
   @Headers({"param_mode:auto"})
   Single<MainVideoFeedResponse> fetchMainFeedByQuery(@QueryMap(encoded = true) Map<String, String> query);

   @GET("api/v1/vulcano/video/feed")
   @Headers({"param_mode:auto"})
   Single<MainVideoFeedResponse> fetchMainFeed(@Query("reco_id") String recoId
           , @Query("reco_times") int recoTimes
           , @Query("method") String method
           , @Query("pre_req_timestamp") long preReqTimestamp
           , @Query("pre_timestamp") long preTimestamp
           , @Query("auto") int auto);

   /**
    * Unlike the other map-based calls, this map is not marked encoded, so Retrofit encodes its
    * entries. forum_id is added as a separate query parameter.
    */
   @GET("api/v1/vulcano/video/feed")
   @Headers({"param_mode:auto"})
   Single<ForumVideoFeedResponse> fetchForumFeedByQuery(@Query("forum_id") long forumId,
                                                        @QueryMap Map<String, String> query);

   @GET("api/v1/vulcano/video/feed")
   @Headers({"param_mode:auto"})
   Single<ForumVideoFeedResponse> fetchForumFeed(@Query("forum_id") long forumId
           , @Query("reco_id") String recoId
           , @Query("reco_times") int recoTimes
           , @Query("method") String method
           , @Query("pre_req_timestamp") long preReqTimestamp
           , @Query("pre_timestamp") long preTimestamp
           , @Query("auto") int auto);

   /**
    * Returns a plain Call rather than an Rx type, so the caller must execute or enqueue it. The
    * JSON body is declared as UTF-8.
    */
   @Headers({"Content-type:application/json;charset=UTF-8", "param_mode:auto"})
   @POST("api/v1/vulcano/comment/add")
   Call<StringResponse> addComment(@Body RequestBody requestBody, @QueryMap(encoded = true) Map<String, String> param);

   @Headers({"Content-type:application/json;charset=UTF-8", "param_mode:auto"})
   @POST("api/v1/vulcano/comment/like/{oper}")
   Single<StringResponse> commentLike(@Path("oper") String oper, @Body RequestBody body);

   /**
    * The leading slash makes this path absolute from the host root, unlike the relative feed
    * paths.
    */
   @GET("/api/v1/vulcano/comment/list")
   @Headers({"param_mode:auto"})
   Single<CommentListResponse> fetchComments(@QueryMap(encoded = true) Map<String, String> query);

   /**
    * ids is sent as one string, so the caller decides how several ids are joined.
    */
   @GET("api/v1/vulcano/video/details")
   @Headers({"param_mode:auto"})
   Single<MainVideoFeedResponse> fetchVideoDetails(@Query("ids") String ids);

   /**
    * Like and dislike use separate up and down endpoints that take the same encoded query map.
    */
   @GET("api/v1/vulcano/video/like/up")
   @Headers({"param_mode:auto"})
   Observable<StringResponse> likeVideo(@QueryMap(encoded = true) Map<String, String> query);

   @GET("api/v1/vulcano/video/like/down")
   @Headers({"param_mode:auto"})
   Observable<StringResponse> dislikeVideo(@QueryMap(encoded = true) Map<String, String> query);
}
