/*
 * Sends one JSON HTTP request on the calling thread and turns the reply into an HttpResponse, then
 * reports it to a FetchCallback. execute wraps sendRequest: a successful response goes to
 * onResponse, while an unsuccessful response or any Throwable goes to onError as a FetchError
 * (code -1 for thrown errors). sendRequest picks a base address from SpacexEnv, opens the
 * connection, and writes headers and body. For HTTP 200 it reads a JSON envelope: the "meta"
 * object decides success, and the "data" object is kept raw and may also be parsed into
 * request.responseClass. The sslSocketFactory field is created on the first HTTPS request that has
 * a host and is then reused by later requests.
 */
package app.net.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import lib.app.spacex.SpacexEnv;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import lib.app.spacex.log.SpaceLog;
import net.http.model.HttpMethod;
import net.http.model.HttpRequest;
import net.http.model.HttpResponse;
import app.packages.CommonUtils;
import util.text.StringFormatter;

public class ApiClient implements FetchListener {

    /**
     * Shared across calls: once set from the first HTTPS URL's host, it is not replaced, so later
     * requests keep using that host.
     */
    public HostSslSocketFactory sslSocketFactory;

    /**
     * Blocks until sendRequest finishes; with a null callback the outcome is only logged, and no
     * exception, checked or runtime, escapes to the caller.
     */
    public void execute(HttpRequest request, FetchCallback callback) {
        try {
            HttpResponse response = sendRequest(request);
            SpaceLog.debug("Spacex", "executeRequest complete, response=" + response);
            if (callback != null) {
                if (response.isSuccess()) {
                    callback.onResponse(response);
                } else {
                    // For an HTTP 200 reply these values come from meta, otherwise from the HTTP
                    // status, so a 404 reply gives errorCode 404 and the server's reason phrase.
                    int code = response.getCode();
                    String message = response.getMessage();
                    FetchError fetchError = new FetchError();
                    fetchError.errorCode = code;
                    fetchError.message = message;
                    callback.onError(fetchError);
                }
            }

        } catch (Throwable e) {
            SpaceLog.error("Spacex",
                    StringFormatter
                            .newBuilder("executeRequest failure.")
                            .append(e.getMessage()).toString(), e);
            if (callback != null) {
                String message = e.getMessage();
                FetchError fetchError = new FetchError();
                // -1 marks a thrown failure such as a timeout or a failed connect, where no server
                // code exists; the message may be null.
                fetchError.errorCode = -1;
                fetchError.message = message;
                callback.onError(fetchError);
            }
        }
    }

    public final HttpResponse sendRequest(HttpRequest request) throws IOException {
        // Timing starts before the URL is built, so each reported duration covers URL building,
        // connecting, writing and reading.
        long sTime = System.currentTimeMillis();
        HttpResponse httpResponse = new HttpResponse();
        // request.headers are merged into the URL path here, while request.params further down are
        // sent as HTTP headers.
        String requestedPath = CommonUtils.appendOrReplaceParams(request.mUrl, request.headers);
        // Base address precedence: the test address when expEnabled is set, else mHost when it is
        // not empty, else the fixed default; the path is concatenated directly onto it.
        URL requestedUrl = new URL(((SpacexEnv.getInstance().expEnabled) ?
                "http://bts-test.example/" : (CommonUtils.isEmpty(SpacexEnv.getInstance().mHost) ?
                "http://bts-la.example/" : SpacexEnv.getInstance().mHost)) + requestedPath);

        SpaceLog.debug("Spacex", "sendRequest. request=" + request + ", requestUrl=" + requestedUrl);

        HttpURLConnection urlConnection = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        try {
            urlConnection = (HttpURLConnection) requestedUrl.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                // The factory is built only once and only when the URL has a host; later HTTPS
                // requests reuse the same instance.
                if (sslSocketFactory == null && !CommonUtils.isEmpty(requestedUrl.getHost())) {
                    //允许使用域名访问
                    sslSocketFactory = new HostSslSocketFactory(requestedUrl.getHost());
                }
                // https请求
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
            }
            urlConnection.setRequestProperty("Charset", Charset.forName("UTF-8").name());
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // Each param becomes a request header, and a null value is sent as an empty header
            // value rather than skipped.
            if (request.params != null) {
                for (Map.Entry<String, String> entry : request.params.entrySet()) {
                    if (entry.getValue() == null) {
                        urlConnection.setRequestProperty(entry.getKey(), "");
                    } else {
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // 忽略缓存
            urlConnection.setUseCaches(false);
            // 15 s to connect and 10 s per read; going past either throws SocketTimeoutException,
            // which execute reports as errorCode -1.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(10000);
            // Any method other than POST is sent as GET.
            urlConnection.setRequestMethod(request.method == HttpMethod.POST ? "POST" : "GET");
            // Send Request
            if (request.body != null && request.body.length() > 0) {
                byte[] bodyBytes = request.body.getBytes("UTF-8");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
                dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.write(bodyBytes);
                dos.flush();
            }

            // getResponseCode sends the request if it is not yet sent and blocks until the status
            // line is read.
            httpResponse.setHttpResponseCode(urlConnection.getResponseCode());
            // Only 200 counts here; any other status, 204 included, becomes a failure whose code
            // is the HTTP status.
            if (httpResponse.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
                long eTime = System.currentTimeMillis();
                CommonUtils.reportConnectionRequest(eTime - sTime, httpResponse.getHttpResponseCode(),
                        urlConnection.getResponseMessage());
                httpResponse.setSuccess(false);
                httpResponse.setCode(httpResponse.getHttpResponseCode());
                httpResponse.setMessage(urlConnection.getResponseMessage());
            } else {
                inputStream = urlConnection.getInputStream();

                // response
                String responseString = null;
                // The whole body is read into memory before it is decoded as UTF-8.
                httpResponse.setByteData(app.util.CommonUtils.readStreamBytes(inputStream));
                responseString = new String(httpResponse.getByteData(),
                        "UTF-8");
                SpaceLog.debug("Spacex",
                        "responseString=" + responseString + ", request=" + request);
                // When parsing yields null, the outer else branch reports code -1 with "request
                // data is null.".
                JSONObject response = JSON.parseObject(responseString);
                if (response != null) {
                    JSONObject metaData = response.getJSONObject("meta");
                    if (metaData != null) {
                        long eTime = System.currentTimeMillis();
                        CommonUtils.reportConnectionRequest(eTime - sTime,
                                metaData.getIntValue("code"),
                                metaData.getString("message"));
                        // fastjson getIntValue returns 0 for a missing key, so a meta object
                        // without "code" counts as success.
                        httpResponse.setSuccess(metaData.getIntValue("code") == 0);
                        httpResponse.setCode(metaData.getIntValue("code"));
                        httpResponse.setMessage(metaData.getString("message"));
                    } else {
                        // 数据结构异常。
                        long eTime = System.currentTimeMillis();
                        CommonUtils.reportConnectionRequest(eTime - sTime,
                                -1,
                                "meta data is null.");
                        httpResponse.setSuccess(false);
                        httpResponse.setCode(-1);
                        httpResponse.setMessage("meta data is null.");
                    }

                    // data is stored even when meta reports failure, so callers can still inspect
                    // it.
                    httpResponse.setDataJsonObject(response.getJSONObject("data"));
                    if (httpResponse.getDataJsonObject() != null) {
                        if (request.responseClass != null) {
                            String dataString = httpResponse.getDataJsonObject().toString();
                            Class responseClass = request.responseClass;
                            Object data;
                            try {
                                // A conversion failure is logged and leaves data null instead of
                                // failing the whole request.
                                data = JSON.parseObject(dataString, responseClass);
                            } catch (Exception e) {
                                SpaceLog.error("JsonUtil",
                                        "json can not convert to " + responseClass.getName(), e);
                                data = null;
                            }
                            httpResponse.setData(data);
                        }
                        // abId is stored only on success; if data has no abId, getString passes
                        // null to putStringPref.
                        if (httpResponse.isSuccess()) {
                            CommonUtils.putStringPref("abId",
                                    httpResponse.getDataJsonObject().getString("abId"));
                        }
                    }
                } else {
                    // 数据结构异常。
                    long eTime = System.currentTimeMillis();
                    CommonUtils.reportConnectionRequest(eTime - sTime,
                            -1,
                            "request data is null.");
                    httpResponse.setSuccess(false);
                    httpResponse.setCode(-1);
                    httpResponse.setMessage("request data is null.");
                }
            }
            // Logged for every request that reaches this point, whatever its outcome.
            SpaceLog.error("Spacex",
                    "The request returned http code " + httpResponse.getHttpResponseCode()
                            + " msg:" + urlConnection.getResponseMessage());
        } finally {
            // Each stream is closed in its own try so that a failure closing one still lets the
            // other close; close errors are ignored.
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
            }
        }
        // The duration here covers the whole call, including the cleanup in finally.
        SpaceLog.debug("Spacex",
                StringFormatter.newBuilder("The request ended and it took ")
                        .append(System.currentTimeMillis() - sTime)
                        .append(" milliseconds. request=").append(request).toString());
        return httpResponse;
    }
}
