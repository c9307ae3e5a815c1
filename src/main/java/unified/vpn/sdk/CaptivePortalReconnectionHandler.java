/*
 * Takes a maximum reconnection attempt count at construction.
 */
package unified.vpn.sdk;

class CaptivePortalReconnectionHandler {
    CaptivePortalReconnectionHandler(int maxAttempts) {
    }
}
