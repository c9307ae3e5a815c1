/*
 * Serves the URL rotation that CarrierBackend uses. provide blocks up to 10 seconds for the config
 * source's saved URL list, then scans the candidates. success and failure only update the per-URL
 * counters in ReportUrlPrefs that the next scan compares.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Picks the untried backend URL with the fewest recorded failures (ties: list order) among the
 * saved fallback URLs when their use is on and some are saved, else among the client's URLs.
 */
class BackendUrlRotatorImpl implements UrlRotator {
    @NonNull
    private final List<String> urls;
    @NonNull
    private final ReportUrlPrefs reportUrlPrefs;
    @NonNull
    private final UnifiedSdkConfigSource configSource;

    BackendUrlRotatorImpl(@NonNull Gson gson,
                          @NonNull List<String> urls,
                          @NonNull ReportUrlPrefs reportUrlPrefs,
                          @NonNull RemoteConfigRepository remoteConfigRepository,
                          @NonNull ResourceReader resourceReader,
                          @NonNull UnifiedSdkConfigSource configSource) {
        this.urls = urls;
        this.reportUrlPrefs = reportUrlPrefs;
        this.configSource = configSource;
    }

    @NonNull
    @Override
    public String provide() {
        return provide(Collections.emptySet());
    }

    @NonNull
    @Override
    public String provide(@NonNull Set<String> tried) {
        List<String> candidates = urls;
        Task<Boolean> useFallback = configSource.isUseFallbackUrls();
        Task<List<String>> saved = configSource.getBackendUrls();
        try {
            // waitForCompletion returns after at most 10 seconds, whether or not the task has
            // finished.
            saved.waitForCompletion(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code up the stack still sees the interruption; the
            // method then goes on with whatever results are ready.
            Thread.currentThread().interrupt();
        }
        if (Boolean.TRUE.equals(useFallback.getResult()) && !saved.getResult().isEmpty()) {
            candidates = saved.getResult();
        }
        String best = null;
        for (String url : candidates) {
            // Strict < keeps the earlier URL on ties. Example: with failures a=2, b=0, c=0 and
            // nothing tried, a is taken first, b replaces it, and c does not, so b wins. With b
            // already tried, c wins.
            if (!tried.contains(url) && (best == null || reportUrlPrefs.failures(url) < reportUrlPrefs.failures(best))) {
                best = url;
            }
        }
        // When every candidate was tried, the first one is returned; CarrierBackend.send sees that
        // this URL is already in its tried set and stops retrying.
        return best != null ? best : candidates.get(0);
    }

    @Override
    public void success(@NonNull String url) {
        reportUrlPrefs.success(url);
    }

    @Override
    public void failure(@NonNull String url) {
        reportUrlPrefs.failure(url);
    }
}
