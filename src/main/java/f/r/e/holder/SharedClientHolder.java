/*
 * Holds one Gson instance for the whole process, reached through the static field or getClient.
 */
package f.r.e.holder;

import com.google.gson.Gson;

public final class SharedClientHolder {
    public static final SharedClientHolder INSTANCE = null;

    public static final Gson client = new Gson();

    public static final Gson getClient() {
        return client;
    }
}
