package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Runs each command at once on the calling thread.
 */
public class DirectExecutor implements Executor {
    @Override
    public void execute(@NonNull Runnable command) {
        // An exception thrown by the command propagates to the caller of execute.
        command.run();
    }
}
