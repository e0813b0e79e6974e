/*
 * Value holder pairing a forum ID with its video list. equals and hashCode both use the ID and the
 * list, so instances with the same ID and equal lists compare equal and hash alike.
 */
package app.forum.subject;

import com.uc.vidchat.model.entity.VideoProduct;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ForumSubject {

    public final long forumId;

    public final List<VideoProduct> listData;

    public ForumSubject(long forumId, List<VideoProduct> listData) {
        this.forumId = forumId;
        this.listData = listData;
    }

    public List<VideoProduct> getListData() {
        return listData;
    }

    public long getForumId() {
        return forumId;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ForumSubject)) return false;
        ForumSubject that = (ForumSubject) other;

        // Intrinsics.areEqual accepts null lists and treats two nulls as equal.
        return forumId == that.forumId &&
                Intrinsics.areEqual(listData, that.listData);
    }

    @Override
    public int hashCode() {
        long x = forumId;
        // The long ID is folded to an int by XOR of its high and low halves, multiplied by 31 and
        // added to the list hash, or 0 for a null list; forumId 1 with a null list gives 1 * 31 +
        // 0 = 31.
        return (int) (x ^ (x >>> 32)) * 31 + (listData != null ? listData.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ForumSubject(forumId=" + forumId + ", listData=" + listData + ")";
    }
}
