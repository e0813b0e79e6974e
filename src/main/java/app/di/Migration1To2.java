/*
 * Room migration that rebuilds the videoproduct table rather than altering it. It drops the old
 * table and creates one keyed by itemId with camelCase columns, so every row stored before is
 * lost.
 */
package app.di;

public final class Migration1To2 extends androidx.room.migration.Migration
{
	@Override
	public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database)
	{
		if (database == null)
		{
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(database, "database");
			throw null;
		}
		// The table must already exist, because DROP TABLE without IF EXISTS raises an error on a
		// missing table and the migration then fails.
		database.execSQL("DROP TABLE `videoproduct`");
		database.execSQL("CREATE TABLE `videoproduct` (`itemId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL,`coverUrl` TEXT, `videoUrl` TEXT, `fromUserId` TEXT, `fromUserName` TEXT, `fromUserLogo` TEXT, `commentTotal` INTEGER NOT NULL, `localCommentTotal` INTEGER NOT NULL, `videoDuration` INTEGER NOT NULL, `recoId` TEXT, `recoTm` TEXT, `consumed` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `downloadCount` INTEGER NOT NULL, `shareCount` INTEGER NOT NULL, `quickShareCount` INTEGER NOT NULL, `hasLiked` INTEGER NOT NULL, `title` TEXT, `audioComment` TEXT, `forumId` INTEGER, `logo` TEXT, `name` TEXT, `description` TEXT, `totalOfAllVideo` INTEGER, `totalOfRecentVideo` INTEGER, PRIMARY KEY(`itemId`))");
	}

	public Migration1To2(int startVersion, int endVersion)
	{
		super(startVersion, endVersion);
	}
}
