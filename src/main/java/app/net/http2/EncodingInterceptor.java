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
import p.C;
import p.E;
import p.M;
import p.Q;
import p.S;

import q.D;
import q.g_2;
import q.i_2;
import q.p_2;
import q.v;

/**
 * Applies the request encodings named in Content-Encoding ("wsg" and "gzip") and undoes them on
 * the response. A "sign: wsg" header triggers re-signing of the URL.
 */
public class EncodingInterceptor implements E {

    /**
     * When true, bodies are gzipped even if the header did not ask for it.
     */
    public boolean gzipEnabled = true;

    public EncodingInterceptor() {
        gzipEnabled = true;
    }

    @Override
    public S a(E.a_2 chain) throws IOException {
        p.a.c.g_2 realChain = (p.a.c.g_2) chain;
        M request = realChain.request;

        String sign = request.headers.get("sign");
        // The "sign" header only selects re-signing. resignRequest moves the signature into the
        // URL and drops the header.
        if ("wsg".equalsIgnoreCase(sign)) {
            request = resignRequest(request);
        }

        // Requests without a body skip encoding, so their Content-Encoding header is left as is.
        if (request.NLa == null) {
            try {
                return realChain.a(request, realChain.Qqd, realChain.Rqd, realChain.connection);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        String contentEncoding = request.headers.get("Content-Encoding");
        try {
            if (CommonUtils.isNotEmpty(contentEncoding)) {
                M encodedRequest = encodeBody(request, contentEncoding, gzipEnabled);
                S response = realChain.a(encodedRequest, realChain.Qqd, realChain.Rqd, realChain.connection);
                // Decoding is driven by the response's own Content-Encoding, not by what was sent.
                contentEncoding = response.headers.get("Content-Encoding");
                if (CommonUtils.isNotEmpty(contentEncoding) && p.a.c.f_2.g(response)) {
                    // The original, unencoded request is attached to the decoded response.
                    return decodeBody(request, response, contentEncoding);
                } else {
                    return response;
                }
            } else {
                return realChain.a(request, realChain.Qqd, realChain.Rqd, realChain.connection);
            }
        } catch (Exception e) {
            // Every failure becomes an IOException, including the RuntimeException thrown when
            // decryption fails.
            throw new IOException(e.getMessage());
        }
    }

    // Signs the sorted query and JSON body parameters and puts the result into the "sign" query parameter
    private M resignRequest(M request) {
        p.D httpUrl = request.url;
        Q body = request.NLa;
        HashMap<String, String> data = new HashMap<>();
        Set<String> queryKeys;
        // Only entries at even indexes of apd are taken as names. The set drops repeated names.
        if (httpUrl.apd == null) {
            queryKeys = Collections.emptySet();
        } else {
            queryKeys = new LinkedHashSet();
            for (int i = 0, size = httpUrl.apd.size(); i < size; i += 2) {
                queryKeys.add(httpUrl.apd.get(i));
            }
            queryKeys = Collections.unmodifiableSet(queryKeys);
        }
        for (String key : queryKeys) {
            try {
                // Each name is looked up once, so a repeated name contributes a single value.
                // Query values are URL-encoded.
                String value = httpUrl.bh(key);
                data.put(key, URLEncoder.encode(value, "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Only a JSON object body adds entries, and its keys overwrite query entries of the same
        // name. A body that is not JSON is logged and adds nothing.
        if (null != body) {
            g_2 buffer = new g_2();
            try {
                body.a(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(buffer.AT());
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
        if (!data.isEmpty()) {
            // Entries are sorted by key and joined with no separator, e.g. {b:"2", a:"1"} gives
            // "a=1b=2".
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
            // The "sign" parameter is always added. It is empty when there is no data or signing
            // fails.
            if (null == sign) {
                sign = "";
            }
        }
        p.D.a_2 httpUrlBuilder = request.url.newBuilder();
        httpUrlBuilder.Ua("sign", sign);
        String url = httpUrlBuilder.toString();
        M.a_2 requestBuilder = new M.a_2(request);
        requestBuilder.dh(url);
        requestBuilder.headers.Vg("sign");
        return requestBuilder.build();
    }

    public final M encodeBody(M request, String encoding, boolean gzipEnabled) {
        // Names are not trimmed, so " gzip" matches nothing and is dropped. Wrapping follows
        // header order: "wsg,gzip" encrypts first, then compresses.
        String[] encArray = encoding.split(",");
        boolean needGzip = false;
        final Q body = request.NLa;
        Q resultBody = body;
        final List<String> appliedEncoding = new ArrayList<>();
        for (final String enc : encArray) {
            if ("wsg".equalsIgnoreCase(enc)) {
                // While the cipher is not ready, "wsg" is skipped and left out of the new header,
                // and the body goes unencrypted.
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
        // Gzip is appended last when it is enabled but not requested, e.g. "wsg" becomes
        // "wsg,gzip".
        if (!needGzip && gzipEnabled) {
            resultBody = new GzipRequestBody(this, resultBody);
            appliedEncoding.add("gzip");
        }
        // The header is rebuilt from the applied names only. If none were applied, its value is an
        // empty string.
        StringBuilder resultEncoding = new StringBuilder();
        for (int i = 0; i < appliedEncoding.size(); i++) {
            final String e = i == appliedEncoding.size() - 1 ? appliedEncoding.get(i) : appliedEncoding.get(i) + ",";
            resultEncoding.append(e);
        }
        M.a_2 retBuilder = new M.a_2(request);
        retBuilder.headers.Vg("Content-Encoding");
        retBuilder.headers.add("Content-Encoding", resultEncoding.toString());
        retBuilder.b(request.method, resultBody);
        return retBuilder.build();
    }

    public final S decodeBody(M request, S response, final String contentEncoding) {
        if (!(CommonUtils.isNotEmpty(contentEncoding) && p.a.c.f_2.g(response))) {
            return response;
        }
        // Names are undone in the order listed, so "wsg,gzip" decrypts first and then gunzips.
        String[] encArray = contentEncoding.split(",");
        String contentType;
        long contentLength;
        S.a_2 retBuilder;
        D source = response.NLa.source();
        for (final String enc : encArray) {
            if ("wsg".equalsIgnoreCase(enc)) {
                // The whole remaining body is read into memory before decrypting.
                i_2 buffSource = v.b(source);
                try {
                    byte[] data = buffSource.za();
                    final byte[] descData = SecureCipher.Codec.decrypt(data);
                    final InputStream inputStream = new ByteArrayInputStream(descData);
                    source = v.m(inputStream);
                } catch (IOException e) {
                    // The IOException is rethrown unchecked, along with the cipher's ready state.
                    throw new RuntimeException("decrypt wsg error:" + e.getMessage() + ",wsg is init:" + SecureCipher.Codec.isReady());
                }
            } else if ("gzip".equalsIgnoreCase(enc)) {
                source = new p_2(source);
            }
        }
        retBuilder = new S.a_2(response);
        retBuilder.request = request;
        C.a_2 headerBuilder = response.headers.newBuilder();
        // Both headers described the encoded body. The new body reports a length of -1.
        headerBuilder.Vg("Content-Encoding");
        headerBuilder.Vg("Content-Length");
        // Copy the remaining header names and values into a fresh builder
        List headerList = headerBuilder.Tod;
        String[] headerArray = (String[]) headerList.toArray(new String[headerList.size()]);
        C.a_2 headersCopy = new C.a_2();
        Collections.addAll(headersCopy.Tod, headerArray);
        retBuilder.headers = headersCopy;
        contentLength = -1;
        contentType = response.headers.get("Content-Type");
        if (contentType == null) {
            contentType = null;
        }
        retBuilder.NLa = new p.a.c.h_2(contentType, contentLength, v.b(source));
        return retBuilder.build();
    }
}
