/*
 * Compares push messages using scores read through PushShowController.readScore, and compares
 * mRecvTime only when scores tie. Because a negative result puts the left message first, an
 * ascending sort with this comparator puts the highest score first.
 */
package app.push.notification.queue;

import push.message.PushMessage;

import java.util.Comparator;

/** Orders messages by descending score, then by most recent receive time. */
public class NotificationComparator implements Comparator<PushMessage> {
    public final PushShowController pushShowController;

    public NotificationComparator (PushShowController pushShowController) {
        this.pushShowController = pushShowController;
    }

    @Override 
    public int compare(PushMessage left, PushMessage right) {
        // readScore is called for both sides on every comparison, so a sort may read the same
        // message's score many times.
        int leftScore = this.pushShowController.readScore(left);
        int rightScore = this.pushShowController.readScore(right);
        if (leftScore == rightScore) {
            // For example, with equal scores and receive times 100 versus 200, this returns 1,
            // which places the newer right message first.
            if (left.mRecvTime < right.mRecvTime) {
                return 1;
            }
            if (left.mRecvTime == right.mRecvTime) {
                return 0;
            }
            return -1;
        } else if (leftScore < rightScore) {
            return 1;
        } else {
            return -1;
        }
    }
}
