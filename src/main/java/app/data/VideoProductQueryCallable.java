/*
 * Runs a Room query on the repository's database and turns each cursor row into a VideoProduct,
 * returning them as a list. Column indexes are looked up by name once. Then each row is read into
 * a new VideoProduct: the audio comment JSON is parsed back through the repository's converter,
 * and the forum columns are rebuilt into a ForumEntity when any of them is set.
 * VideoProductRepository passes this callable to Room's invalidation tracker to back a LiveData.
 * Every call closes its cursor, but the query object is released only at finalization.
 */
package app.data;

import androidx.room.util.CursorUtil;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoProductQueryCallable implements Callable {
    public final VideoProductRepository repository;
    /**
     * The acquired query is kept for the callable's whole life, because the LiveData may run call
     * again on every table change; finalize returns it to Room.
     */
    public final RoomSQLiteQuery statement;

    /**
     * The release happens only when the garbage collector finalizes this object, not after each
     * call, so the statement stays usable for repeated runs.
     */
    @Override
    public void finalize() {
        this.statement.release();
    }

    public List<VideoProduct> call() {
        // The cursor must be closed whatever happens, and the finally block below makes sure of
        // that.
        Cursor cursor = DBUtil.query(this.repository.database, statement, false);

        List<VideoProduct> list;
        try {
            // 获取各种数据的索引
            int itemIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "item_id");
            // Each lookup throws IllegalArgumentException if the result lacks that column, so a
            // schema mismatch fails before any row is read.
            int itemTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "item_type");
            int heightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "height");
            int widthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "width");
            int coverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_url");
            int videoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            int fromUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "from_user_id");
            int fromUserNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "from_user_name");
            int fromUserLogoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "from_user_logo");
            int totalOfCommentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_of_comments");
            int totalOfLocalCommentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_of_local_comments");
            int audioCommentListIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audio_comment_list");
            int videoDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_duration");
            int recoIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reco_id");
            int recoTmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reco_tm");
            int consumedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "consumed");
            int likeCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_count");
            int downloadCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_count");
            int shareCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_count");
            int quickShareCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "quick_share_count");
            int hasLikedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_liked");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int forumIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "forum_id");
            int forumLogoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "forum_logo");
            int forumNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "forum_name");
            int forumDescIndex = CursorUtil.getColumnIndexOrThrow(cursor, "forum_desc");
            int totalOfVideosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_of_videos");
            int totalOfRecentVideosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_of_recent_videos");
            int isJoinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_join");
            // 准备视频列表
            list = new ArrayList<>(cursor.getCount());

            // The inner loop advances through each row and the break follows the last one, so an
            // empty result gives an empty list.
            while(true) {
                while(cursor.moveToNext()) {
                    // 准备视频论坛号数据
                    ForumEntity forumEntity;
                    // 看看视频数据有没有包含论坛号的数据列，如果有的话，就提取这些数据
                    if (!cursor.isNull(forumIdIndex) || !cursor.isNull(forumLogoIndex) || !cursor.isNull(forumNameIndex) || !cursor.isNull(forumDescIndex) || !cursor.isNull(totalOfVideosIndex) || !cursor.isNull(totalOfRecentVideosIndex) || !cursor.isNull(isJoinIndex)) {
                        // A row written with a forum has every forum column bound, while a
                        // forum-less row has all seven NULL, so one non-null column is enough to
                        // rebuild the ForumEntity.
                        long forumId = cursor.getLong(forumIdIndex);
                        String forumLogo = cursor.getString(forumLogoIndex);
                        String forumName = cursor.getString(forumNameIndex);
                        String forumDesc = cursor.getString(forumDescIndex);
                        int totalOfVideos = cursor.getInt(totalOfVideosIndex);
                        int totalOfRecentVideos = cursor.getInt(totalOfRecentVideosIndex);
                        int joinInFlag = cursor.getInt(isJoinIndex);
                        forumEntity = new ForumEntity(forumId, forumLogo, forumName, forumDesc, totalOfVideos, totalOfRecentVideos, joinInFlag);
                    } else {
                        // 没有论坛号数据，就无视
                        forumEntity = null;
                    }
                    // 转换视频数据
                    VideoProduct videoProduct = new VideoProduct();
                    // Scalar columns are read back in the shape bind wrote them: longs for ids and
                    // counts, ints for sizes, durations and totals, strings for text.
                    videoProduct.setItemId(cursor.getLong(itemIdIndex));
                    videoProduct.setItemType(cursor.getInt(itemTypeIndex));
                    videoProduct.setHeight(cursor.getInt(heightIndex));
                    videoProduct.setWidth(cursor.getInt(widthIndex));
                    videoProduct.setCoverUrl(cursor.getString(coverUrlIndex));
                    videoProduct.setVideoUrl(cursor.getString(videoUrlIndex));
                    videoProduct.setFromUserId(cursor.getString(fromUserIdIndex));
                    videoProduct.setFromUserName(cursor.getString(fromUserNameIndex));
                    videoProduct.setFromUserLogo(cursor.getString(fromUserLogoIndex));
                    videoProduct.setTotalOfComments(cursor.getInt(totalOfCommentsIndex));
                    videoProduct.setTotalOfLocalComments(cursor.getInt(totalOfLocalCommentsIndex));
                    String audioCommentJson = cursor.getString(audioCommentListIndex);
                    // The stored JSON text is parsed back into the audio comment list by the same
                    // converter the insertion adapter used to write it.
                    videoProduct.setAudioComment(this.repository.converter.parseAudioCommentList(audioCommentJson));
                    videoProduct.setVideoDuration(cursor.getInt(videoDurationIndex));
                    videoProduct.setRecoId(cursor.getString(recoIdIndex));
                    videoProduct.setRecoTm(cursor.getString(recoTmIndex));
                    // Booleans were stored as 0 or 1, so any nonzero value reads as true;
                    // has_liked below follows the same rule.
                    boolean flag = cursor.getInt(consumedIndex) != 0;
                    videoProduct.setConsumed(flag);
                    videoProduct.setLikeCount(cursor.getLong(likeCountIndex));
                    videoProduct.setDownloadCount(cursor.getLong(downloadCountIndex));
                    videoProduct.setShareCount(cursor.getLong(shareCountIndex));
                    videoProduct.setQuickShareCount(cursor.getLong(quickShareCountIndex));
                    flag = cursor.getInt(hasLikedIndex) != 0;
                    videoProduct.setHasLiked(flag);
                    videoProduct.setTitle(cursor.getString(titleIndex));
                    videoProduct.setForumEntity(forumEntity);
                    // 加进列表
                    list.add(videoProduct);
                }
                break;
            }
        } finally {
            // Closing in finally frees the cursor even when an index lookup or a parse throws; the
            // exception then reaches the caller.
            cursor.close();
        }

        return list;
    }

    /**
     * VideoProductRepository.observeConsumedVideos creates one of these per observed query,
     * passing the query it acquired.
     */
    public VideoProductQueryCallable(VideoProductRepository repository, RoomSQLiteQuery statement) {
        this.repository = repository;
        this.statement = statement;
    }
}
