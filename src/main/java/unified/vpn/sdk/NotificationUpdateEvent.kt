/*
 * Event type without state; its meaning is carried by its class alone.
 */
package unified.vpn.sdk

class NotificationUpdateEvent
