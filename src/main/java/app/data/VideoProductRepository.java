package app.data;

import androidx.lifecycle.LiveData;
import androidx.room.InvalidationLiveDataContainer;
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

   public VideoProductRepository(@NotNull RoomDatabase roomDatabase) {
      this.database = roomDatabase;
      new VideoProductInsertionAdapter(this, roomDatabase);
   }

   @NotNull
   public LiveData<List<VideoProduct>> observeConsumedVideos() {
      // Returns at most six rows with consumed set; the query takes no bound arguments.
      RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM videoproduct WHERE consumed != 0 LIMIT 6 ", 0);
      InvalidationTracker tracker = this.database.getInvalidationTracker();
      String[] tableNames = {"videoproduct"};
      VideoProductQueryCallable callable = new VideoProductQueryCallable(this, roomSQLiteQuery);
      InvalidationLiveDataContainer container = tracker.mInvalidationLiveDataContainer;
      // Views are resolved to their base tables before the check.
      String[] resolvedNames = tracker.resolveViews(tableNames);
      // Every observed table must be known to the invalidation tracker
      for (String name : resolvedNames) {
         // Names are lowercased with Locale.US so a locale such as Turkish cannot change the
         // letters. An unknown table throws IllegalArgumentException.
         if (!tracker.mTableIdLookup.containsKey(name.toLowerCase(Locale.US))) {
            throw new IllegalArgumentException("There is no table with name " + name);
         }
      }
      // The LiveData reruns the callable whenever videoproduct changes; false means the query does
      // not run inside a transaction.
      return container.create(resolvedNames, false, callable);
   }

   public static AudioCommentListJson getConverter(VideoProductRepository repository) {
      return repository.converter;
   }


}
