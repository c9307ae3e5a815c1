/*
 * A CnlRepository constructed from a resource reader and key-value storage.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

class CnlRemoteRepository implements CnlRepository {
    CnlRemoteRepository(@NonNull ResourceReader resourceReader, @NonNull KeyValueStorage storage) {
    }
}
