package app.di;

import android.content.Context;
import common.context.ApplicationContext;

import java.io.File;

public final class ExoCacheHolder
{
	public static final Companion Companion = new Companion(null);
	public static final f.g.a.a.n.a.u largeCache;
	public static final f.g.a.a.n.a.u smallCache;

	/**
	 * Runs once, on first use of the class, so ApplicationContext.get() must already work by then.
	 */
	static
	{
		boolean bool = f.g.a.a.n.a.u.wcc;
		Context context = ApplicationContext.get();
		m.c.b.h_2.j(context, "ApplicationContext.get()");
		File cacheDir = context.getCacheDir();
		File file = new File(cacheDir, "exo_cache_1");
		// 52428800 is 50 × 1024 × 1024; the small one below, 20971520, is 20 × 1024 × 1024.
		f.g.a.a.n.a.s_2 evictor = new f.g.a.a.n.a.s_2(52428800L);
		largeCache = new f.g.a.a.n.a.u(file, evictor);
		Context smallContext = ApplicationContext.get();
		m.c.b.h_2.j(smallContext, "ApplicationContext.get()");
		File smallCacheDir = smallContext.getCacheDir();
		File smallFile = new File(smallCacheDir, "exo_cache_2");
		f.g.a.a.n.a.s_2 smallEvictor = new f.g.a.a.n.a.s_2(20971520L);
		smallCache = new f.g.a.a.n.a.u(smallFile, smallEvictor);
	}

	public static final class Companion
	{
		public Companion(m.c.b.e_2 object)
		{
		}

		public final f.g.a.a.n.a.u getLargeCache()
		{
			return ExoCacheHolder.largeCache;
		}

		public final f.g.a.a.n.a.u getSmallCache()
		{
			return ExoCacheHolder.smallCache;
		}
	}
}
