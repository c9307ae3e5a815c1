/*
 * Public callback API that loads, replaces or clears the list of CnlConfig rules.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The carrier's connection-network list.
 */
public interface Cnl {
    void loadList(@NonNull Callback<List<CnlConfig>> callback);

    void updateList(@NonNull List<CnlConfig> items, @NonNull CompletableCallback callback);

    void clear(@NonNull CompletableCallback callback);
}
