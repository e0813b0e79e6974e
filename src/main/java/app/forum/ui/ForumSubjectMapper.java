/*
 * Turns a forum video feed response into a ForumSubject inside the Rx chain built by
 * ForumFeedRepository.loadFeed. It first stores the response's reco id into the shared request
 * record, then joins each video item with its author, its forum and its commenters by looking them
 * up in the response's user and forum lists. Missing or empty lists raise an
 * IllegalStateException, which the Rx map operator passes on to ForumFeedObserver.onError.
 */
package app.forum.ui;

import app.forum.subject.ForumSubject;
import com.uc.vidchat.model.api.protocol.Comment;
import com.uc.vidchat.model.api.protocol.CommentaryList;
import com.uc.vidchat.model.api.protocol.Forum;
import com.uc.vidchat.model.api.protocol.ForumVideoFeedData;
import com.uc.vidchat.model.api.protocol.ForumVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.UserInfo;
import com.uc.vidchat.model.api.protocol.VideoItem;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.AudioCommentList;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ForumSubjectMapper implements Function<ForumVideoFeedResponse, ForumSubject> {
    public final ForumFeedRepository repository;
    public final long forumId;

    @Override
    public ForumSubject apply(ForumVideoFeedResponse response) {
        ForumSubject forumSubject;
        Intrinsics.checkParameterIsNotNull(response, "t");
        // A null data or a null or empty item list skips everything below and throws "Invalid
        // response in Detail"; the reco id is then left unchanged.
        if (response.getData() != null) {
            List<VideoItem> items = ((ForumVideoFeedData) response.getData()).getItemList();
            if (!(items == null || items.isEmpty())) {
                // The reco id is saved before the forum and user lists are checked, so a response
                // that later fails still changes the id sent on the next load.
                repository.feedState.setRecoId(((ForumVideoFeedData) response.getData()).getRecoId());
                long subjectForumId = this.forumId;
                ForumVideoFeedData data = (ForumVideoFeedData) response.getData();
                if (data == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                List<VideoItem> itemList = data.getItemList();
                List<Forum> forumInfoList = data.getForumInfoList();
                List<UserInfo> userInfoList = data.getUserInfoList();
                // All three lists must be non-empty, otherwise forumSubject stays null and "Null
                // ForumSubject" is thrown; an empty products list can still result if no item
                // finds its author.
                if (!(itemList == null || itemList.isEmpty() || forumInfoList == null || forumInfoList.isEmpty()
                        || userInfoList == null || userInfoList.isEmpty())) {
                    ArrayList<VideoProduct> products = new ArrayList<>();
                    for (VideoItem videoItem : itemList) {
                        // Videos whose author is not in the user list are skipped
                        UserInfo author = null;
                        // Linear scan where the first user with an equal id wins; cost grows with
                        // items times users.
                        Iterator<UserInfo> userIterator = userInfoList.iterator();
                        while (userIterator.hasNext()) {
                            UserInfo userInfo = userIterator.next();
                            if (Intrinsics.areEqual(userInfo.getUserId(), videoItem.getUserId())) {
                                author = userInfo;
                                break;
                            }
                        }
                        if (author != null) {
                            ForumEntity forumEntity = null;
                            Iterator<Forum> forumIterator = forumInfoList.iterator();
                            while (forumIterator.hasNext()) {
                                Forum forum = forumIterator.next();
                                // If no forum in the list has the item's forum id, forumEntity
                                // stays null and the product is built without a forum.
                                if (forum.getForumId() == videoItem.getForumId()) {
                                    // isJoin becomes the int join flag, 1 for joined and 0
                                    // otherwise, the value toggleForumJoin later reads.
                                    forumEntity = new ForumEntity(forum.getForumId(), forum.getLogoPath(), forum.getForumName(), forum.getDescription(), forum.getVideoCount(), forum.getRecentCount(), forum.isJoin() ? 1 : 0);
                                    break;
                                }
                            }
                            AudioCommentList commentList = null;
                            CommentaryList commentaryList = videoItem.getCommentaryList();
                            // With no commentary list the product gets a null comment list and a
                            // comment total of 0; with one, the list starts empty and carries the
                            // server's last index.
                            if (commentaryList != null) {
                                commentList = new AudioCommentList(commentaryList.getLastIndex(), new java.util.ArrayList<>());
                                List<Comment> comments = commentaryList.getComments();
                                if (comments != null) {
                                    for (Comment comment : comments) {
                                        UserInfo commenter = null;
                                        Iterator<UserInfo> commenterIterator = userInfoList.iterator();
                                        while (commenterIterator.hasNext()) {
                                            UserInfo userInfo = commenterIterator.next();
                                            if (Intrinsics.areEqual(userInfo.getUserId(), comment.getFromUser())) {
                                                commenter = userInfo;
                                                break;
                                            }
                                        }
                                        // Comments whose sender is missing from the user list are
                                        // dropped, so the built list can be shorter than the
                                        // server's, while the total taken from the commentary list
                                        // is kept as is.
                                        if (commenter != null) {
                                            // Each kept comment needs its extra info present,
                                            // since voice time, voice path and province are read
                                            // from it; the like value comes from the comment
                                            // itself.
                                            AudioComment audioComment = new AudioComment(comment.getCommentId(), comment.getFromUser(), commenter.getUserLogo(), commenter.getUserName(), false, null, null, null, comment.getExtraInfo().getVoiceTime(), comment.getExtraInfo().getVoicePath(), comment.getExtraInfo().getProvince(), false, false, comment.getLike(), false);
                                            commentList.getCommentList().add(audioComment);
                                        }
                                    }
                                }
                            }
                            // Reco id and reco time from the response data are stamped on every
                            // product; author name and logo come from the matched user.
                            VideoProduct videoProduct = new VideoProduct(videoItem.getItemId(), videoItem.getItemType(), videoItem.getHeight(), videoItem.getWidth(), videoItem.getPicturePath(), videoItem.getVideoPath(), videoItem.getUserId(), author.getUserName(), author.getUserLogo(), videoItem.getCommentaryList() != null ? videoItem.getCommentaryList().getTotal() : 0, 0, commentList, videoItem.getVideoDuration(), data.getRecoId(), data.getRecoTm(), false, videoItem.getLikeCount(), videoItem.getDownloadCount(), videoItem.getShareCount(), videoItem.getQuickShareCount(), videoItem.getHasLiked(), videoItem.getTitle(), forumEntity, false);
                            products.add(videoProduct);
                        }
                    }
                    // Products keep the item list's order minus skipped items; the forum id is the
                    // one the mapper was built with, not one read from the response.
                    forumSubject = new ForumSubject(subjectForumId, products);
                } else {
                    forumSubject = null;
                }
                if (forumSubject != null) {
                    return forumSubject;
                }
                throw new IllegalStateException("Null ForumSubject");
            }
        }
        throw new IllegalStateException("Invalid response in Detail");
    }

    public ForumSubjectMapper(ForumFeedRepository forumFeedRepository, long forumId) {
        this.repository = forumFeedRepository;
        this.forumId = forumId;
    }
}
