/*
 * Mutable state carried between recommendation feed requests, read and advanced by
 * ForumViewModel.fetchRecommendFeed. It has value-style toString, equals and hashCode over all
 * four fields.
 */
package app.forum.feed2;

import kotlin.jvm.internal.Intrinsics;

public final class IFlowRequestRecord {
    public String recoId;
    public int recoTimes;
    public long preReqTimeStamp;
    public long preTimeStamp;

    public IFlowRequestRecord() {
        // Mask 15 is 1 | 2 | 4 | 8, so every field takes its default: recoTimes 1, both timestamps
        // -1 and recoId null.
        this(0, 0L, 0L, null, 15);
    }

    // each set bit of defaultsMask replaces the matching argument with its default value
    public IFlowRequestRecord(int recoTimes, long preReqTimeStamp, long preTimeStamp, String recoId, int defaultsMask) {
        // For example, mask 6 keeps the given recoTimes and recoId and replaces only the two
        // timestamps with -1.
        if ((defaultsMask & 1) != 0) {
            recoTimes = 1;
        }

        if ((defaultsMask & 2) != 0) {
            preReqTimeStamp = (long) -1;
        }

        if ((defaultsMask & 4) != 0) {
            preTimeStamp = (long) -1;
        }

        if ((defaultsMask & 8) != 0) {
            recoId = (String) null;
        }

        this.recoTimes = recoTimes;
        this.preReqTimeStamp = preReqTimeStamp;
        this.preTimeStamp = preTimeStamp;
        this.recoId = recoId;
    }

    public final void setRecoId(String recoId) {
        this.recoId = recoId;
    }

    @Override
    public String toString() {
        return "IFlowRequestRecord(recoTimes=" + this.recoTimes + ", preReqTimeStamp=" + this.preReqTimeStamp + ", preTimeStamp=" + this.preTimeStamp + ", recoId=" + this.recoId + ")";
    }

    /**
     * All the fields are mutable and all feed the hash, so changing a record after storing it in a
     * hash-based collection leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        int times = this.recoTimes;
        long stamp = this.preReqTimeStamp;
        // Each long is folded to an int by xoring its high and low halves, and the fields are
        // combined with the multiplier 31. A null recoId adds 0.
        int partial = (times * 31 + (int) (stamp ^ stamp >>> 32)) * 31;
        stamp = this.preTimeStamp;
        int result = (partial + (int) (stamp ^ stamp >>> 32)) * 31;
        String id = this.recoId;
        return result + (id != null ? id.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof IFlowRequestRecord) {
                IFlowRequestRecord record = (IFlowRequestRecord) other;
                // recoId is compared null-safely, so two records with null ids are equal when
                // their numeric fields match.
                if (this.recoTimes == record.recoTimes && this.preReqTimeStamp == record.preReqTimeStamp && this.preTimeStamp == record.preTimeStamp && Intrinsics.areEqual(this.recoId, record.recoId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
