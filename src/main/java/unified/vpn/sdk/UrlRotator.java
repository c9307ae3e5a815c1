package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Set;

public interface UrlRotator {
    @NonNull
    String provide();

    /**
     * The best URL not in tried, or any URL once each was tried.
     */
    @NonNull
    default String provide(@NonNull Set<String> tried) {
        // This default does not consult tried and answers whatever provide() gives.
        return provide();
    }

    void success(@NonNull String url);

    void failure(@NonNull String url);
}
