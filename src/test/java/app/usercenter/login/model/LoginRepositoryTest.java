/*
 * Checks the login repository's sign-in entry points and error texts. Each sign-in puts its
 * platform provider on the shared account client, and sets loginState to that flow's platform id.
 * The Google test also checks that the platform's sign-in screen starts, and that a cancelled
 * result resets the state and shows a toast. Error codes map to string resources, with the offline
 * code having its own text.
 */
package app.usercenter.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.uc.vidchat.R;
import com.uc.vidchat.business.usercenter.UserCenterTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import account.login.flow.AccountManager2;
import account.login.platform.FacebookLoginPlatform;
import account.login.platform.GoogleLoginProvider;
import app.account.manager.LoginClientFactory;

@RunWith(RobolectricTestRunner.class)
public class LoginRepositoryTest {

    @Before
    public void pointAccountHosts() {
        // Runs UserCenterTest's host setup before each test.
        UserCenterTest.pointAccountHosts();
    }

    private static AccountManager2 client() {
        // The client is a shared singleton whose platformLogin shows which sign-in platform the
        // last call picked.
        return (AccountManager2) LoginClientFactory.Companion.getInstance();
    }

    /** Google sign-in opens Google's sign-in screen; a cancelled result clears the state and shows a toast. */
    @Test
    public void googleSignInStartsGoogleAndCancelShowsError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRepository repository = new LoginRepository();
        repository.signInGoogle(activity);
        assertTrue(client().platformLogin instanceof GoogleLoginProvider);
        // Google sign-in starts an activity with the sign-in action of the GoogleSignIn library.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.getAction());
        // While the Google flow runs, the state holds 2.
        assertEquals(Integer.valueOf(2), repository.loginState.getValue());

        // Request code 2 with a cancelled result ends the flow; the reset state is only seen after
        // the main looper idles.
        client().platformLogin.onActivityResult(2, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), repository.loginState.getValue());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /** Facebook sign-in takes the flow's platform id 1. */
    @Test
    public void facebookSignInStartsFacebook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRepository repository = new LoginRepository();
        repository.signInFacebook(activity);
        assertTrue(client().platformLogin instanceof FacebookLoginPlatform);
        assertEquals(Integer.valueOf(1), repository.loginState.getValue());
    }

    /** Error codes pick their message: offline has its own, 44444 and unknown codes the generic one. */
    @Test
    public void errorCodesPickMessages() {
        Context context = RuntimeEnvironment.getApplication();
        LoginRepository repository = new LoginRepository();
        assertEquals(context.getString(R.string.no_network_hint), repository.getErrorMessage(4));
        assertEquals(context.getString(R.string.login_failed_generic), repository.getErrorMessage(44444));
        // 777 stands for any code without its own message and gets the same generic text as 44444.
        assertEquals(context.getString(R.string.login_failed_generic), repository.getErrorMessage(777));
    }
}
