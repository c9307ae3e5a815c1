/*
 * Backend user, identified only by its id string.
 */
package unified.vpn.sdk

class User(val id: String)
