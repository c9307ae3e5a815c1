package unified.vpn.sdk

/** How a user logs in: anonymously (one user per device) or with the app's own token. */
class AuthMethod private constructor(val type: String, val token: String) {
    companion object {
        /**
         * Anonymous logins send an empty token.
         */
        @JvmStatic
        fun anonymous() = AuthMethod("anonymous", "")

        @JvmStatic
        fun customToken(token: String) = AuthMethod("custom_token", token)
    }
}
