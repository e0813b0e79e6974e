/*
 * Robolectric tests of the account flows against a MockWebServer. They cover Google and Facebook
 * sign-in from the login screen, ticket checks and profile refreshes on process events, the
 * visitor identity, and avatar upload. setUp points the login host config at the server and
 * rebuilds the login service so the new host takes effect; the dispatcher then answers each
 * request from the replies map by path. Helpers drive the real singletons: signedIn saves and
 * publishes an account, send posts a process event to an AccountPresenter, kept queries the
 * account table, and requestTo pumps the main looper until a given path is requested.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.uc.vidchat.Await.until;

import com.uc.vidchat.Touch;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.uc.vidchat.business.account.core.data.source.local.AccountDatabase;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.usercenter.login.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.account.db.AccountDaoImpl;
import app.account.login.service.AccountLoginService;
import app.account.manager.AccountManager2;
import app.account.manager.LoginClientFactory;
import app.account.request.UserProfile;
import app.config2.DynamicConfig;
import app.feed.proto.MainProcess;
import app.ipc.message.Message2;
import app.prefs2.AppPreferences;
import app.profile.avatar.AvatarViewModel;


import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Preference key under which the account record is stored. The tests check only that it is
     * empty after logout and holds no plain ticket after sign-in.
     */
    static final String ACCOUNT_KEY = "a573307d7f533e161601522b69d7a405";
    static final String USER_ID_KEY = "baafac10c461b60667cc82faeef6b117S";

    /**
     * JUnit makes a new instance per test, so each test gets its own server, started in setUp and
     * shut down in tearDown.
     */
    final MockWebServer server = new MockWebServer();
    /** Reply body per API path (without the query); a path not listed answers 404. */
    final Map<String, String> replies = new ConcurrentHashMap<>();

    /**
     * The cast lets renewLoginService reach the ticketStore field; it fails if the factory's
     * instance is of another type.
     */
    static account.login.flow.AccountManager2 client() {
        return (account.login.flow.AccountManager2) LoginClientFactory.Companion.getInstance();
    }

    /** The account as a finished sign-in leaves it: saved, then published as logged in. */
    static AccountInfo signedIn() {
        // These values match the sign-in replies (user u7, ticket st-7, platform 2 named google),
        // which the later tests assert against.
        AccountInfo account = new AccountInfo();
        account.setUserId("u7");
        account.setUcid("c7");
        account.setServiceTicket("st-7");
        account.setNickName("Ann");
        account.setPlatformId(2);
        account.setPlatformName("google");
        // Saving runs on the io executor and is awaited, so the row exists before the status
        // update publishes the account.
        io(() -> {
            AccountManager2.getInstance().persistAccount(account);
            return null;
        });
        // Status 1 here; the session-check and avatar tests later wait for status 2 after a
        // profile call.
        AccountManager2.getInstance().updateAccountStatus(1, account);
        return account;
    }

    /** The main process's account receiver (MainProcess.onProcessCreated adds it) gets a process event. */
    static void send(AccountPresenter presenter, int id) {
        // The tests use 101 for the foreground refresh, 102 for the background ticket check, and
        // 1011 and 1012 to activate and deactivate the presenter.
        presenter.onMessage(Message2.obtainBusinessMessage((short) id, MainProcess.getDescriptor(), MainProcess.getDescriptor()));
    }

    /**
     * A single thread, so queued reads and saves run in submission order; it is never shut down
     * and lives as long as the JVM.
     */
    static final ExecutorService IO = Executors.newSingleThreadExecutor();

    /** Room refuses the main thread; the app reads and saves on io threads too. */
    static <T> T io(Callable<T> call) {
        try {
            // get() blocks until the call finishes, and any failure, including one thrown by call,
            // becomes an AssertionError carrying the cause.
            return IO.submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean kept(String userId, int visitor) {
        AccountDaoImpl dao = (AccountDaoImpl) AccountDatabase.Companion.getInstance().accountDao();
        return io(() -> {
            // Queries the table directly through the DAO's database rather than through DAO
            // methods. As the tests use it, visitor 0 means a signed-in account and 1 a visitor.
            try (Cursor cursor = dao.__db.query("SELECT * FROM account_info WHERE user_id=? AND visitor=?", new Object[] {userId, visitor})) {
                return cursor.getCount() > 0;
            }
        });
    }

    RecordedRequest requestTo(String path) throws InterruptedException {
        // Ten-second limit, polled in 20 ms steps.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs posted work, which may be what sends the request;
            // otherwise a request queued from the main thread would not go out.
            shadowOf(Looper.getMainLooper()).idle();
            // Requests to other paths are taken and dropped, so a later requestTo cannot see them;
            // this also makes call order a check of request order.
            RecordedRequest request = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (request != null && request.getRequestUrl().encodedPath().equals(path)) {
                return request;
            }
            // Fails once the deadline passes without a match.
            assertTrue("no request to " + path, System.currentTimeMillis() < end);
        }
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = replies.get(request.getRequestUrl().encodedPath());
                // Bodies are served with the default 200 status, so success or rejection is
                // carried by the code field in the JSON.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // Each test starts on fresh preferences, as after a new install: no one signed in.
        AccountManager2.getInstance().loggedIn = false;
        // Must come before renewLoginService, which builds the service that reads this host.
        DynamicConfig.Companion.set("login_host_url", server.url("/").toString());
        renewLoginService();
    }

    /**
     * The login client reads the host when its service is built ("a later change to
     * login_host_url needs a new AccountLoginService"); an earlier test in this JVM built one.
     */
    public static void renewLoginService() {
        try {
            Field ticketStore = account.login.flow.AccountManager2.class.getField("ticketStore");
            ticketStore.setAccessible(true);
            // Puts a new service on the shared client so it reads the current login_host_url.
            ticketStore.set(client(), new AccountLoginService());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A device with the Play Store, where the login screen offers Google sign-in. */
    public static void installPlayStore() {
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        // The shadow package manager now lists the store as installed, which drives
        // googlePlayAvailable on the login screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Google sign-in from the login screen, the account kept and answered. */
    @Test
    public void googleSignInFromTheLoginScreenKeepsTheAccount() throws Exception {
        // Code 20000 marks success in these replies, and 40001 marks rejection.
        replies.put("/api/v1/loginWithThirdPartyAccount", "{\"code\":20000,\"data\":{\"user_id\":\"u7\",\"ucid\":\"c7\","
                + "\"nickname\":\"Ann\",\"service_ticket\":\"st-7\"}}");
        // The token that Google sign-in hands back; the request body must carry it.
        GoogleSignIn.pickedIdToken = "g-token";
        installPlayStore();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button is tapped only after the view model has set googlePlayAvailable.
        until(() -> activity.viewModel.googlePlayAvailable.getValue() != null);
        Touch.tap(activity.binding.signUpButton);

        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        // The sign-in intent is fed back as its own result data, completing the start-for-result
        // round trip.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        AccountManager2 manager = AccountManager2.getInstance();
        until(() -> activity.isFinishing() && manager.loggedIn);

        // The sign-in request must already be there within one second; its body names the provider
        // and the token.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("google") && body.contains("g-token"));
        AccountInfo account = manager.getAccountInfo();
        assertEquals("u7", account.getUserId());
        assertEquals(2, account.getPlatformId());
        assertEquals("st-7", account.getServiceTicket());
        assertEquals("u7", manager.getUserId());
        assertTrue(kept("u7", 0));
        String stored = AppPreferences.getString(ACCOUNT_KEY);
        // The account is stored, but its text must not contain the ticket in plain form.
        assertFalse(stored.isEmpty() || stored.contains("st-7"));
        // Takes the first value the login observable emits, which must be the new account.
        AccountInfo observed = manager.observeLoginAccount().blockingFirst();
        assertEquals("u7", observed.getUserId());
    }

    /** A Facebook token the account server rejects ends the sign-in with the server's code, keeping no one signed in. */
    @Test
    public void facebookTokenRejectedByTheServerReportsItsCode() throws Exception {
        replies.put("/api/v1/loginWithThirdPartyAccount", "{\"code\":40001,\"msg\":\"bad token\"}");
        LoginManager.pickedToken = "fb-token";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Touch.tap(activity.binding.signInButton);
        // Login state is 1 right after the tap, before any reply, and 0 after the rejection below.
        assertEquals(Integer.valueOf(1), activity.viewModel.getLoginState().getValue());

        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, login);
        // requestTo rather than takeRequest, because the request goes out only after the main
        // looper runs.
        String body = requestTo("/api/v1/loginWithThirdPartyAccount").getBody().readUtf8();
        assertTrue(body, body.contains("facebook") && body.contains("fb-token"));
        // Waits for state 0 and a toast; the activity must then still be open.
        until(() -> Integer.valueOf(0).equals(activity.viewModel.getLoginState().getValue()) && ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertFalse(AccountManager2.getInstance().loggedIn);
    }

    /** On background a kept ticket is checked; accepted, the profile is fetched; rejected, the account is cleared. */
    @Test
    public void sessionCheckOnBackgroundRefreshesOrClearsTheAccount() throws Exception {
        AccountManager2 manager = AccountManager2.getInstance();
        AccountPresenter presenter = new AccountPresenter(MainProcess.getInstance());
        signedIn();
        replies.put("/api/v1/verifyServiceTicket", "{\"code\":20000,\"data\":{}}");
        replies.put("/api/v1/getUserProfile", "{\"code\":20000,\"data\":{\"user_id\":\"u7\",\"base_info\":{\"nickname\":\"Bea\",\"gender\":\"female\"}}}");
        // With the ticket accepted, the profile fetch changes the nickname from Ann to Bea and
        // sets status 2.
        send(presenter, 102);
        requestTo("/api/v1/verifyServiceTicket");
        until(() -> manager.getAccountInfo().getStatus() == 2);
        assertEquals("Bea", manager.getAccountInfo().getNickName());
        assertTrue(manager.loggedIn);

        // Second round: the ticket is rejected, so logout is sent with the kept ticket and a
        // visitor is fetched from getVisitorInfo.
        replies.put("/api/v1/verifyServiceTicket", "{\"code\":40001}");
        replies.put("/api/v1/logout", "{\"code\":20000}");
        replies.put("/api/v1/getVisitorInfo", "{\"code\":20000,\"data\":{\"user_id\":\"v1\"}}");
        send(presenter, 102);
        RecordedRequest logout = requestTo("/api/v1/logout");
        assertEquals("st-7", logout.getRequestUrl().queryParameter("service_ticket"));
        // After logout the reported user id must be the visitor's, not u7.
        until(() -> !manager.loggedIn && manager.getVisitorInfo() != null
                && manager.getUserId().equals(manager.getVisitorInfo().getUserId()));
        assertEquals(null, manager.getAccountInfo());
        assertEquals("", AppPreferences.getString(ACCOUNT_KEY));
        assertFalse(kept("u7", 0));
    }

    /** Activated twice, then deactivated: the presenter no longer mirrors account changes into the preferences. */
    @Test
    public void deactivatedPresenterStopsMirroringTheAccount() {
        AccountPresenter presenter = new AccountPresenter(MainProcess.getInstance());
        // Two activations followed by one deactivation must still stop the mirroring.
        send(presenter, 1011);
        send(presenter, 1011);
        send(presenter, 1012);
        // Sets the flag, then pushes an empty account through the relay; the flag stays true only
        // if nothing was mirrored.
        AppPreferences.setBoolean("c51471ac54598daceb9df25387af2a4c", true);
        AccountManager2.getInstance().accountRelay.accept(new AccountInfo());
        assertTrue(AppPreferences.getBoolean("c51471ac54598daceb9df25387af2a4c", false));
    }

    /** The visitor identity comes from the account server and is kept. */
    @Test
    public void visitorIdentityIsFetchedAndKept() throws Exception {
        AccountManager2 manager = AccountManager2.getInstance();
        replies.put("/api/v1/getVisitorInfo", "{\"code\":20000,\"data\":{\"user_id\":\"v2\"}}");
        manager.fetchVisitorInfo();
        // The visitor row, with visitor = 1, is saved asynchronously, so the test polls for it.
        until(() -> kept("v2", 1));
        AccountInfo visitor = manager.observeVisitorAccount().blockingFirst();
        assertEquals("v2", visitor.getUserId());
        // The nickname must be filled even though the reply carries none.
        assertNotNull(visitor.getNickName());
        assertEquals("v2", manager.getUserId());
    }

    /** On foreground the profile is refreshed from the ticket once a day; a rejected ticket logs out. */
    @Test
    public void foregroundRefreshesTheProfileOnceADay() throws Exception {
        AccountManager2 manager = AccountManager2.getInstance();
        AccountPresenter presenter = new AccountPresenter(MainProcess.getInstance());
        signedIn();
        // The host's wall clock starts at 1970, where the default "last refresh" of 0 is today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // a ticket the server no longer knows logs the account out
        replies.put("/api/v1/getUserBasicInfoByServiceTicket", "{\"code\":40001}");
        replies.put("/api/v1/logout", "{\"code\":20000}");
        send(presenter, 101);
        // The first 101 finds the ticket rejected and logs out with st-7.
        assertEquals("st-7", requestTo("/api/v1/logout").getRequestUrl().queryParameter("service_ticket"));
        until(() -> !manager.loggedIn);

        // Signs in again so the second 101 has a ticket the server accepts.
        signedIn();
        replies.put("/api/v1/getUserBasicInfoByServiceTicket", "{\"code\":20000,\"data\":{\"user_id\":\"u7\",\"nickname\":\"Cy\"}}");
        send(presenter, 101);
        requestTo("/api/v1/getUserBasicInfoByServiceTicket");
        until(() -> "Cy".equals(manager.getAccountInfo().getNickName()));
        // and saved in account.db
        AccountDaoImpl dao = (AccountDaoImpl) AccountDatabase.Companion.getInstance().accountDao();
        until(() -> "Cy".equals(io(() -> dao.getUserAccount().getNickName())));
        // Waits until the refresh time is saved under its preference key; the third 101 below must
        // then send no new basic-info request on the same day.
        until(() -> AppPreferences.Companion.getLong("3c09812cd85c72145af9d3c0f15f0c8a", 0L) != 0L);

        send(presenter, 101);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains requests in 200 ms waits until none comes; none of them may be another basic-info
        // fetch.
        for (RecordedRequest later; (later = server.takeRequest(200, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(later.getPath(), later.getPath().startsWith("/api/v1/getUserBasicInfoByServiceTicket"));
        }
    }

    /** A new avatar is uploaded, then the profile update carries its address. */
    @Test
    public void avatarUploadUpdatesTheProfile() throws Exception {
        AccountManager2 manager = AccountManager2.getInstance();
        signedIn();
        // The upload host is the same mock server.
        DynamicConfig.Companion.set("upload_url", server.url("/").toString());
        replies.put("/v1/upload/image", "{\"status\":200000,\"data\":{\"source_img\":\"http://img.example/a.png\"}}");
        replies.put("/api/v1/updateUserProfile", "{\"code\":20000,\"data\":{\"user_id\":\"u7\"}}");
        // An empty temporary file is given as the avatar path.
        File image = File.createTempFile("avatar", ".png");
        AvatarViewModel model = new AvatarViewModel(RuntimeEnvironment.getApplication());
        model.getAvatarPath().setValue(image.getPath());
        UserProfile profile = new UserProfile();
        profile.setNickName("Dee");

        // The upload must come before the profile update, which carries the returned source_img.
        // requestTo enforces this order because it drops earlier requests to other paths.
        model.uploadAvatar(profile);
        requestTo("/v1/upload/image");
        String body = requestTo("/api/v1/updateUserProfile").getBody().readUtf8();
        assertTrue(body, body.contains("http://img.example/a.png") && body.contains("Dee"));
        // The 20000 code of the update reply is published as the error code value.
        until(() -> Long.valueOf(20000L).equals(model.getErrorCodeLive().getValue()));
        AccountInfo account = manager.getAccountInfo();
        assertEquals("http://img.example/a.png", account.getAvatarUrl());
        assertEquals("Dee", account.getNickName());
        // Status 2 after the profile update, as after the refresh in the session test.
        assertEquals(2, account.getStatus());
    }
}
