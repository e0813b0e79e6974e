package app.data;

import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.audio.json.AudioCommentListJson;

import com.uc.vidchat.model.entity.VideoProduct;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Room-backed source for VideoProduct rows; reads and writes share one JSON converter.
 */
public final class VideoProductRepository implements VideoProductSource {

   public final AudioCommentListJson converter = new AudioCommentListJson();
   public final RoomDatabase database;
   public final VideoProductInsertionAdapter insertionAdapter;

   public VideoProductRepository(@NotNull RoomDatabase roomDatabase) {
      this.database = roomDatabase;
      this.insertionAdapter = new VideoProductInsertionAdapter(this, roomDatabase);
   }

   /**
    * Writes the videos in one transaction; a row with the same item_id is replaced.
    */
   @Override
   public void insertVideos(@NotNull List<VideoProduct> videos) {
      this.database.beginTransaction();
      try {
         this.insertionAdapter.insert(videos);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @NotNull
   public LiveData<List<VideoProduct>> observeConsumedVideos() {
      // Returns at most six rows with consumed set; the query takes no bound arguments.
      RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM videoproduct WHERE consumed != 0 LIMIT 6 ", 0);
      InvalidationTracker tracker = this.database.getInvalidationTracker();
      String[] tableNames = {"videoproduct"};
      VideoProductQueryCallable callable = new VideoProductQueryCallable(this, roomSQLiteQuery);
      // Views are resolved to their base tables, and every observed table must be known to the
      // invalidation tracker: an unknown table throws IllegalArgumentException.
      // The LiveData reruns the callable whenever videoproduct changes; false means the query does
      // not run inside a transaction.
      return tracker.createLiveData(tableNames, false, callable);
   }


}
