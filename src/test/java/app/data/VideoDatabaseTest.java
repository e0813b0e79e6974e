/*
 * Builds the Room database and its video DAO through the app's DatabaseModule, writes VideoProduct
 * rows and reads back the consumed ones. Writes run on a single-thread executor and are awaited
 * with get(). Reads go through LiveData, which needs an observer before it yields a value. The
 * second test opens an old version-1 file to check that opening through the module brings it to
 * version 4.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.uc.vidchat.Await.until;

import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;

import app.di.DatabaseModule;

import com.uc.vidchat.VidchatApp;
import com.uc.vidchat.model.db.VidchatDb;
import com.uc.vidchat.model.entity.AudioCommentList;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Room database, built by its module: what is written is read back. */
@RunWith(RobolectricTestRunner.class)
public class VideoDatabaseTest {
    private final VidchatApp app = (VidchatApp) RuntimeEnvironment.getApplication();
    private final DatabaseModule module = new DatabaseModule();

    /**
     * Each video carries a nested comment list and forum entity, so the read-back shows these
     * nested values survive storage.
     */
    private static VideoProduct video(long id, boolean consumed) {
        VideoProduct video = new VideoProduct();
        video.setItemId(id);
        video.setConsumed(consumed);
        video.setTitle("clip " + id);
        video.setAudioComment(new AudioCommentList(5, new ArrayList<>()));
        video.setForumEntity(new ForumEntity(7L, "logo", "Cats", "d", 3, 1, 1));
        return video;
    }

    private static List<VideoProduct> consumedVideos(VideoProductRepository dao) throws Exception {
        LiveData<List<VideoProduct>> live = dao.observeConsumedVideos();
        // A no-op observer makes the LiveData active; without one the query never runs and the
        // value stays null.
        live.observeForever(list -> { });
        until(() -> live.getValue() != null);
        return live.getValue();
    }

    @Test
    public void consumedVideosWrittenThroughTheDaoAreReadBackSixAtMost() throws Exception {
        VidchatDb db = module.provideDatabase(app);
        VideoProductRepository dao = (VideoProductRepository) module.provideVideoDao(db);
        List<VideoProduct> videos = new ArrayList<>();
        for (long id = 1; id <= 8; id++) {
            // Ids 1 to 8 with every id but 2 consumed gives seven consumed rows, of which the
            // query returns six.
            videos.add(video(id, id != 2));
        }
        // Runs the insert off the test thread and blocks on get(), so all rows are written before
        // the read.
        Executors.newSingleThreadExecutor().submit(() -> dao.insertVideos(videos)).get();

        List<VideoProduct> read = consumedVideos(dao);

        assertNotNull(read);
        assertEquals(6, read.size());
        VideoProduct first = read.get(0);
        assertEquals(1L, first.getItemId());
        assertEquals("Cats", first.getForumEntity().getName());
        assertEquals(5, first.getAudioComment().getLastIndex());
        // Id 2 is not consumed, so the second row read is 3: the rows come back ascending from 1,
        // with 2 skipped.
        assertEquals(3L, read.get(1).getItemId());
        db.close();
    }

    @Test
    public void aVersionOneDatabaseMigratesToTheCurrentSchema() throws Exception {
        File file = app.getDatabasePath("vid-chat.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A minimal version-1 schema: the video table with only its key column.
        old.execSQL("CREATE TABLE `videoproduct` (`itemId` INTEGER NOT NULL, PRIMARY KEY(`itemId`))");
        old.setVersion(1);
        old.close();

        VidchatDb db = module.provideDatabase(app);
        VideoProductRepository dao = (VideoProductRepository) module.provideVideoDao(db);
        Executors.newSingleThreadExecutor().submit(() -> dao.insertVideos(java.util.Collections.singletonList(video(9, true)))).get();

        assertEquals(9L, consumedVideos(dao).get(0).getItemId());
        // Opening through the module moved the file from version 1 to version 4, and the insert
        // above used the new schema.
        assertEquals(4, db.getOpenHelper().getReadableDatabase().getVersion());
        db.close();
    }
}
