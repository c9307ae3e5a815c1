package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Hands each command to the executor currently set, which can be swapped at any time.
 */
public class ProxyExecutor implements Executor {

    @NonNull
    private volatile Executor executor;

    public ProxyExecutor(@NonNull Executor executor) {
        this.executor = executor;
    }

    public void setExecutor(@NonNull Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // The volatile field is read once per call, so a swap applies only to commands submitted
        // after it.
        executor.execute(command);
    }
}
