package unified.vpn.sdk

/** What a VPN start asks for: why, where, through which transport, and extra values. */
class SessionConfig(
    reason: String,
    val location: String,
    val transport: String,
    val extras: Map<String, String>
) {
    /**
     * Only updateReason changes it. Location, transport and extras stay fixed.
     */
    var reason: String = reason
        private set

    fun updateReason(reason: String) {
        this.reason = reason
    }

    companion object {
        @JvmStatic
        fun empty(): SessionConfig = SessionConfig("", "", "", emptyMap())
    }
}
