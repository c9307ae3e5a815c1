/*
 * Built from a maximum probe count and an interval in seconds.
 */
package unified.vpn.sdk;

class ProbeConfig {
    ProbeConfig(int maxProbes, long intervalSeconds) {
    }
}
