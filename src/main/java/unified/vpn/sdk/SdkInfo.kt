/*
 * Holds three read-only strings: device id, carrier id and access token.
 */
package unified.vpn.sdk

class SdkInfo(val deviceId: String, val carrierId: String, val accessToken: String)
