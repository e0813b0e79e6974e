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
    public int compare(PushMessage pushMessage, PushMessage pushMessage2) {
        int score1 = PushShowController.scoreOf(this.pushShowController, pushMessage);
        int score2 = PushShowController.scoreOf(this.pushShowController, pushMessage2);
        if (score1 == score2) {
            // E.g. equal scores with recvTimes 100 and 200 return 1, so the 200 message sorts
            // first.
            if (pushMessage.mRecvTime < pushMessage2.mRecvTime) {
                return 1;
            }
            if (pushMessage.mRecvTime == pushMessage2.mRecvTime) {
                return 0;
            }
            return -1;
        } else if (score1 < score2) {
            return 1;
        } else {
            return -1;
        }
    }
}
