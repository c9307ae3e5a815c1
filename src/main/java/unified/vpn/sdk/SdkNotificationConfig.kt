package unified.vpn.sdk

/** Title and message of the notification shown while the VPN runs. */
class SdkNotificationConfig(val title: String, val message: String)
