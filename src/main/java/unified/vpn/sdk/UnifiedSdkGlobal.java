/*
 * Wires up the SDK for one process: the constructor fetches shared services from DepsLocator,
 * builds and registers the switchable credentials source, and attaches composite listeners built
 * over the three listener lists to the remote VPN delegate, delivering through CALLBACK_EXECUTOR.
 * It then starts notifications and internal reporting when running in the VPN process, or
 * connection probing when running in the main process, and sets the log delegate last. Static
 * helpers reach the single instance through getInstance, which reads SdkInitProvider.global, so
 * they can only run after that field is set. Most helpers forward to the config source, and some
 * post an event-bus event once the store task finishes.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.anchorfree.toolkit.utils.ObjectHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import okhttp3.ConnectionPool;

class UnifiedSdkGlobal {

    @NonNull
    private static final Logger LOGGER = Logger.create("UnifiedSDK");
    /**
     * The composite listeners get these same list objects at construction, so adding or removing
     * entries later changes who is notified; copy-on-write lets a list be iterated while other
     * threads modify it.
     */
    @NonNull
    final List<VpnStateListener> vpnStateListeners = new CopyOnWriteArrayList<>();
    @NonNull
    final List<VpnCallback> vpnCallbacks = new CopyOnWriteArrayList<>();
    @NonNull
    final List<TrafficListener> trafficCallbacks = new CopyOnWriteArrayList<>();
    @NonNull
    final UnifiedSdkConfigSource configSource;
    @NonNull
    final RemoteVpnBolts remoteVpn;
    @NonNull
    final SwitchableCredentialsSource credentialsSource;
    @NonNull
    final EventBus eventBus;

    /**
     * Starts on the UI thread executor. The composites hold this one ProxyExecutor, so
     * update(CallbackMode) swapping its inner executor moves every later delivery to the new
     * executor.
     */
    @NonNull
    static final ProxyExecutor CALLBACK_EXECUTOR = new ProxyExecutor(Task.UI_THREAD_EXECUTOR);
    @NonNull
    private final UnifiedLogDelegate logDelegate;
    @NonNull
    private final Context context;
    @NonNull
    private final SessionInfoUseCase sessionInfoUseCase;
    private final Gson gson;
    /**
     * Only stored and returned here; null means no delegate is set.
     */
    @Nullable
    private ExternalReportingDelegate externalReportingDelegate;

    /**
     * Initialize SDK instance.
     *
     * @param context - Application or Activity context
     */
    UnifiedSdkGlobal(@NonNull Context context) {
        this.context = context;
        // One storage instance is shared by the credentials source, the remote file listeners, the
        // internal test frequency and the log delegate.
        final KeyValueStorage storeHelper = DepsLocator.instance().provide(KeyValueStorage.class);
        configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        remoteVpn = DepsLocator.instance().provide(RemoteVpnBolts.class);
        eventBus = DepsLocator.instance().provide(EventBus.class);
        gson = DepsLocator.instance().provide(Gson.class);
        SwitcherParametersReader startHelper = DepsLocator.instance().provide(SwitcherParametersReader.class);
        SwitchableSourceFactory sourceFactory = DepsLocator.instance().provide(SwitchableSourceFactory.class);
        CredsSourcePicker credsSourcePicker = DepsLocator.instance().provide(CredsSourcePicker.class);

        RemoteFileListener remoteFileListener = createRemoteFileListener(context, storeHelper, gson);
        credentialsSource = new SwitchableCredentialsSource(gson, storeHelper, configSource, startHelper, sourceFactory, credsSourcePicker, remoteFileListener);
        // Registered so that later DepsLocator lookups of CredentialsSource return this same
        // instance, which is also handed to the content provider below.
        DepsLocator.instance().registerSingleton(CredentialsSource.class, credentialsSource);

        CredentialsContentProvider.setCredentialsSource(credentialsSource);

        remoteVpn.delegate.addVpnListener(new CompositeVpnListener(vpnStateListeners, eventBus, LOGGER, CALLBACK_EXECUTOR));
        remoteVpn.delegate.addVpnCallback(new CompositeVpnCallListener(vpnCallbacks, LOGGER, CALLBACK_EXECUTOR));
        remoteVpn.delegate.addTrafficListener(new CompositeTrafficListener(trafficCallbacks, eventBus, LOGGER, CALLBACK_EXECUTOR));

        RemoteDaemonService remoteDaemonService = DepsLocator.instance().provide(RemoteDaemonService.class);
        UcrTrackerFactory ucrTrackerFactory = DepsLocator.instance().provide(UcrTrackerFactory.class);

        // One factory is shared by Telemetry and, in the VPN process, by InternalReporting.
        TelemetryDelegateFactory delegateFactory = new TelemetryDelegateFactory(context);
        Telemetry telemetry = new Telemetry(
                configSource,
                eventBus,
                ucrTrackerFactory.create(),
                delegateFactory,
                Executors.newSingleThreadExecutor()
        );

        Tracker.INSTANCE.setTrackerDelegate(telemetry);

        // Both process checks run independently, so each branch runs only in the process it
        // matches.
        if (ProcessUtils.isVpnProcess(context)) {
            createRemoteFileListener(context, storeHelper, gson);
            createCnlAndNotifications(context, remoteDaemonService);
            new InternalReporting(
                    configSource,
                    delegateFactory,
                    new LatencyCalculator(),
                    ucrTrackerFactory.create("internal"),
                    new InternalTestFrequency(storeHelper),
                    gson,
                    eventBus,
                    this::getStatus,
                    Executors.newSingleThreadScheduledExecutor()
            );
        }
        if (ProcessUtils.isMainProcess(context)) {
            OkHttpNetworkLayer okHttpNetworkLayer = new OkHttpNetworkLayer.Builder().withoutLogs().build();
            // Zero idle connections and a one-nanosecond keep-alive mean that pooled connections
            // are never reused between requests.
            okHttpNetworkLayer.setConnectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS));
            IpInfoFetcher ipInfoFetcher = new IpInfoFetcher(okHttpNetworkLayer);
            ProbeResultsUploader resultsUploader = new ProbeResultsUploader(ipInfoFetcher);
            NetworkTypeSourceFactory networkTypeSourceFactory = DepsLocator.instance().provide(NetworkTypeSourceFactory.class);
            ConnectionStatusProvider connectionStatusProvider = new ConnectionStatusProvider() {
                @NonNull
                @Override
                public Task<ConnectionStatus> getConnectionStatus() {
                    return remoteVpn.getConnectionStatus();
                }

                @NonNull
                @Override
                public Task<SdkConnectionInfo> getConnectionInfo() {

                    // Resolves to null when there are no last credentials. Otherwise it parses the
                    // start config from the credentials' custom params and copies the session
                    // extra "probe_user" into extras under the key "user". That value is null if
                    // the extra is absent.
                    Task<VpnServiceCredentials> credentialsTask = remoteVpn.getLastCredentials();
                    return credentialsTask.continueWith(t -> {
                        VpnServiceCredentials credentials = t.getResult();
                        if(credentials!=null) {
                            SwitcherParametersReader switcherStartHelper = new SwitcherParametersReader(SwitchableCredentialsSource.getGson());
                            Bundle customParams = credentials.customParams;
                            SwitcherStartConfig config = switcherStartHelper.startConfigFromResponse(customParams);
                            String targetCountry = getTargetCountry(switcherStartHelper, customParams);
                            Map<String, String> extras = new HashMap<>();
                            Map<String, String> sessionExtras = config.getSessionConfig().getExtras();
                            extras.put("user", sessionExtras.get("probe_user"));
                            return new SdkConnectionInfo(
                                    config.getSessionConfig().getLocation(),
                                    config.getSessionConfig().getTransport(),
                                    targetCountry,
                                    config.getClientInfo().getCarrierId(),
                                    extras
                            );
                        }
                        return null;
                    });
                }
            };
            // Both overloads return false, so no socket is ever excluded from the VPN during
            // network probing.
            VpnRouter vpnRouter = new VpnRouter() {
                @Override
                public boolean bypassSocket(@NonNull ParcelFileDescriptor parcelFileDescriptor) {
                    return false;
                }

                @Override
                public boolean bypassSocket(int fd) {
                    return false;
                }
            };

            // TimeUnit.MINUTES.toSeconds(2) gives 120, so the probe config's second argument is
            // 120 seconds.
            ConnectionProbeFactory probeFactory = new ConnectionProbeFactory(
                    new ProbeConfig(30, TimeUnit.MINUTES.toSeconds(2)),
                    remoteVpn.delegate,
                    configSource,
                    new SdkConnectionTest(
                            new SdkConnectionProbe(okHttpNetworkLayer),
                            new DefaultNetworkProbeFactory().createNetworkFullProbe(
                                    context,
                                    vpnRouter,
                                    networkTypeSourceFactory.create(Executors.newSingleThreadScheduledExecutor())
                            ),
                            connectionStatusProvider
                    ),
                    connectionStatusProvider,
                    resultsUploader,
                    Executors.newSingleThreadScheduledExecutor()
            );
            new ConnectionProbeService(
                    probeFactory,
                    eventBus,
                    connectionStatusProvider,
                    ipInfoFetcher
            );
        }
        // The log delegate is set only after both process branches, so anything those branches log
        // before this point goes to whatever delegate Logger already had.
        final DepsData externalDeps = DepsLocator.instance().provide(DepsData.class);
        logDelegate = createLogDelegate(externalDeps, gson, storeHelper);
        Logger.setLogDelegate(logDelegate);
        // Status lookups run in a coroutine scope on the IO dispatcher.
        sessionInfoUseCase = new SessionInfoUseCase(remoteVpn, startHelper, CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()));
    }

    @NonNull
    private String getTargetCountry(@NonNull SwitcherParametersReader switcherStartHelper, @NonNull Bundle customParams) {
        PartnerApiCredentials credsResp = switcherStartHelper.credentialsFromResponse(customParams);
        String targetCountry = "";
        if (credsResp != null) {
            for (CredentialsServer server : credsResp.getServers()) {
                if (server.getCountry() != null) {
                    targetCountry = server.getCountry();
                }
            }
        }
        return targetCountry;
    }

    /**
     * Builds the notification service, then reads the current VPN state once and feeds it in as a
     * VpnStateEvent so the service starts from the present state; a null state is skipped.
     */
    private void createCnlAndNotifications(@NonNull Context context, @NonNull RemoteDaemonService remoteDaemonService) {
        NotificationDelegate notificationDelegate = DepsLocator.instance().provide(NotificationDelegate.class);
        DefaultNotificationDelegate defaultNotificationDelegate = DepsLocator.instance().provide(DefaultNotificationDelegate.class);
        UnifiedSDKNotificationService notificationService = new UnifiedSDKNotificationService(
                context,
                eventBus,
                configSource,
                notificationDelegate,
                defaultNotificationDelegate,
                remoteDaemonService,
                Executors.newSingleThreadScheduledExecutor()
        );
        remoteVpn.getState().continueWith(t -> {
            VpnState state = t.getResult();
            if (state != null) {
                notificationService.onReceiveEvent(new VpnStateEvent(state));
            }
            return null;
        });
    }

    @NonNull
    private RemoteFileListener createRemoteFileListener(@NonNull Context context, @NonNull KeyValueStorage storeHelper, @NonNull Gson gson) {
        RemoteConfigAccess remoteConfigAccess = DepsLocator.instance().provide(RemoteConfigAccess.class);
        RetryService retryHelper = DepsLocator.instance().provide(RetryService.class);

        return new RemoteFileListener(
                gson,
                remoteConfigAccess,
                storeHelper,
                configSource,
                new DefaultRemoteFileHandlerFactory(storeHelper, new FileDownloader(), retryHelper, eventBus, Executors.newSingleThreadExecutor()),
                Executors.newSingleThreadExecutor());
    }

    /**
     * Changes where all later listener and callback deliveries run, because the composites share
     * CALLBACK_EXECUTOR.
     */
    static void update(@NonNull UnifiedSdkConfig.CallbackMode callbackMode) {
        CALLBACK_EXECUTOR.setExecutor(UnifiedSdkDeps.executor(callbackMode));
    }

    /**
     * The callback runs on CALLBACK_EXECUTOR.
     */
    public static void update(@NonNull List<TransportConfig> transportConfigs, CompletableCallback callback) {
        // A failed store reaches the callback as an error.
        UnifiedSdkGlobal.getInstance().configSource.storeTransports(transportConfigs)
                .continueWith(BoltsExtensions.callbackContinue(callback), CALLBACK_EXECUTOR);
    }

    public static void setReconnectionEnabled(boolean flag) {
        UnifiedSdkGlobal.getInstance().configSource.setReconnectionEnabled(flag);
    }

    public static void setAnalyticsEnabled(boolean flag) {
        UnifiedSdkGlobal.getInstance().configSource.setAnalyticsEnabled(flag);
    }

    public static void update(@NonNull SdkNotificationConfig notificationConfig) {
        // continueWith runs whether the store succeeded or failed, so NotificationUpdateEvent is
        // posted in either case.
        UnifiedSdkGlobal.getInstance().configSource.storeNotification(notificationConfig).continueWith(task -> {
            UnifiedSdkGlobal.getInstance().eventBus.post(new NotificationUpdateEvent());
            return null;
        });
    }

    public static void update(@NonNull List<String> backends) {
        UnifiedSdkGlobal.getInstance().configSource.saveBackendUrls(backends);
    }

    static void update(@NonNull ClassSpec<? extends SdkTrackerDelegate> trackerDelegate) {
        // As with the notification update, ConfigUpdatedEvent is posted once the configure task
        // completes, whatever its outcome.
        UnifiedSdkGlobal.getInstance().configSource.internalConfigure(trackerDelegate).continueWith(task -> {
            UnifiedSdkGlobal.getInstance().eventBus.post(new ConfigUpdatedEvent());
            return null;
        });
    }

    /**
     * Applies to whichever delegate createLogDelegate chose, whether the external wrapper or the
     * HydraLogDelegate.
     */
    static void setLoggingLevel(int level) {
        UnifiedSdkGlobal.getInstance().logDelegate.setLogLevel(level);
    }

    static void setLogHandler(@NonNull ClassSpec<? extends HydraLogDelegate.LogHandler> handler) {
        final UnifiedLogDelegate delegate = UnifiedSdkGlobal.getInstance().logDelegate;
        // Only a HydraLogDelegate accepts a log handler
        if (delegate instanceof HydraLogDelegate) {
            ((HydraLogDelegate) delegate).setLogHandler(handler);
        }
    }

    /**
     * Synchronized on the class. The stored instance is passed through
     * ObjectHelper.requireNonNull, so this must not be called before SdkInitProvider.global is
     * set.
     */
    static synchronized @NonNull
    UnifiedSdkGlobal getInstance() {
        return ObjectHelper.requireNonNull(SdkInitProvider.global);
    }

    static @NonNull
    Context getContext() {
        return ObjectHelper.requireNonNull(getInstance().context);
    }

    /**
     * These instance methods act on the global instance returned by getInstance rather than on
     * this.
     */
    void unregister(@NonNull String token) {
        UnifiedSdkGlobal.getInstance().configSource.removeClient(token);
    }

    void registered(@NonNull String token, @NonNull ClientInfo info, @NonNull UnifiedSdkConfig config) {
        UnifiedSdkGlobal.getInstance().configSource.registerClient(token, info, config);
    }

    void setUseFallbackUrls(boolean useFallbackUrls) {
        UnifiedSdkGlobal.getInstance().configSource.setUseFallbackUrls(useFallbackUrls);
    }

    @NonNull
    private UnifiedLogDelegate createLogDelegate(
            @NonNull final DepsData externalDeps,
            @NonNull final Gson gson,
            @NonNull final KeyValueStorage storeHelper) {
        // When safeInflate gives null for the logger class spec, the built-in HydraLogDelegate is
        // used, backed by the shared Gson and storage.
        final UnifiedLogDelegate external = UnifiedSdkDeps.safeInflate(externalDeps.getLoggerClassSpec());
        // Only an external logger is wrapped, so without one setLogHandler reaches the HydraLogDelegate.
        return external != null
                ? new SafeExternalLogDelegate(external)
                : new HydraLogDelegate(gson, storeHelper);
    }

    @NonNull
    Task<SessionInfo> getStatus() {
        return sessionInfoUseCase.getStatus();
    }

    /**
     * The callback receives the session info, or the task's error, on CALLBACK_EXECUTOR.
     */
    void getStatus(@NonNull Callback<SessionInfo> callback) {
        getStatus().continueWith(BoltsExtensions.callbackContinue(callback), CALLBACK_EXECUTOR);
    }

    public void setExternalReportingDelegate(@Nullable ExternalReportingDelegate externalReportingDelegate) {
        this.externalReportingDelegate = externalReportingDelegate;
    }

    @Nullable
    ExternalReportingDelegate getExternalReportingDelegate() {
        return externalReportingDelegate;
    }
}
