/*
 * Declares no members; NetworkTypeSourceFactory.create returns new instances of it.
 */
package unified.vpn.sdk;

class NetworkTypeSource {
}
