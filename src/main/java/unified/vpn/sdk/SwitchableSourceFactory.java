package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

class SwitchableSourceFactory {
    SwitchableSourceFactory(@NonNull Context context,
                            @NonNull NetworkTypeSourceFactory networkTypeSourceFactory) {
    }
}
