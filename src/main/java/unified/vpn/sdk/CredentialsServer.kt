/*
 * A server's IP, domain and nullable country; PartnerApiCredentials matches entries by IP and
 * domain.
 */
package unified.vpn.sdk

class CredentialsServer(val ip: String, val domain: String, val country: String?)
