/*
 * Room database whose only declared access object is VideoProductSource.
 */
package com.uc.vidchat.model.db;

import androidx.room.RoomDatabase;

import app.data.VideoProductSource;

public abstract class VidchatDb extends RoomDatabase {

    public abstract VideoProductSource getProductDao();
}
