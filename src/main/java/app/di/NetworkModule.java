package app.di;

import app.api.IFlowServer;
import app.api.LbsServer;
import app.api.UploadServer;
import com.uc.vidchat.model.api.ServiceHost;
import f.r.e.network.RetrofitManager;

/**
 * Each provide method reads its host under its own key: lbs_url, upload_url and master_url.
 */
public final class NetworkModule
{
	/**
	 * Nothing here is cached; the host lookup and getRetrofit run again on every call.
	 */
	public final LbsServer provideLbsServer()
	{
		Object obj = RetrofitManager.Companion.getRetrofit(ServiceHost.Companion.get("lbs_url", "http://location.example/")).create(LbsServer.class);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "RetrofitManager.getRetro\u2026te(LbsServer::class.java)");
		return (LbsServer)obj;
	}

	public final UploadServer provideUploadServer()
	{
		Object obj = RetrofitManager.Companion.getRetrofit(ServiceHost.Companion.get("upload_url", "http://files.example/")).create(UploadServer.class);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "RetrofitManager.getRetro\u2026UploadServer::class.java)");
		return (UploadServer)obj;
	}

	public final IFlowServer provideIFlowServer()
	{
		Object obj = RetrofitManager.Companion.getRetrofit(ServiceHost.Companion.get("master_url", "http://feed.example/")).create(IFlowServer.class);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "RetrofitManager.getRetro\u2026(IFlowServer::class.java)");
		return (IFlowServer)obj;
	}

	/**
	 * Returns a new instance on every call.
	 */
	public final com.google.gson.Gson provideGson()
	{
		return new com.google.gson.Gson();
	}
}
