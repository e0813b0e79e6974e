/*
 * Retrofit interface whose one GET call on lbs_prov_map emits a single LbsResponse and sends the
 * param_mode:auto header.
 */
package app.api;

import com.uc.vidchat.model.api.protocol.LbsResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface LbsApi {

   @GET("lbs_prov_map")
   @Headers({"param_mode:auto"})
   Single<LbsResponse> fetchLbsMap();
}
