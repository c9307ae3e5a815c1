package unified.vpn.sdk

/** Per-instance settings; [mode] picks the executor the instance's callbacks run on. */
class UnifiedSdkConfig private constructor(val mode: CallbackMode) {

    enum class CallbackMode { UI, BACKGROUND, BINDER }

    class Builder {
        /**
         * Stays UI when mode() is never called.
         */
        private var mode = CallbackMode.UI

        fun mode(mode: CallbackMode): Builder = apply { this.mode = mode }

        fun build(): UnifiedSdkConfig = UnifiedSdkConfig(mode)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
