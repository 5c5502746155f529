/*
 * Event object that holds only whether the battery counts as low.
 */
package app.common.events;

/**
 * Posted on EventBus when the battery percentage changes.
 */
public class BatteryEvent {
    public boolean batteryLow;
}
