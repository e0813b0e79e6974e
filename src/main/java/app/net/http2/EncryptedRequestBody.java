package app.net.http2;

import java.io.IOException;

import app.security2.SecureCipher;
import p.F;
import p.Q;

import q.g_2;
import q.h_2;

/**
 * Buffers the whole delegate body in memory, encrypts it in one piece and writes the result. The
 * content type passes through unchanged.
 */
public class EncryptedRequestBody extends Q {

    public final Q delegate;

    public EncryptedRequestBody(EncodingInterceptor interceptor, Q delegate) {
        this.delegate = delegate;
    }

    @Override
    public F WS() {
        return delegate.WS();
    }

    // Encrypted length is not known in advance
    @Override
    public long VS() {
        return -1;
    }

    @Override
    public void a(h_2 sink) throws IOException {
        g_2 os = new g_2();
        delegate.a(os);
        byte[] encrypt = SecureCipher.Codec.encrypt(os.za());
        sink.write(encrypt);
        sink.close();
    }
}
