/*
 * Keeps the CNL config list for one carrier in local storage. Loading, storing and clearing run on
 * the background executor, and results go to callbacks on the callback executor. After a
 * successful store or clear, a NotificationUpdateEvent is posted on the event bus.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.Executor;

/* package */ class CarrierCnl implements Cnl {
    /**
     * Every read and write goes through the carrier key below, so each instance sees only that
     * carrier's list.
     */
    @NonNull
    /* package */ final CnlLocalRepository localRepository;
    @NonNull
    final String carrier;
    @NonNull
    private final Executor bgExecutor;
    @NonNull
    private final Executor callbackExecutor;
    private final EventBus eventBus;


    public CarrierCnl(@NonNull Gson gson,
                      @NonNull KeyValueStorage storeHelper,
                      @NonNull String carrier,
                      @NonNull EventBus eventBus,
                      @NonNull Executor bgExecutor,
                      @NonNull Executor callbackExecutor) {
        this.carrier = carrier;
        this.eventBus = eventBus;
        this.callbackExecutor = callbackExecutor;
        this.bgExecutor = bgExecutor;
        this.localRepository = new CnlLocalRepository(gson, storeHelper);
    }


    @Override
    public void loadList(@NonNull Callback<List<CnlConfig>> callback) {
        // Any load failure travels through the Task and reaches the callback as an error.
        Task.call(() -> localRepository.load(carrier), bgExecutor)
                .continueWith(BoltsExtensions.callbackContinue(callback), callbackExecutor);
    }

    @Override
    public void updateList(@NonNull List<CnlConfig> items, @NonNull CompletableCallback completableCallback) {
        // The store happens before the update event is posted, so listeners see the new list; a
        // failed store posts nothing and reaches the callback as an error.
        Task.call(() -> {
            localRepository.store(carrier, items);
            return null;
        }, bgExecutor)
                .onSuccess(task -> notifyUpdate())
                .continueWith(BoltsExtensions.callbackContinue(completableCallback), callbackExecutor);
    }

    @Override
    public void clear(@NonNull CompletableCallback completableCallback) {
        // Works like updateList: the event fires only when the clear succeeds, and a failure skips
        // it and reaches the callback.
        Task.call(() -> {
            localRepository.clear(carrier);
            return null;
        }, bgExecutor)
                .onSuccess(task -> notifyUpdate())
                .continueWith(BoltsExtensions.callbackContinue(completableCallback), callbackExecutor);
    }

    /**
     * Returns a value only because onSuccess needs a continuation result; the true itself is never
     * read.
     */
    private boolean notifyUpdate() {
        eventBus.post(new NotificationUpdateEvent());
        return true;
    }


}
