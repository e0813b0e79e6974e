package app.adid;

/**
 * Lock owner: CommonUtils.getAdvertisingId synchronizes on this class while it fetches and
 * caches the advertising id.
 */
public final class AdvertisingIdUtils {
    private AdvertisingIdUtils() {
    }
}
