/*
 * Bypass requests for a socket, given as a ParcelFileDescriptor or raw descriptor.
 */
package unified.vpn.sdk;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

interface VpnRouter {
    boolean bypassSocket(@NonNull ParcelFileDescriptor parcelFileDescriptor);

    boolean bypassSocket(int fd);
}
