package ulog.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.Xlog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ULogSetupTest {

    @Test
    public void theAppsStartOpensTheLogFileInTheLogDirAndKeepsOnlyRecordsAtTheLevel() throws Exception {
        // The Application's start ran ULogSetup.init (the first start in this JVM: later ones
        // keep it): info level, the files dir's ulog folder, prefix "vidchat".
        File logDir = new File(ULogSetup.sInstance.logDir);
        File cacheDir = new File(ULogSetup.sInstance.cachePath);

        assertTrue(ULogSetup.initialized);
        LogInternal.d("Feed", "below the level %d", 1);
        LogInternal.i("Feed", "kept %d", 2);
        LogInternal.e("Feed", "failed");

        assertTrue(LogInternal.logImp instanceof Xlog);
        // the app opens the log in async mode: the writes wait on the log thread, then a flush
        if (Xlog.xlogHandler != null) {
            Shadows.shadowOf(Xlog.xlogHandler.getLooper()).idle();
        }
        ((Xlog) LogInternal.logImp).appenderFlush(true);
        File[] files = logDir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("vidchat_"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("[I]") && text.contains("kept 2"));
        assertTrue(text.contains("[E]") && text.contains("failed"));
        assertFalse(text.contains("below the level"));
        // the cache directory is not where the log goes
        assertFalse(cacheDir.exists() && cacheDir.list().length > 0);
    }
}
