/*
 * create builds a new anonymous Config with no members of its own on each call; none of its
 * arguments change the result.
 */
package unified.vpn.sdk

import com.google.gson.Gson

class CarrierConfigFactory {
    companion object {
        fun create(
            opts: Map<String, Any>,
            gson: Gson,
            token: () -> String,
            prefs: KeyValueStorage,
            carrier: String,
            appVersion: String,
            sdkVersion: String,
        ): Config = object : Config {}
    }
}
