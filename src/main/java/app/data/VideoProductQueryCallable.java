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

/**
 * Runs the query and maps each row to a VideoProduct, the inverse of
 * VideoProductInsertionAdapter.bind().
 */
public class VideoProductQueryCallable implements Callable {
    public final VideoProductRepository repository;
    public final RoomSQLiteQuery statement;

    /**
     * The query is rerun on each invalidation, so the statement is released only when this
     * callable is garbage collected.
     */
    @Override
    public void finalize() {
        this.statement.release();
    }

    public List<VideoProduct> call() {
        // The cursor is closed in the finally block even if mapping a row throws.
        Cursor query = DBUtil.query(this.repository.database, statement, false);

        List<VideoProduct> list;
        try {
            // 获取各种数据的索引
            int itemIdIndex = CursorUtil.getColumnIndexOrThrow(query, "item_id");
            int itemTypeIndex = CursorUtil.getColumnIndexOrThrow(query, "item_type");
            int heightIndex = CursorUtil.getColumnIndexOrThrow(query, "height");
            int widthIndex = CursorUtil.getColumnIndexOrThrow(query, "width");
            int coverUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "cover_url");
            int videoUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "video_url");
            int fromUserIdIndex = CursorUtil.getColumnIndexOrThrow(query, "from_user_id");
            int fromUserNameIndex = CursorUtil.getColumnIndexOrThrow(query, "from_user_name");
            int fromUserLogoIndex = CursorUtil.getColumnIndexOrThrow(query, "from_user_logo");
            int totalOfCommentsIndex = CursorUtil.getColumnIndexOrThrow(query, "total_of_comments");
            int totalOfLocalCommentsIndex = CursorUtil.getColumnIndexOrThrow(query, "total_of_local_comments");
            int audioCommentListIndex = CursorUtil.getColumnIndexOrThrow(query, "audio_comment_list");
            int videoDurationIndex = CursorUtil.getColumnIndexOrThrow(query, "video_duration");
            int recoIdIndex = CursorUtil.getColumnIndexOrThrow(query, "reco_id");
            int recoTmIndex = CursorUtil.getColumnIndexOrThrow(query, "reco_tm");
            int consumedIndex = CursorUtil.getColumnIndexOrThrow(query, "consumed");
            int likeCountIndex = CursorUtil.getColumnIndexOrThrow(query, "like_count");
            int downloadCountIndex = CursorUtil.getColumnIndexOrThrow(query, "download_count");
            int shareCountIndex = CursorUtil.getColumnIndexOrThrow(query, "share_count");
            int quickShareCountIndex = CursorUtil.getColumnIndexOrThrow(query, "quick_share_count");
            int hasLikedIndex = CursorUtil.getColumnIndexOrThrow(query, "has_liked");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(query, "title");
            int forumIdIndex = CursorUtil.getColumnIndexOrThrow(query, "forum_id");
            int forumLogoIndex = CursorUtil.getColumnIndexOrThrow(query, "forum_logo");
            int forumNameIndex = CursorUtil.getColumnIndexOrThrow(query, "forum_name");
            int forumDescIndex = CursorUtil.getColumnIndexOrThrow(query, "forum_desc");
            int totalOfVideosIndex = CursorUtil.getColumnIndexOrThrow(query, "total_of_videos");
            int totalOfRecentVideosIndex = CursorUtil.getColumnIndexOrThrow(query, "total_of_recent_videos");
            int isJoinIndex = CursorUtil.getColumnIndexOrThrow(query, "is_join");
            // 准备视频列表
            list = new ArrayList<>(query.getCount());

            // The inner loop reads rows until the cursor is exhausted, and the outer loop then
            // exits once. An empty result gives an empty list.
            while(true) {
                while(query.moveToNext()) {
                    // 准备视频论坛号数据
                    ForumEntity forumEntity;
                    // 看看视频数据有没有包含论坛号的数据列，如果有的话，就提取这些数据
                    if (!query.isNull(forumIdIndex) || !query.isNull(forumLogoIndex) || !query.isNull(forumNameIndex) || !query.isNull(forumDescIndex) || !query.isNull(totalOfVideosIndex) || !query.isNull(totalOfRecentVideosIndex) || !query.isNull(isJoinIndex)) {
                        // Reached when at least one forum column is non-NULL. Only a row where all
                        // seven are NULL gets no forum, which matches how bind() writes a missing
                        // forum.
                        long forumId = query.getLong(forumIdIndex);
                        String forumLogo = query.getString(forumLogoIndex);
                        String forumName = query.getString(forumNameIndex);
                        String forumDesc = query.getString(forumDescIndex);
                        int totalOfVideos = query.getInt(totalOfVideosIndex);
                        int totalOfRecentVideos = query.getInt(totalOfRecentVideosIndex);
                        int joinInFlag = query.getInt(isJoinIndex);
                        forumEntity = new ForumEntity(forumId, forumLogo, forumName, forumDesc, totalOfVideos, totalOfRecentVideos, joinInFlag);
                    } else {
                        // 没有论坛号数据，就无视
                        forumEntity = null;
                    }
                    // 转换视频数据
                    VideoProduct videoProduct = new VideoProduct();
                    videoProduct.setItemId(query.getLong(itemIdIndex));
                    videoProduct.setItemType(query.getInt(itemTypeIndex));
                    videoProduct.setHeight(query.getInt(heightIndex));
                    videoProduct.setWidth(query.getInt(widthIndex));
                    videoProduct.setCoverUrl(query.getString(coverUrlIndex));
                    videoProduct.setVideoUrl(query.getString(videoUrlIndex));
                    videoProduct.setFromUserId(query.getString(fromUserIdIndex));
                    videoProduct.setFromUserName(query.getString(fromUserNameIndex));
                    videoProduct.setFromUserLogo(query.getString(fromUserLogoIndex));
                    videoProduct.setTotalOfComments(query.getInt(totalOfCommentsIndex));
                    videoProduct.setTotalOfLocalComments(query.getInt(totalOfLocalCommentsIndex));
                    // The JSON text is turned back into the list by the same converter that wrote
                    // it.
                    String audioCommentJson = query.getString(audioCommentListIndex);
                    videoProduct.setAudioComment(VideoProductRepository.getConverter(this.repository).parseAudioCommentList(audioCommentJson));
                    videoProduct.setVideoDuration(query.getInt(videoDurationIndex));
                    videoProduct.setRecoId(query.getString(recoIdIndex));
                    videoProduct.setRecoTm(query.getString(recoTmIndex));
                    // Any nonzero value reads as true, not just 1.
                    boolean flag = query.getInt(consumedIndex) != 0;
                    videoProduct.setConsumed(flag);
                    videoProduct.setLikeCount(query.getLong(likeCountIndex));
                    videoProduct.setDownloadCount(query.getLong(downloadCountIndex));
                    videoProduct.setShareCount(query.getLong(shareCountIndex));
                    videoProduct.setQuickShareCount(query.getLong(quickShareCountIndex));
                    flag = query.getInt(hasLikedIndex) != 0;
                    videoProduct.setHasLiked(flag);
                    videoProduct.setTitle(query.getString(titleIndex));
                    videoProduct.setForumEntity(forumEntity);
                    // 加进列表
                    list.add(videoProduct);
                }
                break;
            }
        } finally {
            query.close();
        }

        return list;
    }

    public VideoProductQueryCallable(VideoProductRepository repository, RoomSQLiteQuery roomSQLiteQuery) {
        this.repository = repository;
        this.statement = roomSQLiteQuery;
    }
}
