/*
 * Constructed from a Context; NetworkTypeSourceFactory takes an instance.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

class ManagerProvider {
    ManagerProvider(@NonNull Context context) {
    }
}
