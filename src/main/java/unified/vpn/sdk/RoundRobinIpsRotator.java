/*
 * Implements ServerIpsRotator, which declares no methods; the class body is empty.
 */
package unified.vpn.sdk;

class RoundRobinIpsRotator implements ServerIpsRotator {
}
