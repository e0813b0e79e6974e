/*
 * Binds BaseResponse to a MainVideoFeedData payload, giving Gson a concrete type.
 */
package com.uc.vidchat.model.api.protocol;

public final class MainVideoFeedResponse extends BaseResponse<MainVideoFeedData> {

}
