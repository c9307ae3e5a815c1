package unified.vpn.sdk

/** The carrier an SDK instance works for and the backend URLs it uses. */
class ClientInfo(val carrierId: String, val urls: List<String>, val isClearDeviceId: Boolean)
