/*
 * Constructed from an Android Context; declares no fields or methods.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

class RemoteDaemonService {
    RemoteDaemonService(@NonNull Context context) {
    }
}
