package unified.vpn.sdk

/** A CNL rule: the [action] to take on the network named [ssid]. */
class CnlConfig(val ssid: String, val action: String)
