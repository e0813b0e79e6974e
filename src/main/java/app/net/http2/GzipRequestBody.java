/*
 * Request body that gzips its delegate on the fly while it is written, keeping the delegate's
 * content type.
 */
package app.net.http2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestBody extends RequestBody {

    public final RequestBody delegate;

    public GzipRequestBody(EncodingInterceptor interceptor, RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    // Compressed length is not known in advance
    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        delegate.writeTo(gzipSink);
        // Closing the gzip sink writes the gzip trailer and also closes the sink that was passed
        // in.
        gzipSink.close();
    }
}
