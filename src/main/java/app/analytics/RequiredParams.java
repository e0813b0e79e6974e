/*
 * Gives the SDK the upload address and app key, plus the caller's required public parameters. The
 * key and parameters are kept exactly as the constructor received them.
 */
package app.analytics;

import com.ut.mini.UTAnalytics;

public final class RequiredParams implements UTAnalytics.DataWingsEnvBuilder.IRequiredParams {

    public final IRequiredPublicParams requiredPublicParams;
    public final String appKey;

    public WaUploadParams getWaUploadParams() {
        // Rebuilt on every call from getLogUrl, so a changed "log_url" setting applies to the next
        // request; "/collect" is appended to whatever base comes back.
        String url = AnalyticsManager.INSTANCE.getLogUrl() + "/collect";
        return new WaUploadParams(url, this.appKey);
    }


    public IRequiredPublicParams getRequiredPublicParams() {
        return this.requiredPublicParams;
    }

    public RequiredParams(String appKey, IRequiredPublicParams requiredPublicParams) {
        this.appKey = appKey;
        this.requiredPublicParams = requiredPublicParams;
    }


}
