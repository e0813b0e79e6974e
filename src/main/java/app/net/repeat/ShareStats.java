package app.net.repeat;

import app.net.response.BodyStream;

/**
 * What the repeater's runnables of one request share: its config and sequence number, and
 * whether the body goes out as one stream or as progress events.
 */
public class ShareStats {
    public final RequestConfig config;
    public final String seqNo;
    public boolean useInputStream;
    public BodyStream inputStream;

    public ShareStats(RequestConfig config, boolean useInputStream) {
        this.config = config;
        this.seqNo = config.seqNo;
        this.useInputStream = useInputStream;
    }
}
