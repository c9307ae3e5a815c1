/*
 * Holds a server's IP address and country as two read-only strings.
 */
package unified.vpn.sdk

class ConnectedServerInfo(val ip: String, val country: String)
