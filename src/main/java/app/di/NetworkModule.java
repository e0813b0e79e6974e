/*
 * Creates the Retrofit service interfaces for three backends and a Gson instance. Each service
 * method takes a base address from ServiceHost.get with a key and a literal URL, obtains a client
 * for it from RetrofitManager.getRetrofit, and creates the interface; the provider factories call
 * these on every get().
 */
package app.di;

import app.api.VideoApi;
import app.api.LbsApi;
import app.api.UploadApi;
import com.uc.vidchat.model.api.ServiceHost;
import f.r.e.network.RetrofitManager;

public final class NetworkModule
{
	public final LbsApi provideLbsServer()
	{
		// The service object is created fresh on each call; the Kotlin check throws if create
		// returns null.
		LbsApi api = RetrofitManager.Companion.getRetrofit(ServiceHost.Companion.get("lbs_url", "http://location.example/")).create(LbsApi.class);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(api, "RetrofitManager.getRetro\u2026te(LbsApi::class.java)");
		return api;
	}

	public final UploadApi provideUploadServer()
	{
		UploadApi api = RetrofitManager.Companion.getRetrofit(ServiceHost.Companion.get("upload_url", "http://files.example/")).create(UploadApi.class);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(api, "RetrofitManager.getRetro\u2026UploadServer::class.java)");
		return api;
	}

	public final VideoApi provideIFlowServer()
	{
		VideoApi api = RetrofitManager.Companion.getRetrofit(ServiceHost.Companion.get("master_url", "http://feed.example/")).create(VideoApi.class);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(api, "RetrofitManager.getRetro\u2026(VideoApi::class.java)");
		return api;
	}

	/**
	 * Returns a new Gson with default settings on every call.
	 */
	public final com.google.gson.Gson provideGson()
	{
		return new com.google.gson.Gson();
	}
}
