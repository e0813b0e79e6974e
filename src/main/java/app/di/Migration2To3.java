/*
 * Room migration that replaces the videoproduct table with a VideoProduct table keyed by item_id.
 * It drops rather than copies, so every cached row is discarded and the new table starts empty.
 */
package app.di;

public final class Migration2To3 extends androidx.room.migration.Migration
{
	@Override
	public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database)
	{
		if (database == null)
		{
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(database, "database");
			throw null;
		}
		// SQLite table names ignore case, so this removes the table whether it was created as
		// videoproduct or VideoProduct; a missing table makes it fail.
		database.execSQL("DROP TABLE `videoproduct`");
		// Columns use snake_case names such as item_id and add height and width beside the earlier
		// fields.
		database.execSQL("CREATE TABLE IF NOT EXISTS `VideoProduct` (`item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `cover_url` TEXT, `video_url` TEXT, `from_user_id` TEXT, `from_user_name` TEXT, `from_user_logo` TEXT, `total_of_comments` INTEGER NOT NULL, `total_of_local_comments` INTEGER NOT NULL, `audio_comment_list` TEXT, `video_duration` INTEGER NOT NULL, `reco_id` TEXT, `reco_tm` TEXT, `consumed` INTEGER NOT NULL, `like_count` INTEGER NOT NULL, `download_count` INTEGER NOT NULL, `share_count` INTEGER NOT NULL, `quick_share_count` INTEGER NOT NULL, `has_liked` INTEGER NOT NULL, `title` TEXT, `forum_id` INTEGER, `forum_logo` TEXT, `forum_name` TEXT, `forum_desc` TEXT, `total_of_videos` INTEGER, `total_of_recent_videos` INTEGER, PRIMARY KEY(`item_id`))");
	}

	public Migration2To3(int startVersion, int endVersion)
	{
		super(startVersion, endVersion);
	}
}
