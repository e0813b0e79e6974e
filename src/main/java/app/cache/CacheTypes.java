package app.cache;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface CacheTypes {

    /**
     * A cached response: body, validators, dates and headers.
     */
    class CacheEntry implements Serializable {
        public byte[] data;
        public String etag;

        public long lastModified;
        public long serverDate;
        public long ttl;                    // Absolute expiry timestamp in milliseconds
        public Map<String, List<String>> responseHeaders = Collections.emptyMap();

        /**
         * Fresh until the current time passes ttl; a time exactly equal to ttl still counts as
         * fresh.
         */
        public boolean isFresh() {
            return System.currentTimeMillis() <= ttl;
        }

    }

}
