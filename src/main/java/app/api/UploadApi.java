/*
 * Retrofit interface for multipart uploads. Each call posts one file part along with app, sign and
 * timestamp query values.
 */
package app.api;

import com.uc.vidchat.model.api.protocol.BaseResponse;
import com.uc.vidchat.model.api.protocol.UploadResponse;
import com.uc.vidchat.model.entity.ImageUploadInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UploadApi {

   /**
    * The image upload emits an Observable of BaseResponse carrying ImageUploadInfo, and takes tm
    * as a String.
    */
   @Multipart
   @POST("/v1/upload/image")
   Observable<BaseResponse<ImageUploadInfo>> uploadImage(@Query("app") String
                                                                 app, @Query(
                                                                 "sign") String sign, @Query("tm") String tm, @Part MultipartBody.Part part);


   /**
    * The audio upload also sends a token, takes tm as a Long, and emits a single UploadResponse.
    */
   @Multipart
   @POST("/v1/upload/audio")
   Single<UploadResponse> uploadAudio(@Query("app") String
                                              app, @Query("sign") String sign, @Query("token") String token, @Query("tm") Long tm, @Part MultipartBody.Part part);
}
