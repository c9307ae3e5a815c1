package unified.vpn.sdk

import android.util.Pair

/** [state]: the state the VPN was in when the session was lost, and that session's client. */
class StateSwitchEvent(val state: Pair<VpnState, ClientInfo>)
