/*
 * Retrofit endpoint that fetches the CMS response as an Observable, passing the codes and param
 * query values.
 */
package app.cms;

import com.uc.framework.cms.CmsProtocolResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CmsApi {
    @GET("/json_all?prd=vidchat&na=印度尼西亚")
    Observable<CmsProtocolResponse> fetchCms(@Query("codes") String codes, @Query("uc_param_str") String param);
}
