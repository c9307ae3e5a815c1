/*
 * Declares no members; InternalReporting takes an instance at construction.
 */
package unified.vpn.sdk;

class LatencyCalculator {
}
