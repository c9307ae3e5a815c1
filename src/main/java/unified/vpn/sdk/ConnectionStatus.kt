package unified.vpn.sdk

/**
 * Outcome of a transport start: the server the tunnel reached.
 */
class ConnectionStatus(val successIpName: CredentialsServer?)
