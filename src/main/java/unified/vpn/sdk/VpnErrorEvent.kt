/*
 * Event object that carries a single VpnException.
 */
package unified.vpn.sdk

class VpnErrorEvent(val error: VpnException)
