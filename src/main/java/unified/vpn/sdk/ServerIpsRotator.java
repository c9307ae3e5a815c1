/*
 * Declares no methods; RoundRobinIpsRotator implements it.
 */
package unified.vpn.sdk;

interface ServerIpsRotator {
}
