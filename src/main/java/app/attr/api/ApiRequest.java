/*
 * Base class for signed JSON POST calls to the attribution server. send builds the URL from
 * AttrConfig.endpointUrl, getPath and fixed query parameters, and appends whatever buildSign
 * returns. It then posts the body, reads the whole response and passes it to handleResponse, which
 * parses the JSON envelope and hands its data object to a BaseResponseHandler. Subclasses choose
 * the path and may override buildSign and onError. appId and timestamp are fixed when the object
 * is created, so each instance carries one moment in time.
 */
package app.attr.api;

import app.attr.common.SdkUtils;
import app.attr.config.AttrConfig;
import app.packages.CommonUtils;
import attr.activate.task.BaseResponseHandler;
import com.alvoro.attr.sdk.util.WsgUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ApiRequest {

    /**
     * Captured once at construction. Both buildSign and send read it, so the signed text and the
     * query string carry the same timestamp.
     */
    public String timestamp = String.valueOf(System.currentTimeMillis());

    public String appId = SdkUtils.getAppId();



    /**
     * Returns the query fragment that carries the signature. When the signer yields null it
     * returns an empty string, and the request still goes out unsigned. The signed text is app_id,
     * the request body as biz_content, then timestamp, in that order.
     */
    public String buildSign(String bizContent) {
        String beforeSign = String.format("app_id=%s&biz_content=%s&timestamp=%s",
                this.appId, bizContent, this.timestamp);
        CommonUtils.logError("Attr-1.2.8", "before: " + beforeSign, new Object[0]);


        String afterSign = WsgUtils.SingletonHolder.instance.getSigner().sign(beforeSign);
        CommonUtils.logError("Attr-1.2.8", "after: " + afterSign, new Object[0]);


        String signedData = null;
        if (afterSign != null) {

            // The signer version, in hex and left-padded with zeros to four characters, prefixes
            // the signature. For version 18 the hex is "12" and the prefix becomes "0012". A hex
            // string already four or more characters long is used as is, neither padded nor cut.
            String userSign = Integer.toHexString(WsgUtils.SingletonHolder.instance.getVersion());


            // 左侧补零至四位
            StringBuilder sb = new StringBuilder();
            int len = 4 - userSign.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    sb.append("0");
                }
            }
            signedData = sb.append(userSign).toString() + afterSign;
        } else {
            CommonUtils.logError("Attr-1.2.8", "SIGN_ERROR", new Object[0]);
        }


        if (signedData == null) {
            return "";
        } else {
            return String.format("&sign=%s", signedData);
        }

    }


    /**
     * Returns true only when result_code is SUCC and either data is missing or empty, the handler
     * is null, or the handler's parseResponse accepts the data. Any other result_code returns
     * whatever onError gives, which is false in every class shown here. An empty body, or any
     * Throwable such as a body that is not JSON, ends in false.
     */
    public final boolean handleResponse(BaseResponseHandler handler, byte[] responseBody) {
        boolean success = false;
        String gotMessage = null;
        try {
            if (responseBody == null || responseBody.length <= 0) {
                CommonUtils.logWarn("Attr-1.2.8", "no-responseBody");
            } else {

                // 处理响应体
                String bodyStr = null;
                try {
                    bodyStr = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // wont throw
                    CommonUtils.logWtf("Attr-1.2.8", "", e);
                } catch (Exception e) {
                    CommonUtils.logWtf("Attr-1.2.8", "", e);
                }


                CommonUtils.logInfo("Attr-1.2.8", this.getClass().getName() + "-->Response: " + bodyStr);


                // A top-level value that is not a JSON object makes this cast throw, and the outer
                // catch turns that into false.
                JSONObject jsonObject = (JSONObject) new JSONTokener(bodyStr).nextValue();


                // optString gives an empty string when result_code is absent, so the equals below
                // never sees null and a missing code takes the error path.
                String result = jsonObject.optString("result_code");
                gotMessage = result;
                CommonUtils.logInfo("Attr-1.2.8", "mResponseMessage: " + result);

                // 验证结果
                if (result.equals("SUCC")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject == null || dataObject.length() == 0) {
                        CommonUtils.logWarn("Attr-1.2.8", this.getClass().getSimpleName() + "Response -> No Data");
                        success = true;
                    } else {
                        // 解析返回数据
                        if (handler == null || handler.parseResponse(dataObject)) {
                            success = true;
                        }
                    }
                } else {
                    // Both error fields default to empty strings when absent. Returning here
                    // leaves the try early, so the success flag is never consulted.
                    String errorCode = jsonObject.optString("error_code");
                    gotMessage = jsonObject.optString("error_desc");
                    return onError(errorCode, gotMessage);
                }
            }
        } catch (Throwable e) {
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }

        return success;
    }


    public abstract String getPath();


    /**
     * Default error hook: it logs the code and message and reports failure. Its return value
     * becomes the result of handleResponse.
     */
    public boolean onError(String errorCode, String errorMessage) {


        CommonUtils.logError("Attr-1.2.8", String.format("Request errorCode: %s, errorMsg: %s", errorCode, errorMessage), new Object[0]);
        return false;
    }


    /**
     * Throws on a malformed URL, on an I/O failure, or on any status other than 200, and the
     * connection is disconnected in finally either way. Parsing failures inside handleResponse do
     * not propagate; they yield false.
     */
    public boolean send(String jsonBody, BaseResponseHandler handler) throws Exception {

        boolean success = false;
        HttpURLConnection httpURLConnection = null;
        try {
            // 构建全路径
            String appIdStr = String.format("app_id=%s&sdk_version=%s&timestamp=%s", this.appId, "1.2.8", this.timestamp);
            // The query already follows "?" and the result of buildSign begins with "&", so the
            // two join as further parameters. An empty result leaves the URL without a sign.
            String fullUrl = AttrConfig.endpointUrl + this.getPath() + "?" + appIdStr + this.buildSign(jsonBody);
            URL url = new URL(fullUrl);

            CommonUtils.logInfo("Attr-1.2.8", "url:" + url.toString());

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            // Connecting and reading each time out after 15 seconds, which surfaces as an
            // exception from send.
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");

            OutputStream httpOutputStream = httpURLConnection.getOutputStream();
            BufferedOutputStream bufOutputStream = new BufferedOutputStream(httpOutputStream);
            CommonUtils.logInfo("Attr-1.2.8", "request Body:" + jsonBody);

            // A null body writes nothing, so the POST goes out with an empty body.
            if (jsonBody != null) {
                httpOutputStream.write(jsonBody.getBytes());
            }
            bufOutputStream.flush();
            bufOutputStream.close();
            httpOutputStream.close();


            // getResponseCode finishes the request and waits for the status. Any status other than
            // 200 is thrown before the body is read.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode Failed! code: " + responseCode);
            }

            InputStream httpInputStream = httpURLConnection.getInputStream();
            BufferedInputStream bufInputStream = new BufferedInputStream(httpInputStream);
            ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();

            int currentByte;
            byte[] baf = new byte[1024];
            // Reads in 1 KB chunks until the end of the stream, so the whole body is held in
            // memory before parsing.
            while ((currentByte = bufInputStream.read(baf)) != -1) {
                byteArrayBuffer.write(baf, 0, currentByte);
            }
            httpInputStream.close();
            bufInputStream.close();


            byte[] responseBody = byteArrayBuffer.toByteArray();


            success = this.handleResponse(handler, responseBody);

            byteArrayBuffer.close();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }


        return success;
    }

}
