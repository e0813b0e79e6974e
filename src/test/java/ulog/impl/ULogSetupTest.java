package ulog.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.Xlog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ULogSetupTest {

    @Test
    public void initOpensTheLogFileInTheLogDirAndKeepsOnlyRecordsAtTheLevel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logDir = new File(context.getFilesDir(), "ulog");
        File cacheDir = new File(context.getCacheDir(), "ulog");

        ULogSetup.init(new ULogSetup(context, true, true, 0, Xlog.appednerModeSync, 2, "app",
                logDir.getPath(), cacheDir.getPath(), "", false, null));
        LogInternal.d("Feed", "dropped %d", 1);
        LogInternal.i("Feed", "kept %d", 2);
        LogInternal.e("Feed", "failed");

        assertTrue(LogInternal.logImp instanceof Xlog);
        File[] files = logDir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("app_"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("[I]") && text.contains("kept 2"));
        assertTrue(text.contains("[E]") && text.contains("failed"));
        assertFalse(text.contains("dropped"));
        // the cache directory is not where the log goes
        assertFalse(cacheDir.exists() && cacheDir.list().length > 0);
    }
}
