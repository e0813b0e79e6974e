/*
 * Rewrites outgoing requests and decodes their responses in an OkHttp chain. A "sign" header of
 * "wsg" first makes resignRequest sign the query and JSON body parameters into a "sign" query
 * parameter. For a request with a body and a Content-Encoding header, encodeBody wraps the body in
 * encryption and gzip layers and sets the header to the layers it applied. decodeBody then unwraps
 * the response according to the response's own Content-Encoding. Any exception from proceeding or
 * decoding is rethrown as an IOException that carries only the message.
 */
package app.net.http2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.packages.CommonUtils;
import app.security2.SecureCipher;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Source;
import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.HttpUrl;

public class EncodingInterceptor implements Interceptor {

    /**
     * When true, encodeBody adds a gzip layer at the end whenever the listed encodings produced
     * none.
     */
    public boolean gzipEnabled = true;

    public EncodingInterceptor() {
        gzipEnabled = true;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();

        String sign = request.headers().get("sign");
        // resignRequest also removes the "sign" header, so the header is not sent downstream.
        if ("wsg".equalsIgnoreCase(sign)) {
            request = resignRequest(request);
        }

        // A request without a body is never encoded, even if it carries a Content-Encoding header.
        if (request.body() == null) {
            try {
                return realChain.proceed(request);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        String contentEncoding = request.headers().get("Content-Encoding");
        try {
            // Without a Content-Encoding header, the request goes out unchanged and the response
            // is passed back undecoded.
            if (CommonUtils.isNotEmpty(contentEncoding)) {
                Request encodedRequest = encodeBody(request, contentEncoding, gzipEnabled);
                Response response = realChain.proceed(encodedRequest);
                // Decoding follows the response's header, not the encodings that were sent. The
                // original unencoded request is attached to the decoded response.
                contentEncoding = response.headers().get("Content-Encoding");
                if (CommonUtils.isNotEmpty(contentEncoding) && HttpHeaders.hasBody(response)) {
                    return decodeBody(request, response, contentEncoding);
                } else {
                    return response;
                }
            } else {
                return realChain.proceed(request);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    // Signs the sorted query and JSON body parameters and puts the result into the "sign" query parameter
    private Request resignRequest(Request request) {
        HttpUrl httpUrl = request.url();
        RequestBody body = request.body();
        // JSON body keys are put after the query keys, so a body key that repeats a query name
        // replaces its value.
        HashMap<String, String> data = new HashMap<>();
        Set<String> queryKeys;
        // Only the query parameter names are taken. The set drops repeated names.
        if (httpUrl.querySize() == 0) {
            queryKeys = Collections.emptySet();
        } else {
            queryKeys = new LinkedHashSet();
            for (int i = 0, size = httpUrl.querySize(); i < size; i++) {
                queryKeys.add(httpUrl.queryParameterName(i));
            }
            queryKeys = Collections.unmodifiableSet(queryKeys);
        }
        for (String key : queryKeys) {
            try {
                // queryParameter returns the first value of a name, so for a=1&a=2 only "1" is
                // signed.
                String value = httpUrl.queryParameter(key);
                if (value == null) {
                    value = "";
                }
                // Query values are URL-encoded before signing, but body values are not. For
                // example, "a b" from the query is signed as "a+b".
                data.put(key, URLEncoder.encode(value, "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (null != body) {
            Buffer buffer = new Buffer();
            try {
                // If the body cannot be written or is not a JSON object, the error is printed and
                // the body adds no parameters.
                body.writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(buffer.readUtf8());
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    data.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String sign = "";
        // TreeMap orders keys by natural String order, and pairs are joined with no separator. For
        // example, {b=2, a=1} becomes "a=1b=2". With no parameters at all, sign stays "".
        if (!data.isEmpty()) {
            Map<String, String> treeMap = new TreeMap<>(data);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            try {
                sign = SecureCipher.Codec.signData(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A signer that throws or returns null both leave sign as "", which is still added to
            // the URL.
            if (null == sign) {
                sign = "";
            }
        }
        HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
        // addQueryParameter appends, so a "sign" parameter already in the URL is kept and was
        // itself among the signed values.
        httpUrlBuilder.addQueryParameter("sign", sign);
        String url = httpUrlBuilder.toString();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.url(url);
        requestBuilder.removeHeader("sign");
        return requestBuilder.build();
    }

    /**
     * Layers are applied in the listed order, each wrapping the previous body. With "gzip,wsg",
     * the body is compressed first and the compressed bytes are then encrypted.
     */
    public final Request encodeBody(Request request, String encoding, boolean gzipEnabled) {
        String[] encArray = encoding.split(",");
        boolean needGzip = false;
        final RequestBody body = request.body();
        RequestBody resultBody = body;
        final List<String> appliedEncoding = new ArrayList<>();
        // The split does not trim, so in "wsg, gzip" the entry " gzip" matches nothing and is
        // dropped. If gzipEnabled is set, gzip is then added by the fallback below.
        for (final String enc : encArray) {
            if ("wsg".equalsIgnoreCase(enc)) {
                // If the cipher is not ready, "wsg" is skipped and left out of the new header.
                if (SecureCipher.Codec.isReady()) {
                    resultBody = new EncryptedRequestBody(this, resultBody);
                    appliedEncoding.add("wsg");
                }
            } else if ("gzip".equalsIgnoreCase(enc)) {
                resultBody = new GzipRequestBody(this, resultBody);
                needGzip = true;
                appliedEncoding.add("gzip");
            }
        }
        // For example, header "wsg" with a ready cipher and gzipEnabled gives "wsg,gzip". With no
        // layer applied, the header becomes "" and the body is unchanged.
        if (!needGzip && gzipEnabled) {
            resultBody = new GzipRequestBody(this, resultBody);
            appliedEncoding.add("gzip");
        }
        StringBuilder resultEncoding = new StringBuilder();
        for (int i = 0; i < appliedEncoding.size(); i++) {
            final String e = i == appliedEncoding.size() - 1 ? appliedEncoding.get(i) : appliedEncoding.get(i) + ",";
            resultEncoding.append(e);
        }
        Request.Builder retBuilder = request.newBuilder();
        retBuilder.removeHeader("Content-Encoding");
        retBuilder.addHeader("Content-Encoding", resultEncoding.toString());
        // method() keeps the original verb while replacing the body.
        retBuilder.method(request.method(), resultBody);
        return retBuilder.build();
    }

    public final Response decodeBody(Request request, Response response, final String contentEncoding) {
        // This repeats the check in intercept so that a direct caller also gets the response back
        // unchanged.
        if (!(CommonUtils.isNotEmpty(contentEncoding) && HttpHeaders.hasBody(response))) {
            return response;
        }
        // Names are undone in reverse of the order listed, so "wsg,gzip" gunzips first and then
        // decrypts, the reverse of encodeBody.
        String[] encArray = contentEncoding.split(",");
        String contentType;
        long contentLength;
        Response.Builder retBuilder;
        Source source = response.body().source();
        for (int i = encArray.length - 1; i >= 0; i--) {
            final String enc = encArray[i];
            if ("wsg".equalsIgnoreCase(enc)) {
                // Decryption takes a byte array, so the whole remaining stream, including any
                // layers already wrapped, is read into memory here.
                BufferedSource buffSource = Okio.buffer(source);
                try {
                    byte[] data = buffSource.readByteArray();
                    final byte[] descData = SecureCipher.Codec.decrypt(data);
                    final InputStream inputStream = new ByteArrayInputStream(descData);
                    source = Okio.source(inputStream);
                } catch (IOException e) {
                    // This RuntimeException reaches intercept's catch and leaves as an
                    // IOException.
                    throw new RuntimeException("decrypt wsg error:" + e.getMessage() + ",wsg is init:" + SecureCipher.Codec.isReady());
                }
            } else if ("gzip".equalsIgnoreCase(enc)) {
                // GzipSource decompresses lazily, as the caller reads.
                source = new GzipSource(source);
            }
        }
        retBuilder = response.newBuilder();
        retBuilder.request(request);
        Headers.Builder headerBuilder = response.headers().newBuilder();
        // The body is now decoded and its size is unknown, so both headers go and the length is
        // passed as -1. Unknown encoding names leave the data untouched, but their header is still
        // removed.
        headerBuilder.removeAll("Content-Encoding");
        headerBuilder.removeAll("Content-Length");
        // Copy the remaining header names and values into a fresh builder
        Headers.Builder headersCopy = headerBuilder.build().newBuilder();
        retBuilder.headers(headersCopy.build());
        contentLength = -1;
        contentType = response.headers().get("Content-Type");
        if (contentType == null) {
            contentType = null;
        }
        retBuilder.body(new RealResponseBody(contentType, contentLength, Okio.buffer(source)));
        return retBuilder.build();
    }
}
