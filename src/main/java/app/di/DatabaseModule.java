package app.di;

import app.data.VideoProductSource;
import com.uc.vidchat.VidchatApp;
import com.uc.vidchat.model.db.VidchatDb;

import java.util.HashSet;

public final class DatabaseModule
{
	/**
	 * Chained versions: a database at 1, 2 or 3 reaches 4 step by step.
	 */
	public static final b.v.a.a_2 MIGRATION_1_2 = new Migration1To2(1, 2);
	public static final b.v.a.a_2 MIGRATION_2_3 = new Migration2To3(2, 3);
	public static final b.v.a.a_2 MIGRATION_3_4 = new Migration3To4(3, 4);

	/**
	 * Builds a new database on every call; a null app throws before any builder exists.
	 */
	public final VidchatDb provideDatabase(VidchatApp vidchatApp)
	{
		if (vidchatApp != null)
		{
			b.v.r_2.a_2 builder = a.a.b.a.a.p_2.a(vidchatApp, VidchatDb.class, "vid-chat.db");
			b.v.a.a_2[] migrations = {MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4};
			// Created only if absent, so versions recorded earlier are kept.
			if (builder.nFa == null)
			{
				builder.nFa = new HashSet<>();
			}
			// Record each migration's start and end versions, then register the migrations
			for (b.v.a.a_2 migration : migrations)
			{
				builder.nFa.add(migration.GFa);
				builder.nFa.add(migration.HFa);
			}
			builder.lFa.a(migrations);
			builder.jFa = false;
			builder.kFa = true;
			b.v.r_2 database = builder.build();
			m.c.b.h_2.j(database, "Room.databaseBuilder(app\u2026\n                .build()");
			return (VidchatDb)database;
		}
		m.c.b.h_2.Qg("application");
		throw null;
	}

	public final VideoProductSource provideVideoDao(VidchatDb vidchatDb)
	{
		if (vidchatDb != null)
		{
			return vidchatDb.getProductDao();
		}
		m.c.b.h_2.Qg("db");
		throw null;
	}
}
