/*
 * Checks the Retrofit services that NetworkModule and AccountLoginService build, all against one
 * local MockWebServer. Each test queues a canned JSON reply and makes a call. It then reads back
 * the recorded request to check its path, query, headers and body, and checks the parsed response.
 * setUp points the four host settings at the server's root before any test builds a service, so
 * every service's base URL resolves to this server. Two further tests cover RetrofitManager's
 * cache keyed by base URL and the order in which ServiceHost picks a host.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.account.login.service.AccountLoginService;
import app.account.request.UserProfile;
import app.cms.CmsManager;
import app.cms.CmsResource;
import app.config2.DynamicConfig;
import app.di.NetworkModule;
import app.net.http2.HttpClientHolder;
import app.security2.SecureCipher;

import com.google.gson.JsonParser;
import com.uc.vidchat.model.api.ServiceHost;
import com.uc.vidchat.model.api.protocol.LbsResponse;
import com.uc.vidchat.model.api.protocol.MainVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.StringResponse;
import com.uc.vidchat.model.api.protocol.UploadResponse;

import f.r.e.network.RetrofitManager;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;

/** The Retrofit APIs as the network module builds them, their hosts and their instances. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown, with an empty request queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The server's root URL, which ends in a slash as a Retrofit base URL must. It is reused as
     * the expected default host and as a RetrofitManager cache key.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        server.start();
        base = server.url("/").toString();
        // All four settings get the same root, so every service the module builds reaches this
        // server. This has to happen before any service is built, because the service reads its
        // host when it is made.
        for (String key : new String[]{"master_url", "lbs_url", "upload_url", "login_host_url"}) {
            DynamicConfig.Companion.set(key, base);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits up to 20 seconds for the next recorded request and returns null on timeout. A call
     * that never reached the server therefore fails at the next dereference instead of hanging the
     * run.
     */
    private RecordedRequest taken() throws Exception {
        return server.takeRequest(20, TimeUnit.SECONDS);
    }

    @Test
    public void videoApiSendsCommonParamsAndParsesItsResponses() throws Exception {
        // item_id 42 has to come back as the long 42L through the nested data and item_list
        // mapping.
        server.enqueue(new MockResponse().setBody("{\"status\":200000,\"msg\":\"ok\",\"data\":{\"reco_id\":\"r1\","
                + "\"item_list\":[{\"item_id\":42,\"item_type\":1,\"title\":\"clip\"}]}}"));
        VideoApi api = new NetworkModule().provideIFlowServer();

        MainVideoFeedResponse details = api.fetchVideoDetails("42").blockingGet();

        HttpUrl url = taken().getRequestUrl();
        assertEquals("/api/v1/vulcano/video/details", url.encodedPath());
        assertEquals("42", url.queryParameter("ids"));
        // fetchVideoDetails is never given a ve argument, so finding it shows that the service
        // adds common parameters by itself. The assertion message prints the whole URL when the
        // check fails.
        assertTrue(url.toString(), url.queryParameter("ve") != null);
        assertTrue(details.isValid());
        assertEquals(42L, details.getData().getItemList().get(0).getItemId());

        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":\"done\"}"));
        // execute() makes a synchronous call. The map becomes the query string, and the JSON body
        // is sent as given.
        StringResponse added = api.addComment(RequestBody.create(MediaType.get("application/json"), "{\"text\":\"hi\"}"),
                Collections.singletonMap("item_id", "42")).execute().body();

        RecordedRequest comment = taken();
        assertEquals("POST", comment.getMethod());
        assertEquals("/api/v1/vulcano/comment/add", comment.getRequestUrl().encodedPath());
        assertEquals("42", comment.getRequestUrl().queryParameter("item_id"));
        assertNull(comment.getHeader("param_mode"));
        assertTrue(comment.getHeader("Content-Type").startsWith("application/json"));
        // The body has to arrive byte for byte as built, so nothing on the way rewrites or wraps a
        // JSON body.
        assertEquals("{\"text\":\"hi\"}", comment.getBody().readUtf8());
        assertTrue(added.isSuccess());
    }

    @Test
    public void lbsApiParsesTheProvinceMap() throws Exception {
        // The status here is the string "0", while the other replies use numbers, and the response
        // must still parse.
        server.enqueue(new MockResponse().setBody("{\"status\":\"0\",\"msg\":\"ok\",\"data\":{\"city\":\"Lyon\",\"prov_code\":\"69\"}}"));

        LbsResponse response = new NetworkModule().provideLbsServer().fetchLbsMap().blockingGet();

        assertEquals("/lbs_prov_map", taken().getRequestUrl().encodedPath());
        assertEquals("Lyon", response.getData().getCity());
        assertEquals("69", response.getData().getProvCode());
    }

    @Test
    public void uploadApiPostsTheFileAsMultipartWithItsQuery() throws Exception {
        // duration and file_size are not asserted; only the path is read back from the parsed
        // data.
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{\"path\":\"a/1.aac\",\"duration\":2.5,\"file_size\":9}}"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "1.aac",
                RequestBody.create(MediaType.get("audio/aac"), "AUDIO"));

        UploadResponse response = new NetworkModule().provideUploadServer().uploadAudio("vc", "s1", "t1", null, part).blockingGet();

        RecordedRequest request = taken();
        assertEquals("/v1/upload/audio", request.getRequestUrl().encodedPath());
        assertEquals("vc", request.getRequestUrl().queryParameter("app"));
        assertEquals("t1", request.getRequestUrl().queryParameter("token"));
        // tm must be absent from the query altogether, not present with an empty value.
        assertNull(request.getRequestUrl().queryParameter("tm"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        // The part keeps, in its Content-Disposition, the file name passed to createFormData.
        assertTrue(request.getBody().readUtf8().contains("filename=\"1.aac\""));
        assertEquals("a/1.aac", response.getData().getPath());
    }

    @Test
    public void retrofitIsKeptPerHostOverTheSharedBodyClient() {
        // RetrofitManager keeps one Retrofit per base URL string. Asking again for the same string
        // returns the same instance, a different path gives a new one, and both use
        // HttpClientHolder's shared body client as their call factory.
        Retrofit first = RetrofitManager.Companion.getRetrofit(base);
        Retrofit other = RetrofitManager.Companion.getRetrofit(server.url("/v2/").toString());

        assertSame(first, RetrofitManager.Companion.getRetrofit(base));
        assertNotSame(first, other);
        assertEquals(server.url("/v2/"), other.baseUrl());
        assertSame(HttpClientHolder.getBodyClient(), other.callFactory());
    }

    @Test
    public void serviceHostPrefersTheCmsHostThenTheSettingThenTheDefault() throws Exception {
        // The key is unique to this run, so no setting or CMS host left by another test can exist
        // for it yet.
        String key = "test_host_" + System.nanoTime();
        // With neither a CMS host nor a setting for the key, the caller's default comes back.
        assertEquals("http://default.example/", ServiceHost.Companion.get(key, "http://default.example/"));
        DynamicConfig.Companion.set(key, "http://setting.example/");
        assertEquals("http://setting.example/", ServiceHost.Companion.get(key, "http://default.example/"));
        // The default host resolves to the server root that setUp stored in the settings.
        assertEquals(base, ServiceHost.Companion.getDefaultHost());

        CmsResource resource = new CmsResource();
        resource.resCode = "server_host";
        // The resource nests the host list under data[0].items[0].host_list. Each entry names the
        // server key, its main host, and its backup hosts joined by '|'.
        resource.content = new JsonParser().parse("{\"data\":[{\"items\":[{\"host_list\":[{\"server_name\":\"" + key
                + "\",\"main_host\":\"http://cms.example/\",\"backup_hosts\":\"http://b1.example/|http://b2.example/\"}]}]}]}");
        // The subject may apply the resource off this thread, so the loop polls every 10 ms for up
        // to 10 seconds until the CMS host shows up.
        CmsManager.getInstance().getResourceSubject("server_host").accept(resource);
        long end = System.currentTimeMillis() + 10000;
        while (!"http://cms.example/".equals(ServiceHost.Companion.get(key, "")) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // This setting arrives after the CMS host took effect and still must not replace it, since
        // the CMS host ranks above the setting.
        DynamicConfig.Companion.set(key, "http://later-setting.example/");

        assertEquals("http://cms.example/", ServiceHost.Companion.get(key, "http://default.example/"));
    }

    @Test
    public void accountApiSignsAllThatTheServerReceivesAndParsesTheLogin() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":20000,\"msg\":\"ok\",\"data\":{\"user_id\":\"u7\",\"service_ticket\":\"st\"}}"));

        UserProfile profile = new AccountLoginService().loginWithSms("5551234", "9999").blockingFirst();

        RecordedRequest request = taken();
        HttpUrl url = request.getRequestUrl();
        assertEquals("/api/v1/loginWithSmsCode", url.encodedPath());
        assertEquals("388", url.queryParameter("biz"));
        // The signature travels only as the sign query parameter, not as a header.
        assertNull(request.getHeader("sign"));
        // Rebuilds the signature input. It takes every query parameter except sign, URL-encoded as
        // UTF-8, and every JSON body field. A TreeMap sorts them all by name, and they are joined
        // as key=value with no separator; signData of that string must equal the sign parameter.
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            if (!name.equals("sign")) {
                signed.put(name, URLEncoder.encode(url.queryParameter(name), "UTF8"));
            }
        }
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            signed.put(key, body.getString(key));
        }
        StringBuilder data = new StringBuilder();
        // For a=1 and b=2 the input is "a=1b=2". A body field with the same name as a query
        // parameter replaces it, because the body is added second.
        signed.forEach((key, value) -> data.append(key).append('=').append(value));
        assertEquals("9999", body.getString("sms_code"));
        assertEquals(SecureCipher.Codec.signData(data.toString()), url.queryParameter("sign"));
        assertEquals("u7", profile.userId);
    }
}
