/*
 * Posted on the event bus after each successful carrier login, carrying the carrier id.
 */
package unified.vpn.sdk

class CarrierLoginEvent(val carrier: String)
