package unified.vpn.sdk

/**
 * What a VPN start was asked for: the session and the client it runs for.
 */
class SwitcherStartConfig(val sessionConfig: SessionConfig, val clientInfo: ClientInfo)
