package net.valsarex.statistics;

/**
 * One alarm: its module and monitor point, an argument, and whether it reports a success.
 */
public class AlarmRecord {
    public String module;
    public String monitorPoint;
    public String arg;
    public boolean isSuccess;
}
