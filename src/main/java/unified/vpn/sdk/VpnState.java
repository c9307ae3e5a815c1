/*
 * Five connection states; the notification service starts from IDLE.
 */
package unified.vpn.sdk;

public enum VpnState {
    IDLE, CONNECTING_CREDENTIALS, CONNECTING_VPN, CONNECTED, DISCONNECTING
}
