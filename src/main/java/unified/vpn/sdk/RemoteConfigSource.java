/*
 * Declares canLoad and load, both as Tasks: a Boolean and CallbackData.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

interface RemoteConfigSource {
    @NonNull
    Task<Boolean> canLoad();

    @NonNull
    Task<CallbackData> load();
}
