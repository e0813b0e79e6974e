/*
 * Declares the Retrofit HTTP endpoints that the account login layer calls; each returns an RxJava
 * Observable of a login result wrapper whose payload is either a user profile or classified user
 * data. Every method carries the same two headers, and all but getProfile also take a request id.
 * AccountLoginService fills that id with the current time in milliseconds and passes a fixed biz
 * number. Retrofit builds the implementation at runtime from these annotations, so the paths,
 * query names and header strings here are the whole contract with the server.
 */
package app.account.login.service;

import app.account.request.SmsLoginRequest;
import app.account.request.ThirdPartyLoginRequest;
import app.account.request.UserProfile;
import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountApi {

    @GET("api/v1/logout?uc_param_str=vesvbipclautmt&biz=388")
    @Headers({"sign:wsg", "param_mode:auto"})
    Observable<UCLoginResult<UserProfile>> logout(@Query("request_id") long requestId, @Query("biz") int biz, @Query("service_ticket") String serviceTicket);

    /**
     * Visitor info sends no ticket and returns classified user data rather than a profile.
     */
    @GET("api/v1/getVisitorInfo")
    @Headers({"sign:wsg", "param_mode:auto"})
    Observable<UCLoginResult<ClassifiedUserData>> getVisitorInfo(@Query("request_id") long requestId, @Query("biz") int biz);

    @GET("api/v1/getUserBasicInfoByServiceTicket?uc_param_str=vesvbipclautmt")
    @Headers({"sign:wsg", "param_mode:auto"})
    Observable<UCLoginResult<UserProfile>> getBasicInfoByServiceTicket(@Query("request_id") long requestId, @Query("biz") int biz, @Query("refresh") int refresh);

    /**
     * Only biz is sent here, with no request id or ticket in the query.
     */
    @GET("api/v1/getUserProfile")
    @Headers({"sign:wsg", "param_mode:auto"})
    Observable<UCLoginResult<ClassifiedUserData>> getProfile(@Query("biz") int biz);

    /**
     * The profile goes in the request body, encoded by the converter configured on the Retrofit
     * instance, while the ticket travels as a query parameter.
     */
    @Headers({"sign:wsg", "param_mode:auto"})
    @POST("api/v1/updateUserProfile?uc_param_str=vesvbipclautmt")
    Observable<UCLoginResult<ClassifiedUserData>> updateUserProfile(@Query("request_id") long requestId, @Query("biz") int biz, @Query("service_ticket") String serviceTicket, @Body UserProfile request);

    /**
     * The SMS and third-party logins send their credentials in the body, not the query, and both
     * return a profile.
     */
    @Headers({"sign:wsg", "param_mode:auto"})
    @POST("api/v1/loginWithSmsCode?uc_param_str=vesvbipclautmt")
    Observable<UCLoginResult<UserProfile>> loginWithSmsCode(@Query("request_id") long requestId, @Query("biz") int biz, @Body SmsLoginRequest request);

    @Headers({"sign:wsg", "param_mode:auto"})
    @POST("api/v1/loginWithThirdPartyAccount?uc_param_str=vesvbipclaut")
    Observable<UCLoginResult<UserProfile>> loginWithThirdPartyAccount(@Query("request_id") long requestId, @Query("biz") int biz, @Body ThirdPartyLoginRequest request);

    @GET("api/v1/verifyServiceTicket?uc_param_str=vesvbipclautmt")
    @Headers({"sign:wsg", "param_mode:auto"})
    Observable<UCLoginResult<UserProfile>> verifyServiceTicket(@Query("request_id") long requestId, @Query("biz") int biz);
}
