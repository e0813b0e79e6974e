package app.battery;

/**
 * Has no members, so implementing it imposes no obligations.
 */
public interface BatteryListener {

}
