/*
 * Converts one main video feed response into the list of VideoProduct entities the feed shows. It
 * records the page's reco id in the repository's feed state. For each video item it looks up the
 * author in the page's user list, attaches the matching forum if there is one, and rebuilds the
 * comment list with each commenter's name and logo. A response without data or items throws an
 * exception, and so does a page whose user list is missing or empty, so a subscriber receives
 * these as errors.
 */
package app.feed.recommend;

import com.uc.vidchat.model.api.protocol.Comment;
import com.uc.vidchat.model.api.protocol.CommentaryList;
import com.uc.vidchat.model.api.protocol.Forum;
import com.uc.vidchat.model.api.protocol.MainVideoFeedData;
import com.uc.vidchat.model.api.protocol.MainVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.UserInfo;
import com.uc.vidchat.model.api.protocol.VideoItem;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.AudioCommentList;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class VideoProductMapper<T, R> implements Function {
    @Override
    public Object apply(Object o) {
        MainVideoFeedResponse response = (MainVideoFeedResponse) o;
        // The list stays null unless the user list is usable, which lets the check below tell a
        // rejected page from one whose items were all skipped.
        ArrayList<VideoProduct> list = null;
        if (response.getData() != null) {
            MainVideoFeedData data = (MainVideoFeedData) response.getData();
            List<VideoItem> itemList = data.getItemList();
            if (itemList != null && !itemList.isEmpty()) {
                // The reco id is stored before the user list is checked, so a page that is
                // rejected later still updates the feed state.
                this.repository.feedState.setRecoId(data.getRecoId());
                List<Forum> forumInfoList = data.getForumInfoList();
                List<UserInfo> userInfoList = data.getUserInfoList();
                // An empty or missing user list rejects the whole page; a forum match is
                // optional.
                if (userInfoList != null && !userInfoList.isEmpty()) {
                    list = new ArrayList<>();
                    for (VideoItem item : itemList) {
                        // Items whose author is missing from the user list are skipped
                        UserInfo author = null;
                        // Each item runs its own linear search, so n items and m users cost up to
                        // n times m comparisons.
                        for (UserInfo info : userInfoList) {
                            // Objects.equals compares the ids safely when either is null, and two
                            // null ids count as a match.
                            if (Objects.equals(info.getUserId(), item.getUserId())) {
                                author = info;
                                break;
                            }
                        }
                        // Example: three items whose authors are users A and B and a user C
                        // missing from the list give a list of two products.
                        if (author != null) {
                            ForumEntity forumEntity = null;
                            // A missing forum list is treated as empty, which leaves the product
                            // without a forum.
                            for (Forum forum : forumInfoList != null ? forumInfoList : new ArrayList<Forum>()) {
                                if (forum.getForumId() == item.getForumId()) {
                                    // The join flag is stored as 1 for a joined forum and 0
                                    // otherwise.
                                    forumEntity = new ForumEntity(forum.getForumId(), forum.getLogoPath(),
                                            forum.getForumName(), forum.getDescription(), forum.getVideoCount(),
                                            forum.getRecentCount(), forum.isJoin() ? 1 : 0);
                                    break;
                                }
                            }
                            CommentaryList commentaryList = item.getCommentaryList();
                            AudioCommentList audioComments;
                            if (commentaryList != null) {
                                // The last index is kept even when the comments are null, which
                                // gives an empty comment list rather than a null one.
                                audioComments = new AudioCommentList(commentaryList.getLastIndex(), new java.util.ArrayList<>());
                                List<Comment> comments = commentaryList.getComments();
                                if (comments != null) {
                                    for (Comment comment : comments) {
                                        // Comments whose sender is missing from the user list are skipped
                                        UserInfo commenter = null;
                                        for (UserInfo info : userInfoList) {
                                            if (Objects.equals(info.getUserId(), comment.getFromUser())) {
                                                commenter = info;
                                                break;
                                            }
                                        }
                                        if (commenter != null) {
                                            // Every kept comment needs its extra info, which
                                            // supplies the voice time, path and province; the like
                                            // count comes from the comment itself.
                                            AudioComment audioComment = new AudioComment(comment.getCommentId(),
                                                    comment.getFromUser(), commenter.getUserLogo(),
                                                    commenter.getUserName(), false, null, null, null,
                                                    comment.getExtraInfo().getVoiceTime(),
                                                    comment.getExtraInfo().getVoicePath(),
                                                    comment.getExtraInfo().getProvince(), false, false,
                                                    comment.getLike(), false);
                                            audioComments.getCommentList().add(audioComment);
                                        }
                                    }
                                }
                            } else {
                                // Without a commentary list, the product has no comment list at
                                // all and its comment total is zero.
                                audioComments = null;
                            }
                            // The author name and logo come from the matched user, the reco id and
                            // time from the page, and the counts and forum from the item; the
                            // remaining flags start false and one count starts at zero.
                            VideoProduct product = new VideoProduct(item.getItemId(), item.getItemType(),
                                    item.getHeight(), item.getWidth(), item.getPicturePath(), item.getVideoPath(),
                                    item.getUserId(), author.getUserName(), author.getUserLogo(),
                                    commentaryList != null ? commentaryList.getTotal() : 0, 0, audioComments,
                                    item.getVideoDuration(), data.getRecoId(), data.getRecoTm(), false,
                                    item.getLikeCount(), item.getDownloadCount(), item.getShareCount(),
                                    item.getQuickShareCount(), item.getHasLiked(), item.getTitle(), forumEntity,
                                    false);
                            list.add(product);
                        }
                    }
                }
                // This throws only when the user list was missing; if every item is
                // skipped, an empty list is returned.
                if (list == null) {
                    throw new IllegalStateException("Empty list of VideoProduct");
                }
                return list;
            }
        }
        // Reached when the data is null or the item list is null or empty.
        throw new IllegalStateException("Invalid response in Detail");
    }

    public VideoProductMapper(RecommendFeedRepository repository) {
        this.repository = repository;
    }

    public final RecommendFeedRepository repository;
}
