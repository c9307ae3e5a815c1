/*
 * Declares no members; DefaultNetworkProbeFactory returns new instances of it.
 */
package unified.vpn.sdk;

class NetworkFullProbe {
}
