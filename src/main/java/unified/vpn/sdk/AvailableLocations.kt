package unified.vpn.sdk

/** Country codes of the servers that serve the requested connection type. */
class AvailableLocations(val locations: List<String>)
