package f.r.e.network;

import app.net.http2.HttpClientHolder;

import java.util.concurrent.ConcurrentHashMap;

import m.c.b.e_2;
import m.c.b.h_2;
import m.c.b.k_2;
import m.c.b.n_2;
import m.e.g_2;
import m.f_2;

import s.G;
import s.I;
import s.j_2;

public final class RetrofitManager {
    public static final Companion Companion = new Companion(null);
    /**
     * Base URL of the default instance and the cache key it is stored under.
     */
    public static String DEFAULT_HOST = "http://www.service.example";
    /**
     * Built on the first getInstance call, in SYNCHRONIZED mode.
     */
    public static final m.d_2 instanceLazy = f.s.a.a.a.l_2.a(f_2.SYNCHRONIZED, RetrofitManagerFactory.INSTANCE);
    public j_2.a_2 callFactory;
    public G defaultRetrofit;
    /**
     * Keyed by host string; DEFAULT_HOST maps to the default instance once it is built.
     */
    public final ConcurrentHashMap<String, G> retrofitCache = new ConcurrentHashMap<>();
    public volatile NetworkClient networkClient;

    public RetrofitManager(e_2 marker) {
    }

    public RetrofitManager() {
    }

    public static final ConcurrentHashMap getRetrofitCache(RetrofitManager manager) {
        return manager.retrofitCache;
    }

    public static final void setNetworkClient(RetrofitManager manager, NetworkClient client) {
        manager.networkClient = client;
    }

    public static final void setCallFactory(RetrofitManager manager, j_2.a_2 factory) {
        manager.callFactory = factory;
    }

    public static final class Companion {
        public static final g_2[] delegatedProperties;

        static {
            k_2 property = new k_2(n_2.ja(Companion.class), "instance", "getInstance()Lcom/uc/framework/network/RetrofitManager;");
            n_2.Rdb.a(property);
            delegatedProperties = new g_2[]{property};
        }

        public Companion(e_2 marker) {
        }

        public Companion() {
        }

        public final RetrofitManager getInstance() {
            m.d_2 lazy = RetrofitManager.instanceLazy;
            Companion companion = RetrofitManager.Companion;
            g_2 property = delegatedProperties[0];
            return (RetrofitManager) lazy.getValue();
        }

        /**
         * Builds the default instance once, then returns a new instance copied from it with only
         * the base URL changed.
         */
        public final G createRetrofit(String str) {
            if (str == null) {
                h_2.Qg("host");
                throw null;
            }
            RetrofitManager manager = getInstance();
            if (manager.defaultRetrofit == null) {
                String str2 = RetrofitManager.DEFAULT_HOST;
                f.l.a.b_2.h(manager.networkClient, null);
                // A call factory set through setCallFactory is kept; one is created only when none
                // is set.
                if (manager.callFactory == null) {
                    manager.callFactory = s.b.a.a_2.create();
                }
                G.a_2 builder = new G.a_2();
                builder.sh(str2);
                NetworkClient client = manager.networkClient;
                // The first build needs a network client; without one it fails through h_2.vS and
                // a NullPointerException.
                if (client != null) {
                    // the configured client must be an HttpClientHolder
                    HttpClientHolder holder = (HttpClientHolder) client;
                    // The body client comes from the static HttpClientHolder.getBodyClient, not
                    // from the cast instance.
                    builder.a(HttpClientHolder.getBodyClient());
                    j_2.a_2 factory = manager.callFactory;
                    if (factory != null) {
                        I.c(factory, "factory == null");
                        builder.Eud.add(factory);
                        s.a.a.h_2 adapterFactory = new s.a.a.h_2(null, true);
                        I.c(adapterFactory, "factory == null");
                        builder.Fud.add(adapterFactory);
                        G retrofit = builder.build();
                        h_2.j(retrofit, "Retrofit.Builder().baseU\u2026ry.createAsync()).build()");
                        manager.defaultRetrofit = retrofit;
                        ConcurrentHashMap<String, G> cache = manager.retrofitCache;
                        String str3 = RetrofitManager.DEFAULT_HOST;
                        G stored = manager.defaultRetrofit;
                        if (stored != null) {
                            // Also cached under DEFAULT_HOST, so getRetrofit(DEFAULT_HOST) returns
                            // the default instance without building.
                            cache.put(str3, stored);
                        } else {
                            h_2.vS();
                            throw null;
                        }
                    } else {
                        h_2.vS();
                        throw null;
                    }
                } else {
                    h_2.vS();
                    throw null;
                }
            }
            G base = manager.defaultRetrofit;
            if (base != null) {
                // Not cached here; every createRetrofit call returns a fresh instance.
                G.a_2 hostBuilder = new G.a_2(base);
                hostBuilder.sh(str);
                G build = hostBuilder.build();
                h_2.j(build, "defaultRetrofit.newBuilder().baseUrl(host).build()");
                return build;
            }
            h_2.vS();
            throw null;
        }

        public final G getRetrofit(String str) {
            if (str == null) {
                // A null host throws before the cache is read.
                h_2.Qg("host");
                throw null;
            }
            G retrofit = (G) RetrofitManager.getRetrofitCache(getInstance()).get(str);
            // On a miss the built instance is stored under the exact host string, so later calls
            // with that string reuse it.
            if (retrofit == null) {
                retrofit = createRetrofit(str);
                RetrofitManager.getRetrofitCache(getInstance()).put(str, retrofit);
            }
            return retrofit;
        }
    }
}
