/*
 * Builds the SDK's object graph and registers it in DepsLocator. configure reads an external
 * dependency description from resources, then creates each service and passes it a few shared
 * instances (resource reader, Gson, key-value storage, event bus, config source, remote VPN).
 * Where the description names a replacement class for key-value storage, HTTP configuration, URL
 * rotation or notifications, safeInflate tries to build it, and registerSingletonOr is given a
 * built-in default as the alternative. Order matters: storage is registered before anything that
 * uses it, and ConnectionObserver is registered before it is provided back to build the CNL switch
 * handler.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class UnifiedSdkDeps {

    /**
     * BACKGROUND maps to the shared background executor and BINDER to a new DirectExecutor on each
     * call. Every other mode gets the UI thread executor.
     */
    @NonNull
    public static Executor executor(@NonNull UnifiedSdkConfig.CallbackMode callbackMode) {
        switch (callbackMode) {
            case BACKGROUND:
                return Task.BACKGROUND_EXECUTOR;
            case BINDER:
                return new DirectExecutor();
            default:
                return Task.UI_THREAD_EXECUTOR;
        }
    }

    static void configure(@NonNull Context context) {
        ResourceReader resourceReader = new ResourceReader(context);
        Gson gson = SwitchableCredentialsSource.getGson();
        ExternalDepsProvider externalDepsProvider = new ExternalDepsProvider(resourceReader, gson);
        DepsData externalDeps = externalDepsProvider.read();
        // storeHelper is the instance returned from registration: an inflated custom storage if
        // one was built, otherwise KeyValueStorageImpl. Every storage-backed object below receives
        // this same instance.
        KeyValueStorage storeHelper = getKeyValueStorage(context, externalDeps);

        DepsLocator.instance().registerSingleton(CarrierDepsHolder.class, new CarrierDepsHolder());
        DepsLocator.instance().registerSingleton(DepsData.class, externalDeps);
        DepsLocator.instance().registerSingleton(ServerIpsRotator.class, new RoundRobinIpsRotator());

        // This is null when the spec is absent or inflation fails, and EMPTY is then passed as the
        // alternative.
        HttpClientConfigurer configurer = safeInflate(externalDeps.getOkHttpConfigurer());
        DepsLocator.instance().registerSingletonOr(HttpClientConfigurer.class, configurer, HttpClientConfigurer.EMPTY);

        RemoteConfigAccess remoteConfigAccess = new RemoteConfigAccess(storeHelper);
        DepsLocator.instance().registerSingleton(RemoteConfigAccess.class, remoteConfigAccess);
        DepsLocator.instance().registerSingleton(Gson.class, gson);
        EventBus eventBus = new EventBus(context);
        DepsLocator.instance().registerSingleton(EventBus.class, eventBus);

        // The config source is handed directly to the rotator factory, credential picker, router
        // and other constructors below, but it is only registered in the locator further down.
        UnifiedSdkConfigSource sdkConfigSource = new UnifiedSdkConfigSource(
                Executors.newSingleThreadExecutor(),
                resourceReader
        );

        ReportUrlPrefs reportUrlPrefs = new ReportUrlPrefs(storeHelper);
        DepsLocator.instance().registerSingleton(ReportUrlPrefs.class, reportUrlPrefs);
        // The default rotator factory is built eagerly, even when the external spec inflates,
        // because it is an argument to this call.
        DepsLocator.instance().registerSingletonOr(UrlRotatorFactory.class,
                safeInflate(externalDeps.getRotatorFactoryClassSpec()),
                new DefaultUrlRotatorFactory(
                        reportUrlPrefs,
                        gson,
                        remoteConfigAccess,
                        resourceReader,
                        sdkConfigSource));

        DepsLocator.instance().registerSingleton(RetryService.class,
                new RetryService(Executors.newSingleThreadExecutor()));

        // A single RemoteVpnBolts instance is shared: it is registered here and passed to
        // CredsSourcePicker and RouterProvider.
        RemoteVpnBolts remoteVpn = new RemoteVpnBolts(buildRemoteVpn(context));
        DepsLocator.instance().registerSingleton(RemoteVpnBolts.class, remoteVpn);
        DepsLocator.instance().registerSingleton(UnifiedSdkConfigSource.class, sdkConfigSource);
        DepsLocator.instance().registerSingleton(ResourceReader.class,
                resourceReader);
        DepsLocator.instance().registerSingleton(ReconnectTransportConfigReader.class,
                new ReconnectTransportConfigReader(resourceReader));
        // The observer gets its own single-thread scheduled executor and is also passed to the
        // network status provider and the CNL switch handler.
        ConnectionObserver observer = ConnectionObserverFactory.DEFAULT.create(context,
                Executors.newSingleThreadScheduledExecutor());
        DepsLocator.instance().registerSingleton(ConnectionObserver.class, observer);

        // The local repository is added before the remote one, so CombinedCnlRepository receives
        // them in that order.
        List<CnlRepository> repositories = new ArrayList<>();
        repositories.add(new CnlLocalRepository(gson, storeHelper));
        repositories.add(new CnlRemoteRepository(
                resourceReader,
                storeHelper
        ));
        CnlRepository cnlRepository = new CombinedCnlRepository(repositories);
        BaseNetworkStatusProvider statusProvider = BaseNetworkStatusProvider.create(context, eventBus, observer);
        CnlConfigService cnlConfigService = new CnlConfigService(statusProvider, cnlRepository);
        DepsLocator.instance().registerSingleton(CnlConfigService.class, cnlConfigService);

        SwitcherParametersReader startHelper =
                new SwitcherParametersReader(gson);
        DepsLocator.instance().registerSingleton(SwitcherParametersReader.class, startHelper);
        DepsLocator.instance().registerSingleton(TransportFallbackHandler.class,
                new TransportFallbackHandler(startHelper));
        DepsLocator.instance().registerSingleton(CaptivePortalReconnectionHandler.class,
                new CaptivePortalReconnectionHandler(3));
        DepsLocator.instance().registerSingleton(SdkConfigRotatorExceptionHandler.class,
                new SdkConfigRotatorExceptionHandler(3));
        NetworkTypeSourceFactory networkTypeSourceFactory = new NetworkTypeSourceFactory(
                context,
                new ManagerProvider(context),
                ConnectionObserverFactory.DEFAULT
        );
        DepsLocator.instance().registerSingleton(NetworkTypeSourceFactory.class, networkTypeSourceFactory);

        DeviceIdStorage deviceIdStorage = new DeviceIdStorage(storeHelper);
        DeviceIDProvider deviceIDProvider = new DeviceIDProvider(context, deviceIdStorage);
        SwitchableSourceFactory switchableSourceFactory = new SwitchableSourceFactory(
                context,
                networkTypeSourceFactory);
        DepsLocator.instance().registerSingleton(SwitchableSourceFactory.class, switchableSourceFactory);
        DepsLocator.instance().registerSingleton(DeviceIDProvider.class, deviceIDProvider);
        CredsSourcePicker sourcePicker = new CredsSourcePicker(
                sdkConfigSource,
                Executors.newSingleThreadExecutor(),
                switchableSourceFactory,
                remoteVpn
        );
        DepsLocator.instance().registerSingleton(CredsSourcePicker.class, sourcePicker);

        // This is registered as a factory, not a singleton, with the context, config source, Gson,
        // storage and event bus it needs.
        DepsLocator.instance().registerFactory(RemoteConfigLoader.class, new RemoteConfigLoaderFactory(
                context, sdkConfigSource, gson, storeHelper, eventBus));

        RemoteDaemonService remoteDaemonService = new RemoteDaemonService(context);
        UcrTrackerFactory ucrTrackerFactory = new UcrTrackerFactory(context, remoteDaemonService);

        DepsLocator.instance().registerSingleton(RemoteDaemonService.class, remoteDaemonService);
        DepsLocator.instance().registerSingleton(UcrTrackerFactory.class, ucrTrackerFactory);

        RouterProvider routerProvider = new RouterProvider(sdkConfigSource, "raw", remoteVpn, true);

        SdkNetworkLayerSource sdkNetworkLayerSource =
                new SdkNetworkLayerSource(context, routerProvider, HttpClientConfigurer.EMPTY);
        DepsLocator.instance().registerSingleton(INetworkLayer.class, sdkNetworkLayerSource.create());
        // Reads back the observer registered above rather than using the local variable.
        ConnectionObserver connectionObserver =
                DepsLocator.instance().provide(ConnectionObserver.class);
        CnlSwitchHandler cnlSwitchHandler = new CnlSwitchHandler(
                cnlConfigService,
                connectionObserver,
                eventBus,
                sdkConfigSource,
                Executors.newSingleThreadExecutor());
        DepsLocator.instance().registerSingleton(CnlSwitchHandler.class, cnlSwitchHandler);
        // This may be null when no external delegate is configured or inflation fails.
        NotificationDelegate externalNotificationDelegate =
                safeInflate(externalDeps.getNotificationDelegate());
        DefaultNotificationDelegate defaultNotificationDelegate =
                new DefaultNotificationDelegate(cnlSwitchHandler);
        // The default delegate is also registered under its own class, so it stays available even
        // if an external delegate wins the NotificationDelegate slot.
        DepsLocator.instance().registerSingleton(DefaultNotificationDelegate.class,
                defaultNotificationDelegate);
        DepsLocator.instance().registerSingletonOr(NotificationDelegate.class,
                externalNotificationDelegate,
                defaultNotificationDelegate);
        // The provider looks up the delegate through UnifiedSdkGlobal on every provide() call, so
        // a delegate set after configure is still seen. It may return null.
        SdkExternalReportingContract externalReporting =
                new SdkExternalReportingContract(new SdkExternalReportingContractProvider() {

                    @Nullable
                    @Override
                    public ExternalReportingDelegate provide() {
                        return UnifiedSdkGlobal
                                .getInstance()
                                .getExternalReportingDelegate();
                    }
                });
        DepsLocator.instance().registerSingleton(SdkExternalReportingContract.class, externalReporting);
    }

    @NonNull
    private static RemoteVpn buildRemoteVpn(@NonNull Context context) {
        // Remote VPN callbacks run in background mode and are reported to a new
        // RemoteVpnListenerImpl.
        return new RemoteVpn.Builder(context)
                .runCallbacksOn(RemoteVpn.Builder.CallbackMode.BACKGROUND)
                .withListener(new RemoteVpnListenerImpl())
                .build();
    }

    @NonNull
    private static KeyValueStorage getKeyValueStorage(
            @NonNull Context context,
            @NonNull DepsData externalDeps) {
        // The default implementation is constructed even when a custom storage class inflates,
        // because it is passed as the fallback.
        KeyValueStorageImpl impl = new KeyValueStorageImpl(context);
        return DepsLocator.instance().registerSingletonOr(KeyValueStorage.class,
                safeInflate(externalDeps.getKeyValueStorageClassSpec()),
                impl);
    }

    /**
     * Creates instance of class described by {@link ClassSpec}. If something goes wrong
     * null will be returned instead of exception
     */
    @Nullable
    static <T> T safeInflate(@Nullable ClassSpec<T> classSpec) {
        // Any Throwable, including Errors, is swallowed, so callers only ever see a result or
        // null.
        try {
            if (classSpec == null) {
                return null;
            }
            return ClassInflator.getInstance().inflateClass(classSpec);
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    static <T> T safeInflateWithContextOptional(@NonNull Context context, @Nullable ClassSpec<T> classSpec) {
        try {
            if (classSpec == null) {
                return null;
            }
            Class<?> type = Class.forName(classSpec.getType());
            Constructor<?> constructor = type.getConstructor(Context.class);
            return (T) constructor.newInstance(context);
        } catch (Throwable e) {
            try {
                return ClassInflator.getInstance().inflateClass(classSpec);
            } catch (Throwable ex) {
                return null;
            }
        }
    }
}
