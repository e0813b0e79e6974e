/*
 * Runs sign-in, profile editing, logout and the login, feedback and privacy links under
 * Robolectric against one shared MockWebServer. Its dispatcher answers the login, profile-update,
 * image-upload and logout paths by path prefix, and answers profile updates by their body text.
 * pointAccountHosts must run before any screen contacts that server. Tests act through view
 * bindings, wait for asynchronous work with until, and read recorded requests back with take,
 * which consumes them in arrival order. AccountManager2's logged-in state outlives each test, so
 * the flows that sign in end signed out, either through the logout confirmation or by clearing the
 * flag.
 */
package com.uc.vidchat.business.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.uc.vidchat.Await.until;
import static com.uc.vidchat.Touch.tap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.uc.vidchat.R;
import com.uc.vidchat.business.feedback.FeedbackActivity;
import com.uc.vidchat.business.privacyprolicy.PrivacyPolicyActivity;
import com.uc.vidchat.business.usercenter.login.LoginActivity;
import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.account.manager.AccountManager2;
import app.config2.DynamicConfig;
import app.prefs2.AppPreferences;
import app.dialog.ConfirmDialogFragment;
import app.feed.usercenter.BottomDialogFragment;
import app.ui.binding.ProfileHeaderBaseBinding;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * The account and upload server; every test that reaches it points the hosts here first.
     */
    public static final MockWebServer ACCOUNT_SERVER = new MockWebServer();

    static {
        // Paths are matched with startsWith so that query strings, such as the sign and tm
        // parameters on uploads, still match. Any other path gets a 404.
        ACCOUNT_SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api/v1/loginWithThirdPartyAccount")) {
                    return new MockResponse().setBody(json("{code:20000,data:{user_id:'u1',ucid:'c1',nickname:'Nick',service_ticket:'st1'}}"));
                } else if (path.startsWith("/api/v1/updateUserProfile")) {
                    // Reads a clone so the recorded body stays unread for take callers, who read
                    // it again with readUtf8.
                    String body = request.getBody().clone().readUtf8();
                    // A name containing "Offline" drops the connection at once, which the test
                    // expects to surface as error code 4. "Taken" gets a server refusal with code
                    // 44401 instead.
                    if (body.contains("Offline")) {
                        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                    } else if (body.contains("Taken")) {
                        return new MockResponse().setBody(json("{code:44401,msg:'bio refused'}"));
                    }
                    return new MockResponse().setBody(json("{code:20000,data:{user_id:'u1',ucid:'c1'}}"));
                } else if (path.startsWith("/v1/upload/image")) {
                    return new MockResponse().setBody(json("{status:200000,data:{source_img:'http://127.0.0.1:1/a.png'}}"));
                } else if (path.startsWith("/api/v1/logout")) {
                    return new MockResponse().setBody(json("{code:20000}"));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** Strict JSON from the short form used here. */
    private static String json(String loose) {
        // Gson parses leniently and writes strict JSON, so {code:20000} becomes {"code":20000} and
        // single-quoted strings become double-quoted.
        return com.google.gson.JsonParser.parseString(loose).toString();
    }

    public static void pointAccountHosts() {
        // Sets the login and upload hosts to the server's root URL and then renews the login
        // service. Call it before any screen that signs in, saves a profile or uploads.
        String url = ACCOUNT_SERVER.url("/").toString();
        DynamicConfig.Companion.set("login_host_url", url);
        DynamicConfig.Companion.set("upload_url", url);
        app.account.AccountTest.renewLoginService();
    }

    private static RecordedRequest take(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            // Waits up to 10 seconds for each request and drops any whose path does not start with
            // the prefix. It returns null if nothing arrives in time, and dropped requests are
            // lost, so callers take requests in the order they were sent.
            request = ACCOUNT_SERVER.takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith(path));
        return request;
    }

    /**
     * "Me" logged out offers sign in; Google sign-in completes against the account server and the
     * login screen closes; "Me" then shows the profile, the avatar tip once, and opens my page in the reader; the profile is edited (blank name refused, the
     * server's refusal and an offline save shown by their codes, avatar from the gallery uploaded, then the profile update) and
     * saved; logout is confirmed.
     */
    @Test
    public void signInEditProfileAndLogout() throws Exception {
        pointAccountHosts();
        // The avatar tip shows once per install: this test starts as a fresh one.
        AppPreferences.setBoolean("fcd7e62f555fdf08e8db91ecec0f6107", false);
        ActivityController<UserCenterActivity> me = Robolectric.buildActivity(UserCenterActivity.class).setup();
        // The fragment's header binding is the one the sign-in, name, counts and logout controls
        // all come from.
        UserCenterFragment fragment = (UserCenterFragment) me.get().getSupportFragmentManager().findFragmentById(R.id.user_center_fragment);
        ProfileHeaderBaseBinding header = fragment.getBinding();
        assertFalse(AccountManager2.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, header.signIn.getVisibility());

        tap(header.signIn);
        Intent loginIntent = shadowOf(me.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        app.account.AccountTest.installPlayStore();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Waits until Play availability is known, because the sign-up button shows the Google
        // label only after that.
        until(() -> login.viewModel.googlePlayAvailable.getValue() != null);
        // The picked token is the one the login request body must carry, as checked after the
        // result comes back.
        GoogleSignIn.pickedIdToken = "google-token";
        assertEquals(login.getString(R.string.login_google), login.binding.signUpButton.textView.getText().toString());
        tap(login.binding.signUpButton);
        assertEquals(login.getString(R.string.login_signing_in), login.binding.signUpButton.textView.getText().toString());
        assertEquals(login.getString(R.string.login_facebook), login.binding.signInButton.textView.getText().toString());
        // The sign-in intent is handed back as its own result data.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        GoogleSignIn.pickedIdToken = null;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, signIn);
        until(login::isFinishing);
        assertTrue(login.isFinishing());
        // The login request must forward the Google token to the account server.
        assertTrue(take("/api/v1/loginWithThirdPartyAccount").getBody().readUtf8().contains("google-token"));
        until(() -> AccountManager2.getInstance().isLoggedIn());
        assertTrue(AccountManager2.getInstance().isLoggedIn());
        until(() -> "Nick".equals(header.userName.getText().toString()));
        assertEquals("Nick", header.userName.getText().toString());
        assertEquals(View.GONE, header.signIn.getVisibility());
        // The avatar tip is the latest popup. The preference read below is now true, so the tip
        // shows only once.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(me.get().getString(R.string.profile_avatar_tip), ((TextView) tip.getContentView()).getText().toString());
        assertTrue(AppPreferences.getBoolean("fcd7e62f555fdf08e8db91ecec0f6107", false));
        DynamicConfig.Companion.set("user_detail_url_prefix", "http://127.0.0.1:1/user/");
        header.postCount.performClick();
        // This page is started from the application context, so it is read from the application's
        // shadow and not the activity's.
        Intent myPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/user/u1", myPage.getStringExtra("PAGE_URL"));

        header.subtitle.performClick();
        Intent editIntent = shadowOf(me.get()).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), editIntent.getComponent().getClassName());
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, editIntent).setup().get();
        until(() -> "Nick".equals(edit.binding.nameEdit.getText().toString()));
        assertEquals("Nick", edit.binding.nameEdit.getText().toString());
        // A blank name is refused on the device with code 44400, which selects the name field and
        // shows the name toast.
        edit.binding.nameEdit.setText(" ");
        tap(edit.binding.done);
        assertEquals(Long.valueOf(44400L), edit.viewModel.getErrorCodeLive().getValue());
        assertTrue(edit.binding.nameEdit.isSelected());
        assertEquals(edit.getString(R.string.profile_name_failed), ShadowToast.getTextOfLatestToast());
        // The dispatcher refuses "Taken" with 44401, which selects the description field and shows
        // the bio toast.
        edit.binding.nameEdit.setText("Taken");
        tap(edit.binding.done);
        until(() -> Long.valueOf(44401L).equals(edit.viewModel.getErrorCodeLive().getValue()));
        assertEquals(Long.valueOf(44401L), edit.viewModel.getErrorCodeLive().getValue());
        assertTrue(edit.binding.descEdit.isSelected());
        assertEquals(edit.getString(R.string.profile_bio_failed), ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after the offline save.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // No active network plus a dropped connection for "Offline" gives code 4. The done button
        // must then be enabled again so the user can retry.
        network.setActiveNetworkInfo(null);
        edit.binding.nameEdit.setText("Offline");
        tap(edit.binding.done);
        until(() -> Long.valueOf(4L).equals(edit.viewModel.getErrorCodeLive().getValue()));
        network.setActiveNetworkInfo(online);
        assertEquals(Long.valueOf(4L), edit.viewModel.getErrorCodeLive().getValue());
        assertEquals(edit.getString(R.string.save_profile_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.binding.done.isEnabled());

        // Storage permission and a mounted state let the avatar tap open the gallery picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState("mounted");
        tap(edit.binding.avatar);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A three-byte temporary file stands in for the picked image. It comes back as a one-item
        // list under extra_result_selection_path.
        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "extra_result_selection_path", new ArrayList<>(Collections.singletonList(image.getPath()))));
        edit.binding.nameEdit.setText("New name");
        // The save uploads the avatar first and then updates the profile. take reads in that order
        // and skips the earlier refused update requests.
        tap(edit.binding.done);
        until(edit::isFinishing);
        assertTrue(edit.isFinishing());
        RecordedRequest upload = take("/v1/upload/image");
        // The upload request must carry the sign and tm query parameters.
        assertTrue(upload.getPath(), upload.getPath().contains("sign=") && upload.getPath().contains("tm="));
        String update = take("/api/v1/updateUserProfile").getBody().readUtf8();
        // The update must carry the new name and the source_img URL from the upload response.
        assertTrue(update, update.contains("New name") && update.contains("http://127.0.0.1:1/a.png"));

        header.logoutEntry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment confirm = null;
        // Scans every fragment, and the last ConfirmDialogFragment found is the one used.
        for (Fragment shown : me.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof ConfirmDialogFragment) {
                confirm = (ConfirmDialogFragment) shown;
            }
        }
        confirm.getDialog().findViewById(R.id.text_ok).performClick();
        // Logging out through the dialog leaves the shared account state signed out for the next
        // test.
        until(() -> !AccountManager2.getInstance().isLoggedIn());
        assertFalse(AccountManager2.getInstance().isLoggedIn());
    }

    /**
     * Signed in with no description kept, a save after changing only the name sends the new name
     * and leaves the (still empty) description out.
     */
    @Test
    public void savingOnlyANewNameLeavesTheEmptyDescriptionOut() throws Exception {
        pointAccountHosts();
        app.account.AccountTest.installPlayStore();
        // Built without an intent, the login screen signs in directly, without going through the
        // "Me" screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        until(() -> login.viewModel.googlePlayAvailable.getValue() != null);
        GoogleSignIn.pickedIdToken = "google-token";
        tap(login.binding.signUpButton);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        GoogleSignIn.pickedIdToken = null;
        // Even on failure, the finally block clears loggedIn locally, with no logout request sent.
        try {
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, signIn);
            until(() -> AccountManager2.getInstance().isLoggedIn());
            // The edit screen fills in the name "Nick" from the login response. That response has
            // no description, so the description stays empty.
            ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
            until(() -> "Nick".equals(edit.binding.nameEdit.getText().toString()));
            edit.binding.nameEdit.setText("Renamed");
            tap(edit.binding.done);
            until(edit::isFinishing);
            String update = take("/api/v1/updateUserProfile").getBody().readUtf8();
            // The update body must carry the new name and must not mention description at all.
            assertTrue(update, update.contains("Renamed") && !update.contains("description"));
        } finally {
            // the next case starts signed out, as on a fresh install
            AccountManager2.getInstance().loggedIn = false;
        }
    }

    /**
     * Asserts that the intent targets the expected activity, starts it, and returns the last URL
     * loaded into its web view with the given id.
     */
    private static String loadedUrl(Class<? extends Activity> type, Intent intent, int webViewId) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, intent).setup().get();
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * The login screen hides Google without the store app, and its links open the privacy policy
     * and the terms; "Me" opens the feedback page and the privacy sheet, whose entries do the same.
     */
    @Test
    public void loginLinksFeedbackAndPrivacySheet() throws Exception {
        DynamicConfig.Companion.set("privacy_policy_url", "http://127.0.0.1:1/privacy");
        DynamicConfig.Companion.set("terms_of_service_url", "http://127.0.0.1:1/terms");
        DynamicConfig.Companion.set("feedback_url", "http://127.0.0.1:1/feedback?");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without installPlayStore in this test, the Google sign-up button ends up hidden.
        until(() -> login.binding.signUpButton.getVisibility() == View.GONE);
        assertEquals(View.GONE, login.binding.signUpButton.getVisibility());
        Spanned text = (Spanned) login.binding.privacy.getText();
        // The spans come in text order: the first opens the privacy policy, the second the terms.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(login.binding.privacy);
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/privacy", loadedUrl(PrivacyPolicyActivity.class, privacy, R.id.id_privacy_policy_wv));
        links[1].onClick(login.binding.privacy);
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/terms", loadedUrl(PrivacyPolicyActivity.class, terms, R.id.id_privacy_policy_wv));
        // The toolbar's close control (its one image button) finishes the screen.
        ViewGroup toolbar = login.binding.toolbar;
        // Every ImageButton child of the toolbar is tapped, and each tap is expected to close the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
            }
        }
        assertTrue(login.isFinishing());

        ActivityController<UserCenterActivity> me = Robolectric.buildActivity(UserCenterActivity.class).setup();
        UserCenterFragment fragment = (UserCenterFragment) me.get().getSupportFragmentManager().findFragmentById(R.id.user_center_fragment);
        // followerCount opens the feedback page, whose URL is the configured prefix followed by
        // instance=vidchat.
        fragment.getBinding().followerCount.performClick();
        String feedback = loadedUrl(FeedbackActivity.class, shadowOf(me.get()).getNextStartedActivity(), R.id.common_web_view);
        assertTrue(feedback, feedback.startsWith("http://127.0.0.1:1/feedback?instance=vidchat"));
        // likeCount shows the privacy sheet as a BottomDialogFragment.
        tap(fragment.getBinding().likeCount);
        BottomDialogFragment sheet = null;
        for (Fragment shown : me.get().getSupportFragmentManager().getFragments()) {
            // Keeps the last BottomDialogFragment among the shown fragments, and stays null if
            // there is none.
            sheet = shown instanceof BottomDialogFragment ? (BottomDialogFragment) shown : sheet;
        }
        // Its entries open the terms and the privacy policy; agree closes it.
        View sheetView = sheet.getView();
        tap(sheetView.findViewById(R.id.privacy_policy_link_term));
        assertEquals("http://127.0.0.1:1/terms", loadedUrl(PrivacyPolicyActivity.class, shadowOf(me.get()).getNextStartedActivity(), R.id.id_privacy_policy_wv));
        tap(sheetView.findViewById(R.id.privacy_policy_link_privacy));
        assertEquals("http://127.0.0.1:1/privacy", loadedUrl(PrivacyPolicyActivity.class, shadowOf(me.get()).getNextStartedActivity(), R.id.id_privacy_policy_wv));
        tap(sheetView.findViewById(R.id.privacy_policy_agree));
        // Agreeing removes the sheet from the fragment manager.
        assertFalse(me.get().getSupportFragmentManager().getFragments().contains(sheet));
    }
}
