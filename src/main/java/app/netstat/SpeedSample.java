/*
 * Per-listener sampling state: a connection flag, an enabled flag and a start time.
 */
package app.netstat;

public class SpeedSample {
    public boolean connected = false;
    public boolean enabled = true;
    public long startTime;
}
