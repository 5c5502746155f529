/*
 * Event object carrying the Wi-Fi supplicant state and the raw RSSI value of one change.
 */
package app.common.events;

import android.net.wifi.SupplicantState;

/**
 * Posted on EventBus when the Wi-Fi signal level or supplicant state changes.
 */
public class WifiStateEvent {
    public SupplicantState supplicantState;
    public int rssi;
}
