package unified.vpn.sdk

/** Traffic in bytes as the backend computed it; limit and remaining are 0 when unlimited. */
class RemainingTraffic(
    val isUnlimited: Boolean,
    val trafficLimit: Long,
    val trafficUsed: Long,
    val trafficRemaining: Long,
)
