/*
 * Holds the custom link scheme that ActivityStarter.isSchemeMatch compares against, and the source
 * tag that DeepLinkRouter puts into the "pd" extra.
 */
package app.feed.analytics;

public final class LinkConstants {

    /*
     * APPLINK scheme
     */
    public static final String SCHEME = "demoscheme";

    public static final String APPLINK_SOURCE = "applink";

    public static final String getScheme() {
        return SCHEME;
    }
}
