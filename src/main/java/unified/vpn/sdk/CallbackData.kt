package unified.vpn.sdk

/** An HTTP answer: its body and status code. */
class CallbackData(val body: String, val code: Int)
