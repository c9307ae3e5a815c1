package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Makes trackers that write each event to the log; there is no analytics server to send to.
 */
class UcrTrackerFactory {

    UcrTrackerFactory(@NonNull Context context, @NonNull RemoteDaemonService daemonService) {
    }

    @NonNull
    SdkTrackerDelegate create() {
        return create("default");
    }

    @NonNull
    SdkTrackerDelegate create(@NonNull String name) {
        // Each name gets its own log tag; for example, create() logs under "Ucr-default".
        Logger logger = Logger.create("Ucr-" + name);
        // Every event is only logged at debug level with its params.
        return (event, params) -> logger.debug("%s %s", event, params);
    }
}
