/*
 * A CnlRepository constructed over a list of other CNL repositories.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.List;

class CombinedCnlRepository implements CnlRepository {
    CombinedCnlRepository(@NonNull List<CnlRepository> repositories) {
    }
}
