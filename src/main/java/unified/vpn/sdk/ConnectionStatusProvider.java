/*
 * Supplies the current connection status and connection info, each as an asynchronous bolts Task.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

interface ConnectionStatusProvider {
    @NonNull
    Task<ConnectionStatus> getConnectionStatus();

    @NonNull
    Task<SdkConnectionInfo> getConnectionInfo();
}
