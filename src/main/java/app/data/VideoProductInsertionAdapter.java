/*
 * Binds one VideoProduct to a Room INSERT OR REPLACE statement on the VideoProduct table. Room
 * gets the SQL from createQuery and calls bind for each entity. bind fills the 29 placeholders in
 * column-list order. It writes NULL for absent strings, stores booleans as 0 or 1, serializes the
 * audio comment list to JSON through the repository's converter, and flattens the optional forum
 * into the seven forum columns.
 */
package app.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

public class VideoProductInsertionAdapter extends EntityInsertionAdapter {
    /**
     * Used only for its converter, which turns the audio comment list into the JSON text stored in
     * audio_comment_list.
     */
    public final VideoProductRepository repository;

    @Override
    public String createQuery() {
        // bind's placeholder positions follow this column order, so adding or moving a column
        // means renumbering every bind index. OR REPLACE makes an insert with a conflicting key
        // overwrite the existing row.
        return "INSERT OR REPLACE INTO `VideoProduct`(`item_id`,`item_type`,`height`,`width`,`cover_url`,`video_url`,`from_user_id`,`from_user_name`,`from_user_logo`,`total_of_comments`,`total_of_local_comments`,`audio_comment_list`,`video_duration`,`reco_id`,`reco_tm`,`consumed`,`like_count`,`download_count`,`share_count`,`quick_share_count`,`has_liked`,`title`,`forum_id`,`forum_logo`,`forum_name`,`forum_desc`,`total_of_videos`,`total_of_recent_videos`,`is_join`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public VideoProductInsertionAdapter(VideoProductRepository repository, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.repository = repository;
    }

    @Override
    public void bind(SupportSQLiteStatement supportSqliteStatement, Object entity) {
        // The unchecked cast requires every entity passed in to be a VideoProduct; anything else
        // throws ClassCastException.
        VideoProduct videoProduct = (VideoProduct)entity;
        supportSqliteStatement.bindLong(1, videoProduct.getItemId());
        supportSqliteStatement.bindLong(2, (long)videoProduct.getItemType());
        supportSqliteStatement.bindLong(3, (long)videoProduct.getHeight());
        supportSqliteStatement.bindLong(4, (long)videoProduct.getWidth());
        // A nullable string must go through bindNull, because bindString rejects null; the same
        // pattern repeats for every text column below.
        if (videoProduct.getCoverUrl() == null) {
            supportSqliteStatement.bindNull(5);
        } else {
            supportSqliteStatement.bindString(5, videoProduct.getCoverUrl());
        }

        if (videoProduct.getVideoUrl() == null) {
            supportSqliteStatement.bindNull(6);
        } else {
            supportSqliteStatement.bindString(6, videoProduct.getVideoUrl());
        }

        if (videoProduct.getFromUserId() == null) {
            supportSqliteStatement.bindNull(7);
        } else {
            supportSqliteStatement.bindString(7, videoProduct.getFromUserId());
        }

        if (videoProduct.getFromUserName() == null) {
            supportSqliteStatement.bindNull(8);
        } else {
            supportSqliteStatement.bindString(8, videoProduct.getFromUserName());
        }

        if (videoProduct.getFromUserLogo() == null) {
            supportSqliteStatement.bindNull(9);
        } else {
            supportSqliteStatement.bindString(9, videoProduct.getFromUserLogo());
        }

        supportSqliteStatement.bindLong(10, (long)videoProduct.getTotalOfComments());
        supportSqliteStatement.bindLong(11, (long)videoProduct.getTotalOfLocalComments());
        // The whole audio comment list is stored as one JSON string in column 12; a null result
        // from the converter is stored as NULL.
        String jsonString = this.repository.converter.toJsonString(videoProduct.getAudioComment());
        if (jsonString == null) {
            supportSqliteStatement.bindNull(12);
        } else {
            supportSqliteStatement.bindString(12, jsonString);
        }

        supportSqliteStatement.bindLong(13, (long)videoProduct.getVideoDuration());
        if (videoProduct.getRecoId() == null) {
            supportSqliteStatement.bindNull(14);
        } else {
            supportSqliteStatement.bindString(14, videoProduct.getRecoId());
        }

        if (videoProduct.getRecoTm() == null) {
            supportSqliteStatement.bindNull(15);
        } else {
            supportSqliteStatement.bindString(15, videoProduct.getRecoTm());
        }

        // SQLite has no boolean type, so consumed here and has_liked in column 21 are stored as 1
        // for true and 0 for false; the query callable reads any nonzero value as true.
        supportSqliteStatement.bindLong(16, (long)(videoProduct.getConsumed() ? 1 : 0));
        supportSqliteStatement.bindLong(17, videoProduct.getLikeCount());
        supportSqliteStatement.bindLong(18, videoProduct.getDownloadCount());
        supportSqliteStatement.bindLong(19, videoProduct.getShareCount());
        supportSqliteStatement.bindLong(20, videoProduct.getQuickShareCount());
        supportSqliteStatement.bindLong(21, (long)(videoProduct.getHasLiked() ? 1 : 0));
        if (videoProduct.getTitle() == null) {
            supportSqliteStatement.bindNull(22);
        } else {
            supportSqliteStatement.bindString(22, videoProduct.getTitle());
        }

        // The forum is embedded: its fields go into columns 23 to 29 of the same row rather than
        // into a separate table.
        ForumEntity forumEntity = videoProduct.getForumEntity();
        if (forumEntity != null) {
            supportSqliteStatement.bindLong(23, forumEntity.getId());
            if (forumEntity.getLogo() == null) {
                supportSqliteStatement.bindNull(24);
            } else {
                supportSqliteStatement.bindString(24, forumEntity.getLogo());
            }

            if (forumEntity.getName() == null) {
                supportSqliteStatement.bindNull(25);
            } else {
                supportSqliteStatement.bindString(25, forumEntity.getName());
            }

            if (forumEntity.getDesc() == null) {
                supportSqliteStatement.bindNull(26);
            } else {
                supportSqliteStatement.bindString(26, forumEntity.getDesc());
            }

            supportSqliteStatement.bindLong(27, (long)forumEntity.getTotalOfVideos());
            supportSqliteStatement.bindLong(28, (long)forumEntity.getTotalOfRecentVideos());
            supportSqliteStatement.bindLong(29, (long)forumEntity.getJoinInFlag());
        } else {
            // Without a forum, all seven forum columns are NULL, and this is how the query
            // callable tells that a row has no forum.
            supportSqliteStatement.bindNull(23);
            supportSqliteStatement.bindNull(24);
            supportSqliteStatement.bindNull(25);
            supportSqliteStatement.bindNull(26);
            supportSqliteStatement.bindNull(27);
            supportSqliteStatement.bindNull(28);
            supportSqliteStatement.bindNull(29);
        }

    }
}
