/*
 * Lists the two connection kinds, HYDRA_TCP and OPENVPN_TCP, as enum constants.
 */
package unified.vpn.sdk

enum class ConnectionType { HYDRA_TCP, OPENVPN_TCP }
