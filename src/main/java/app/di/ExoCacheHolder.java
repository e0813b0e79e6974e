/*
 * Holds two shared ExoPlayer SimpleCache instances, built once in the static initializer under the
 * app cache directory: a larger one in exo_cache_1 and a smaller one in exo_cache_2. Companion
 * exposes them through getLargeCache and getSmallCache, so every caller receives the same two
 * objects.
 */
package app.di;

import android.content.Context;
import app.packages.CommonUtils;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public final class ExoCacheHolder
{
	public static final Companion Companion = new Companion(null);
	public static final SimpleCache largeCache;
	public static final SimpleCache smallCache;

	/**
	 * Runs once, on first use of the class, so CommonUtils.get() must already work by then.
	 */
	static
	{
		Context context = CommonUtils.get();
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "CommonUtils.get()");
		File cacheDir = context.getCacheDir();
		// Each cache needs its own subfolder, because SimpleCache does not allow two instances on
		// one folder.
		File file = new File(cacheDir, "exo_cache_1");
		// Evicts least recently used entries once the contents exceed 52428800 bytes (50 MiB).
		LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(52428800L);
		largeCache = new SimpleCache(file, evictor);
		Context smallContext = CommonUtils.get();
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(smallContext, "CommonUtils.get()");
		File smallCacheDir = smallContext.getCacheDir();
		File smallFile = new File(smallCacheDir, "exo_cache_2");
		// Same scheme with a 20971520-byte (20 MiB) limit.
		LeastRecentlyUsedCacheEvictor smallEvictor = new LeastRecentlyUsedCacheEvictor(20971520L);
		smallCache = new SimpleCache(smallFile, smallEvictor);
	}

	public static final class Companion
	{
		public Companion(kotlin.jvm.internal.DefaultConstructorMarker object)
		{
		}

		public final SimpleCache getLargeCache()
		{
			return ExoCacheHolder.largeCache;
		}

		public final SimpleCache getSmallCache()
		{
			return ExoCacheHolder.smallCache;
		}
	}
}
