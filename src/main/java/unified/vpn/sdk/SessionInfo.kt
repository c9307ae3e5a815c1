/*
 * An immutable value built only through its nested Builder, since the constructor is private. Each
 * with call sets one field and returns the same builder via apply, so calls chain. build copies
 * the current values into a new SessionInfo and can be called again for another copy.
 */
package unified.vpn.sdk

/**
 * Snapshot of the VPN session, as [UnifiedSdk.getStatus] reports it.
 */
class SessionInfo private constructor(
    val state: VpnState,
    val sessionConfig: SessionConfig,
    val config: String,
    val clientInfo: ClientInfo?,
    val carrier: String,
    val transport: String,
    val credentials: PartnerApiCredentials?,
    val transportConfig: String,
    val connectionStatus: ConnectionStatus?,
    val connectedServerInfo: ConnectedServerInfo
) {
    class Builder {
        /**
         * Unset fields keep these defaults: IDLE, an empty SessionConfig, empty strings, null for
         * the three optional values, and a ConnectedServerInfo of two empty strings.
         */
        private var state = VpnState.IDLE
        private var sessionConfig = SessionConfig.empty()
        private var config = ""
        private var clientInfo: ClientInfo? = null
        private var carrier = ""
        private var transport = ""
        private var credentials: PartnerApiCredentials? = null
        private var transportConfig = ""
        private var connectionStatus: ConnectionStatus? = null
        private var connectedServerInfo = ConnectedServerInfo("", "")

        fun withState(value: VpnState) = apply { state = value }
        fun withSessionConfig(value: SessionConfig) = apply { sessionConfig = value }
        fun withConfig(value: String) = apply { config = value }
        /**
         * withClientInfo and withStatus take non-null values, so once set those fields cannot go
         * back to null; only withCredentials accepts null.
         */
        fun withClientInfo(value: ClientInfo) = apply { clientInfo = value }
        fun withCarrier(value: String) = apply { carrier = value }
        fun withTransport(value: String) = apply { transport = value }
        fun withCredentials(value: PartnerApiCredentials?) = apply { credentials = value }
        fun withTransportConfig(value: String) = apply { transportConfig = value }
        fun withStatus(value: ConnectionStatus) = apply { connectionStatus = value }
        fun withConnectedServerInfo(value: ConnectedServerInfo) = apply { connectedServerInfo = value }

        fun build() = SessionInfo(
            state, sessionConfig, config, clientInfo, carrier, transport, credentials,
            transportConfig, connectionStatus, connectedServerInfo
        )
    }
}
