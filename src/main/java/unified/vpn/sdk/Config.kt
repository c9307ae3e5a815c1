package unified.vpn.sdk

/** Per-carrier SDK configuration; nothing reads from it yet. */
interface Config
