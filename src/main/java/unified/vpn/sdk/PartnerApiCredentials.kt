package unified.vpn.sdk

/** VPN credentials as the backend issues them; times in epoch millis, [config] is the connect URL. */
class PartnerApiCredentials(
    val protocol: String,
    val username: String,
    val password: String,
    val cert: String,
    val ipaddr: String,
    val openVpnCert: String,
    val clientIp: String,
    val createTime: Long,
    val expireTime: Long,
    val hydraCert: String,
    val userCountry: String,
    val userCountryRegion: String,
    val servers: List<CredentialsServer>,
    val proxy: String,
    val config: String,
    val hydraRoutes: String,
) {
    /**
     * Both ip and domain must match; returns the first such server, or null when none does.
     */
    fun findServerForIpName(ip: String, domain: String): CredentialsServer? =
        servers.firstOrNull { it.ip == ip && it.domain == domain }
}
