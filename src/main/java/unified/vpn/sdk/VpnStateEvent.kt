/*
 * Event carrying a new VpnState; the notification service records it.
 */
package unified.vpn.sdk

class VpnStateEvent(val state: VpnState)
