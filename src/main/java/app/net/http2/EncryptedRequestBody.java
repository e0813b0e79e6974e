/*
 * Request body used for the "wsg" layer. It renders its delegate fully into memory, encrypts those
 * bytes with SecureCipher.Codec and writes the ciphertext, keeping the delegate's content type.
 */
package app.net.http2;

import java.io.IOException;

import app.security2.SecureCipher;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public class EncryptedRequestBody extends RequestBody {

    public final RequestBody delegate;

    public EncryptedRequestBody(EncodingInterceptor interceptor, RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    // Encrypted length is not known in advance
    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Buffer os = new Buffer();
        delegate.writeTo(os);
        byte[] encrypt = SecureCipher.Codec.encrypt(os.readByteArray());
        sink.write(encrypt);
        // The given sink is closed after the single write.
        sink.close();
    }
}
