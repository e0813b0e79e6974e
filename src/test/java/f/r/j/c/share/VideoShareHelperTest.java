package f.r.j.c.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.uc.base.share.ShareActivityResultProxy;
import com.uc.vidchat.model.entity.VideoProduct;

import java.util.concurrent.atomic.AtomicBoolean;

import app.config2.DynamicConfig;
import app.share2.ShareConstants;
import com.uc.vidchat.business.reader.ReaderActivity;
import app.share2.ShareController;
import com.uc.base.share.bean.ShareEntity;
import app.packages.CommonUtils;
import app.packages.InstalledPackages;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class VideoShareHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static VideoProduct product(long itemId) {
        return new VideoProduct(itemId, 0, 0, 0, null, "http://127.0.0.1:1/v.mp4", null, null, null, 0, 0, null,
                0, "r1", "t1", false, 0, 0, 0, 0, false, "title", null, false);
    }

    /** Installs a fake app that takes text/plain ACTION_SEND. */
    private static void installTarget(String pkg) {
        ShadowPackageManager pm = shadowOf(CommonUtils.get().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
        InstalledPackages.getInstance();
        InstalledPackages.refreshPackages();
    }

    private Intent shareOnce(VideoProduct product, Runnable onSuccess) {
        new VideoShareHelper(null, null).shareVideo(activity, product, onSuccess);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        return sent == null ? null : sent.intent;
    }

    @Test
    public void directShareSendsTheVideoLinkToTheFirstInstalledPreferredApp() {
        DynamicConfig.Companion.set("video_out_share_link_prefix", "http://share.test/v/");
        installTarget("jp.naver.line.android");
        installTarget("com.whatsapp");
        AtomicBoolean done = new AtomicBoolean();

        Intent intent = shareOnce(product(42), () -> done.set(true));

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("http://share.test/v/42?"));
        assertTrue(text, text.contains("referrer=utm_source@whatsapp"));
        ShareActivityResultProxy.InstanceHolder.sInstance.onActivityResult(59998, Activity.RESULT_OK, null);
        assertTrue(done.get());
    }

    @Test
    public void aPickMadeOnThePanelIsTheNextDirectTargetWhileInstalled() {
        installTarget("com.whatsapp");
        installTarget("jp.naver.line.android");
        new ShareController().handleSpecialTarget(activity, new ShareEntity(), "jp.naver.line.android");

        Intent intent = shareOnce(product(7), null);

        assertEquals("jp.naver.line.android", intent.getPackage());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("referrer=utm_source@line"));
    }

    @Test
    public void withNoPreferredAppInstalledTheWebSharerOpensInTheReader() {
        InstalledPackages.getInstance();
        InstalledPackages.refreshPackages();

        new VideoShareHelper(null, null).shareVideo(activity, product(9), null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        String page = intent.getStringExtra("PAGE_URL");
        assertTrue(page, page.startsWith(ShareConstants.facebookShareUrl));
        assertTrue(page, page.contains("9?uc_param_str="));
    }
}
