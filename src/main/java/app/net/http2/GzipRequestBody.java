package app.net.http2;

import java.io.IOException;

import p.F;
import p.Q;

import q.h_2;
import q.o_2;
import q.v;

/**
 * Gzips the delegate body as it is written. The content type passes through unchanged.
 */
public class GzipRequestBody extends Q {

    public final Q delegate;

    public GzipRequestBody(EncodingInterceptor interceptor, Q delegate) {
        this.delegate = delegate;
    }

    @Override
    public F WS() {
        return delegate.WS();
    }

    // Compressed length is not known in advance
    @Override
    public long VS() {
        return -1;
    }

    @Override
    public void a(h_2 sink) throws IOException {
        h_2 gzipSink = v.b(new o_2(sink));
        delegate.a(gzipSink);
        // Closing is required after the delegate writes so the compressed stream is finished.
        gzipSink.close();
    }
}
