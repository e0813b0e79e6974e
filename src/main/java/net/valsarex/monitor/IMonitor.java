package net.valsarex.monitor;

import net.valsarex.statistics.AlarmRecord;
import net.valsarex.statistics.SessionStatistic;

/**
 * Takes the network layer's alarms and session statistics.
 */
public interface IMonitor {
    void commitAlarm(AlarmRecord alarm);

    void commitStat(SessionStatistic stat);
}
