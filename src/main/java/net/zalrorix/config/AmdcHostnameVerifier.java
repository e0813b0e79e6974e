package net.zalrorix.config;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AmdcHostnameVerifier implements HostnameVerifier {
    // Checks the certificate against the current AMDC host instead of the connected address.
    @Override
    public boolean verify(final String host, final SSLSession sslSession) {
        // The host argument is never used; the session must match the current environment's host.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(AmdcHosts.getHost(), sslSession);
    }
}
