package net.valsarex.monitor;

import net.valsarex.statistics.AlarmRecord;
import net.valsarex.statistics.SessionStatistic;

/**
 * The monitor the network layer reports to: a proxy that hands each record to its delegate, and
 * drops it while none is set.
 */
public class Monitor {
    public static volatile IMonitor instance = new Proxy(null);

    public static class Proxy implements IMonitor {
        public volatile IMonitor delegate;

        public Proxy(IMonitor delegate) {
            this.delegate = delegate;
        }

        @Override
        public void commitAlarm(AlarmRecord alarm) {
            IMonitor next = delegate;
            if (next != null) next.commitAlarm(alarm);
        }

        @Override
        public void commitStat(SessionStatistic stat) {
            IMonitor next = delegate;
            if (next != null) next.commitStat(stat);
        }
    }
}
