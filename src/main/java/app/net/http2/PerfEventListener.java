/*
 * Collects per-call network timing and reports it as one analytics event when the call ends or
 * fails. OkHttp callbacks drive two stages: dnsStart through connectEnd or connectFailed fill a
 * ConnectSteps record of DNS and connect timers, and connectionAcquired through connectionReleased
 * fill a ResponseSteps record of request and response header and body timers. Each timer starts
 * when it is created and is closed by succeed or fail. Finished records collect in connectingSteps
 * and connectedSteps. reportPerf flattens these lists, the URL, network type and outcome into a
 * string map for the recorder.
 */
package app.net.http2;

import android.os.SystemClock;
import android.util.Log;

import com.alibaba.analytics.core.model.LogField;
import com.uc.datawings.DataWings;
import com.ut.mini.UTAnalytics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.packages.CommonUtils;
import app.common.BoolLabels;
import app.device.DeviceInfo;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class PerfEventListener extends EventListener {

    public static final EventListener.Factory LISTENER_FACTORY = new RequestIdFactory();

    /**
     * Set once any DNS lookup names a host other than mUrl's, as when the call follows a redirect
     * to another host, and never reset.
     */
    public boolean redirected = false;

    /**
     * The connection attempt in progress; it is null between attempts, so connectStart without a
     * preceding dnsStart records no connect timer.
     */
    public ConnectSteps connectingStep = null;
    /**
     * The exchange on the current connection, created in connectionAcquired and moved into
     * connectedSteps in connectionReleased.
     */
    public ResponseSteps currentResponse = null;

    /**
     * Every closed connection attempt in order; reportPerf treats an empty list as connection
     * reuse.
     */
    public List<ConnectSteps> connectingSteps;
    public List<ResponseSteps> connectedSteps;

    public HttpUrl mUrl;
    public long callStartMillis;

    public Boolean hasConnected;

    public PerfEventListener(long requestId, HttpUrl url) {
        connectingSteps = new ArrayList<ConnectSteps>();
        connectedSteps = new ArrayList<ResponseSteps>();
        mUrl = url;
    }

    @Override
    public void callStart(Call call) {
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the reported total.
        callStartMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // The dns timer is the first unfinished step here, so finishPendingStep closes it as a
        // success.
        connectingStep.finishPendingStep();
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (hasConnected == null) {
            hasConnected = true;
        }

        if (connectingStep != null) {
            connectingStep.connect = new StepTimer();
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (connectingStep != null) {
            // DNS already has a result by now, so finishPendingStep closes the connect timer.
            connectingStep.finishPendingStep();
            connectingSteps.add(connectingStep);
            connectingStep = null;
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        if (connectingStep != null) {
            // Only the step that was running when the attempt failed is marked failed; a finished
            // DNS step keeps its success.
            if (!connectingStep.dns.hasResult()) {
                connectingStep.dns.fail();
            } else if (!connectingStep.connect.hasResult()) {
                connectingStep.connect.fail();
            }

            connectingSteps.add(connectingStep);
            connectingStep = null;
        }
    }


    @Override
    public void connectionAcquired(Call call, Connection request) {
        currentResponse = new ResponseSteps();
    }

    @Override
    public void responseHeadersStart(Call call) {
        // Each phase timer is created at its start callback and closed at its end callback by
        // finishPending, which closes the first open phase in request order.
        currentResponse.responseHeaders = new StepTimer();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        currentResponse.finishPending();
    }

    @Override
    public void secureConnectStart(Call call) {
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        currentResponse.finishPending();
    }

    @Override
    public void requestBodyStart(Call call) {
        currentResponse.requestBody = new StepTimer();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // The status code is kept per exchange, and reportPerf reads it from the last exchange
        // only.
        currentResponse.responseCode = response.code();
        currentResponse.finishPending();
    }

    @Override
    public void responseBodyStart(Call call) {
        currentResponse.responseBody = new StepTimer();
    }

    @Override
    public void callEnd(Call call) {
        reportPerf(true, null);
    }

    @Override
    public void requestHeadersStart(Call call) {
        currentResponse.requestHeaders = new StepTimer();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        // Empty host names are skipped in the redirect check.
        if (CommonUtils.isNotEmpty(domainName) && !domainName.equals(mUrl.host())) {
            redirected = true;
        }

        // Each DNS lookup starts a new attempt record, replacing any attempt that was never
        // closed.
        connectingStep = new ConnectSteps();
        connectingStep.dns = new StepTimer();
    }

    @Override
    public void connectionReleased(Call call, Connection request) {
        // Close the step that was still running when the connection was released
        if ((currentResponse.requestHeaders != null && !currentResponse.requestHeaders.hasResult())) {
            currentResponse.requestHeaders.fail();
        } else if (currentResponse.requestBody != null && !currentResponse.requestBody.hasResult()) {
            currentResponse.requestBody.fail();
        } else if (currentResponse.responseHeaders != null && !currentResponse.responseHeaders.hasResult()) {
            currentResponse.responseHeaders.fail();
        } else if (currentResponse.responseBody != null && !currentResponse.responseBody.hasResult()) {
            // Unlike the other phases, an open response body is closed as succeeded when the
            // connection is released.
            currentResponse.responseBody.succeed();
        }
        connectedSteps.add(currentResponse);
        currentResponse = null;
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        currentResponse.finishPending();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // A failed call is reported with rst false and the exception's message; callEnd reports
        // rst true with no message.
        reportPerf(false, ioe.getMessage());
    }

    public final void reportPerf(boolean rst, String msg) {
        // costTime spans callStart to now, across all attempts and redirects.
        long costTime = SystemClock.elapsedRealtime() - callStartMillis;
        final HashMap<String, String> valueMap = new HashMap<>();

        final String host = mUrl.host();

        valueMap.put("ev_ct", "perf");
        valueMap.put("ev_ac", "network");

        valueMap.put("https", mUrl.isHttps() ? BoolLabels.trueValue() : BoolLabels.falseValue());
        valueMap.put("host", host);
        valueMap.put("net", String.valueOf(DeviceInfo.getNetworkType()));
        // reuse is true when no connection attempt was recorded, meaning an already open
        // connection served the call.
        valueMap.put("reuse", connectingSteps.size() == 0 ? BoolLabels.trueValue() : BoolLabels.falseValue());
        valueMap.put("redirect", redirected ? BoolLabels.trueValue() : BoolLabels.falseValue());
        valueMap.put("rst", rst ? BoolLabels.trueValue() : BoolLabels.falseValue());
        ResponseSteps lastStep = null;
        if (connectedSteps != null && connectedSteps.size() > 0) {
            lastStep = connectedSteps.get(connectedSteps.size() - 1);
        }
        // code is -1 when no exchange was recorded, and also when the last exchange never reached
        // responseHeadersEnd, since responseCode starts at -1.
        valueMap.put("code",lastStep != null ? String.valueOf(lastStep.responseCode) : String.valueOf(-1));
        valueMap.put("msg", msg);
        valueMap.put("tm_vl", String.valueOf(costTime));

        // Long paths are reported without their last segment
        String urlPath = mUrl.encodedPath();
        // Paths of up to 20 characters are sent whole. For a longer path, the last entry of
        // mUrl.pathSegments() is dropped: if it holds [api, v1, users, 123456789], path is /api/v1/users/. A
        // long path with fewer than two entries sends no path field.
        if (CommonUtils.isNotEmpty(urlPath) && urlPath.length() > 20) {
            List<String> code_paths = mUrl.pathSegments();
            StringBuilder urlPathBuider = new StringBuilder();
            if (code_paths.size() >= 2) {
                urlPathBuider.append("/");
                for (int i = 0; i < code_paths.size() - 1; i++) {
                    urlPathBuider.append(code_paths.get(i)).append("/");
                }

                urlPath = urlPathBuider.toString();
                valueMap.put("path", urlPath);
            }
        } else {
            valueMap.put("path", mUrl.encodedPath());
        }

        // The step lists are sent as their toString text, for example a list holding one attempt
        // becomes [{dns=<label>.12, connect=<label>.48}].
        valueMap.put("connecting", connectingSteps.toString());
        valueMap.put("connnected", connectedSteps.toString());

        Log.d("Perf.Network", "mConnnectingSteps:" + connectingSteps.toString());
        Log.d("Perf.Network", "mConnnectedSteps:" + connectedSteps.toString());

        // Records the whole map as a single sample of value 1, together with the fixed lt and
        // event id fields.
        DataWings.getInstance(UTAnalytics.getDataWingsInstanceName()).record(3600000, new DataWings.Sample("value", 1L, 1), new DataWings.Builder()
                .build("lt", "ut")
                .build(LogField.EVENTID.toString(), "65500")
                .build(valueMap));
    }

    /**
     * Timers for one connection attempt: dns is set when the attempt is created in dnsStart, and
     * connect is set only once connectStart runs.
     */
    private static class ConnectSteps {
        public StepTimer dns;
        public StepTimer connect;

        // Marks the first unfinished step as succeeded
        public void finishPendingStep() {
            if (!dns.hasResult()) {
                dns.succeed();
            } else if (!connect.hasResult()) {
                connect.succeed();
            }
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("{")
                    .append("dns=").append(dns)
                    .append(", connect=").append(connect)
                    .append("}")
                    .toString();
        }
    }

    /**
     * Timers for one exchange on one connection; requestBody stays null for requests without a
     * body.
     */
    private static class ResponseSteps {
        public StepTimer requestHeaders;
        public StepTimer requestBody;
        public StepTimer responseHeaders;
        public StepTimer responseBody;
        public int responseCode = -1;

        // Marks the first unfinished step as succeeded
        public void finishPending() {
            if (!requestHeaders.hasResult()) {
                requestHeaders.succeed();
                return;
            }

            // requestBody is skipped when null, so a request without a body moves straight on to
            // the response header phase.
            if (requestBody != null && !requestBody.hasResult()) {
                requestBody.succeed();
                return;
            }

            if (!responseHeaders.hasResult()) {
                responseHeaders.succeed();
                return;
            }

            if (!responseBody.hasResult()) {
                responseBody.succeed();
                return;
            }
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("{")
                    .append("rh=").append(requestHeaders)
                    .append(", rb=").append(requestBody)
                    .append(", rph=").append(responseHeaders)
                    .append(", rpb=").append(responseBody)
                    .append('}')
                    .toString();
        }
    }

    /**
     * One timed phase: success stays null until succeed or fail records the outcome and the
     * elapsed time.
     */
    private static class StepTimer {
        public long startMs;
        public long durationMs;
        public Boolean success;

        {
            // The instance initializer starts the clock when a callback creates the timer.
            startMs = SystemClock.elapsedRealtime();
        }

        public boolean hasResult() {
            return success != null;
        }

        public void succeed() {
            success = true;
            durationMs = SystemClock.elapsedRealtime() - startMs;
        }

        public void fail() {
            success = false;
            durationMs = SystemClock.elapsedRealtime() - startMs;
        }

        @Override
        public String toString() {
            // A step that was never closed prints as -1.0 because durationMs is still zero; one
            // that succeeded after 35 ms prints as the true label followed by .35.
            String rst = success == null ? "-1" : success ? BoolLabels.trueValue() : BoolLabels.falseValue();
            return rst + "." + durationMs;
        }
    }
}
