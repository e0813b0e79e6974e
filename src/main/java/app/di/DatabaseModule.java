/*
 * Opens the Room database stored in "vid-chat.db" with three registered migrations and falls back
 * to rebuilding it, then hands out the product source taken from that database. DatabaseProvider
 * and VideoDaoProvider call these two methods.
 */
package app.di;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import app.data.VideoProductSource;
import com.uc.vidchat.VidchatApp;
import com.uc.vidchat.model.db.VidchatDb;


public final class DatabaseModule
{
	/**
	 * The version pair passed to each constructor decides which step Room runs it for; all three
	 * drop and recreate the videoproduct table.
	 */
	public static final Migration MIGRATION_1_2 = new Migration1To2(1, 2);
	public static final Migration MIGRATION_2_3 = new Migration2To3(2, 3);
	public static final Migration MIGRATION_3_4 = new Migration3To4(3, 4);

	public final VidchatDb provideDatabase(VidchatApp vidchatApp)
	{
		if (vidchatApp != null)
		{
			RoomDatabase.Builder<VidchatDb> builder = Room.databaseBuilder(vidchatApp, VidchatDb.class, "vid-chat.db");
			// For a file at version 2 being opened as version 4, Room chains MIGRATION_2_3 then
			// MIGRATION_3_4.
			Migration[] migrations = {MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4};
			// Record each migration's start and end versions, then register the migrations
			builder.addMigrations(migrations);
			// If no chain of registered migrations reaches the required version, Room drops and
			// recreates the tables instead of failing.
			builder.fallbackToDestructiveMigration();
			VidchatDb database = builder.build();
			kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(database, "Room.databaseBuilder(app\u2026\n                .build()");
			return database;
		}
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vidchatApp, "application");
		throw null;
	}

	public final VideoProductSource provideVideoDao(VidchatDb vidchatDb)
	{
		if (vidchatDb != null)
		{
			return vidchatDb.getProductDao();
		}
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vidchatDb, "db");
		throw null;
	}
}
