package app.di;

/**
 * Moves videoproduct from schema 1 to 2 by dropping and recreating it, so every stored row is
 * lost.
 */
public final class Migration1To2 extends b.v.a.a_2
{
	@Override
	public void k(b.y.a.b_2 database)
	{
		if (database == null)
		{
			m.c.b.h_2.Qg("database");
			throw null;
		}
		b.y.a.a.b_2 frameworkDatabase = (b.y.a.a.b_2)database;
		// DROP TABLE has no IF EXISTS, so the table must exist at version 1.
		frameworkDatabase.ob.execSQL("DROP TABLE `videoproduct`");
		frameworkDatabase.ob.execSQL("CREATE TABLE `videoproduct` (`itemId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL,`coverUrl` TEXT, `videoUrl` TEXT, `fromUserId` TEXT, `fromUserName` TEXT, `fromUserLogo` TEXT, `commentTotal` INTEGER NOT NULL, `localCommentTotal` INTEGER NOT NULL, `videoDuration` INTEGER NOT NULL, `recoId` TEXT, `recoTm` TEXT, `consumed` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `downloadCount` INTEGER NOT NULL, `shareCount` INTEGER NOT NULL, `quickShareCount` INTEGER NOT NULL, `hasLiked` INTEGER NOT NULL, `title` TEXT, `audioComment` TEXT, `forumId` INTEGER, `logo` TEXT, `name` TEXT, `description` TEXT, `totalOfAllVideo` INTEGER, `totalOfRecentVideo` INTEGER, PRIMARY KEY(`itemId`))");
	}

	public Migration1To2(int i, int j)
	{
		super(i, j);
	}
}
