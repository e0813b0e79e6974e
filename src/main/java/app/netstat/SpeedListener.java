/*
 * Notified with the new line-speed level when the measured speed changes.
 */
package app.netstat;

public interface SpeedListener {
    void onSpeedChanged(ShareStats lineSpeed);
}
