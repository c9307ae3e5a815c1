/*
 * create returns a new BaseNetworkStatusProvider on each call.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

class BaseNetworkStatusProvider {

    @NonNull
    static BaseNetworkStatusProvider create(@NonNull Context context,
                                            @NonNull EventBus eventBus,
                                            @NonNull ConnectionObserver observer) {
        return new BaseNetworkStatusProvider();
    }
}
