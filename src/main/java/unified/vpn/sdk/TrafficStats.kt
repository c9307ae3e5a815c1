/*
 * Immutable pair of transmitted and received byte counts.
 */
package unified.vpn.sdk

class TrafficStats(val bytesTx: Long, val bytesRx: Long)
