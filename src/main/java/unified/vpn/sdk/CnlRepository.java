/*
 * Common type that the local, remote and combined CNL repositories implement.
 */
package unified.vpn.sdk;

interface CnlRepository {
}
