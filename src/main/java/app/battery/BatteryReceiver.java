/*
 * Copies each battery-changed broadcast into a shared BatteryMonitor. It raises one-off reports
 * for low charge, a change in charging state and newly reported overheating. It then stores the
 * readings in the holder's BatteryInfo, so the next broadcast is compared against them.
 */
package app.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver{
    public final BatteryMonitor mon;

    public BatteryReceiver(BatteryMonitor mon){
        this.mon = mon;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The timestamp is taken before the action check, so every intent delivered here updates
        // lastEventMillis. nanoTime is monotonic and is divided down to milliseconds.
        mon.lastEventMillis = System.nanoTime() / 1000000L;
        if (!Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            return;
        }

        mon.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        mon.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        mon.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        mon.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        mon.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

        // A negative initialLevel means no reading yet, so the first broadcast fixes the starting
        // level.
        if (mon.initialLevel < 0){
            mon.initialLevel = mon.level;
        }

        // LOW WARN -- only if battery is not charging atm
        if (mon.status != BatteryManager.BATTERY_STATUS_CHARGING
                && mon.level <= 15) {
            // The latch makes report and emit(40) fire once per low spell. For example, levels 15
            // then 14 warn once, and charging or a level above 15 re-arms it.
            if (!mon.lowBatteryWarned) {
                mon.lowBatteryWarned = true;
                mon.report("电池电量低!");
                mon.emit(40);
            }
        } else {
            mon.lowBatteryWarned = false;
        }

        // Charging changed (a full battery is not reported)
        if (mon.holder.batteryInfo.batteryStatus != mon.status
                && mon.status != BatteryManager.BATTERY_STATUS_FULL) {
            mon.report(mon.status == BatteryManager.BATTERY_STATUS_CHARGING ? "电池充电中!" : "电池未充电!");
            mon.emit(41);
        }

        // Overheat newly reported
        if (mon.holder.batteryInfo.batteryHealth != mon.health
                && mon.health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            mon.report("电池过热!");
            mon.emit(42);
        }

        // These writes must come after the checks above, which compare the new status and health
        // against the previous broadcast's values held here.
        final BatteryMonitor.BatteryInfo bi = mon.holder.batteryInfo;
        bi.batteryPercent = mon.level;
        bi.batteryStatus = mon.status;
        bi.batteryV = mon.voltage;
        bi.batteryHealth = mon.health;
        bi.batteryTemp = mon.temperature;
    }
}
