package app.battery;

/**
 * A custom event record, as passed to BatteryListener.onCustomEvent.
 */
public class CustomRecord {
}
