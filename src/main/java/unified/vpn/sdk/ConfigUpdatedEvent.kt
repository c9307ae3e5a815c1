/*
 * Empty marker event that RemoteConfigLoader posts on the EventBus after storing a freshly loaded
 * remote config.
 */
package unified.vpn.sdk

class ConfigUpdatedEvent
