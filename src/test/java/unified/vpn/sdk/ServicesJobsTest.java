/*
 * Robolectric tests of the SDK's side services: per-carrier Cnl lists, storage failures reported
 * through callbacks, the connection notification, the analytics tracker, the callback thread mode,
 * log levels and handlers, dependencies named in the manifest meta-data, and the exact-alarm
 * permission. The nested classes reach the SDK only by class name, through a ClassSpec or the deps
 * JSON, so they report back through the static HEARD and USED collections. The tests that read
 * those collections clear them first. loggedIn, start and stop drive a session on the loopback
 * transport. Each test that writes meta-data or the process name does so before startSdk.
 */
package unified.vpn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

public class ServicesJobsTest extends SdkTestBase {
    /**
     * Holds events and log lines from Heard and Handler in arrival order. The list accepts adds
     * from SDK threads while the test thread reads it, which matters because the tracker test
     * compares the exact order.
     */
    static final List<String> HEARD = new CopyOnWriteArrayList<>();
    /**
     * Marks that the deps-JSON dependencies set when the SDK uses them. Because it is a set,
     * repeated use adds nothing, so the meta-data test can expect exactly three marks: http, log
     * and rotator.
     */
    static final Set<String> USED = ConcurrentHashMap.newKeySet();

    /**
     * Tracker named through UnifiedSdkGlobal.update. It records each event as the event name, a
     * colon and the carrier string from the params, e.g. connection_start:CARRIER.
     */
    public static class Heard implements SdkTrackerDelegate {
        @Override
        public void track(@NonNull String event, @NonNull Bundle params) {
            HEARD.add(event + ":" + params.getString("carrier"));
        }
    }

    /**
     * Log handler named through UnifiedSdkGlobal.setLogHandler. It records tag:line, which is why
     * the logging test looks for ServicesTest:kept too.
     */
    public static class Handler implements HydraLogDelegate.LogHandler {
        @Override
        public void log(int priority, @NonNull String tag, @NonNull String line) {
            HEARD.add(tag + ":" + line);
        }
    }

    /**
     * Storage the deps JSON can name. It is created by class name, so it takes no arguments and
     * supplies the Robolectric application itself.
     */
    public static class Storage extends KeyValueStorageImpl {
        public Storage() {
            super(RuntimeEnvironment.getApplication());
        }
    }

    public static class FullStorage extends Storage {
        @NonNull
        @Override
        public Editor edit() {
            // Every attempt to write fails here. failedStoresReachTheCallbacks expects that
            // failure to come back as a VpnException through the callback.
            throw new IllegalStateException("storage full");
        }
    }

    public static class Configurer implements HttpClientConfigurer {
        @Override
        public void configure(@NonNull OkHttpClient.Builder builder) {
            // Each request sent by a client built with this configurer marks http and then goes on
            // unchanged.
            builder.addInterceptor(chain -> {
                USED.add("http");
                return chain.proceed(chain.request());
            });
        }
    }

    public static class Lines implements UnifiedLogDelegate {
        @Override
        public void setLogLevel(int level) {
        }

        @Override
        public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t) {
            USED.add("log");
        }
    }

    public static class Rotators implements UrlRotatorFactory {
        @Override
        public UrlRotator create(@NonNull Context context, @NonNull ClientInfo info) {
            return new UrlRotator() {
                @Override
                public String provide() {
                    USED.add("rotator");
                    // Always hands out the first URL of the ClientInfo and ignores success and
                    // failure reports. An empty URL list makes get(0) throw
                    // IndexOutOfBoundsException.
                    return info.getUrls().get(0);
                }

                @Override
                public void success(@NonNull String url) {
                }

                @Override
                public void failure(@NonNull String url) {
                }
            };
        }
    }

    public static class Notifications implements NotificationDelegate {
        @Override
        public Notification create(@NonNull Context context, @NonNull SdkNotificationConfig config, @NonNull VpnState state) {
            // Uses channel ext and a title of ext followed by the state, so a connected session
            // shows ext CONNECTED, which the meta-data test waits for.
            return new Notification.Builder(context, "ext").setSmallIcon(1).setContentTitle("ext " + state).build();
        }
    }

    /**
     * Expects startSdk to have run. It gets the SDK for the ClientInfo from startServer and
     * registers the transport by class name so a SessionConfig can call it loopback. It then logs
     * in anonymously, blocking until the User arrives; start fails without that login, as
     * VpnJobsTest shows.
     */
    private UnifiedSdk loggedIn() throws Exception {
        UnifiedSdk sdk = UnifiedSdk.getInstance(startServer());
        SdkInitProvider.registerTransport(context, new TransportConfig("loopback", new ClassSpec<>("standin.LoopbackTransport")));
        ServicesJobsTest.<User>await(cb -> sdk.getBackend().login(AuthMethod.anonymous(), cb));
        return sdk;
    }

    private static void start(UnifiedSdk sdk) throws Exception {
        // Starts with reason m_ui, location us and transport loopback; stop passes the same
        // reason.
        awaitDone(cb -> sdk.getVpn().start(new SessionConfig("m_ui", "us", "loopback", new HashMap<>()), cb));
    }

    private static void stop(UnifiedSdk sdk) throws Exception {
        awaitDone(cb -> sdk.getVpn().stop("m_ui", cb));
    }

    /**
     * Returns the title of the first posted notification, or null only when none is posted.
     * String.valueOf turns a notification without a title into the text null, not into null.
     */
    private String title() {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private void setDeps(String json) {
        Bundle metaData = new Bundle();
        metaData.putString("unified.vpn.sdk.deps", json);
        // Replaces the app's whole meta-data bundle with one holding only the deps JSON, so any
        // other meta-data is gone. The tests call this before startSdk.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void cnlListPerCarrierPostsUpdate() throws Exception {
        startSdk();
        List<Object> events = new CopyOnWriteArrayList<>();
        // Registered before the update so the event that the update posts is captured.
        DepsLocator.instance().provide(EventBus.class).register(events::add);
        List<String> urls = startServer().getUrls();
        UnifiedSdkConfig config = UnifiedSdkConfig.newBuilder().build();
        Cnl a = UnifiedSdk.getInstance("a", new ClientInfo("a", urls, false), config).getCnl();
        Cnl b = UnifiedSdk.getInstance("b", new ClientInfo("b", urls, false), config).getCnl();
        awaitDone(cb -> a.updateList(Collections.singletonList(new CnlConfig("home", "enable")), cb));
        assertEquals(1, size(a));
        assertEquals(0, size(b));
        assertTrue(events.stream().anyMatch(e -> e instanceof NotificationUpdateEvent));
        awaitDone(a::clear);
        assertEquals(0, size(a));
    }

    @Test
    public void failedStoresReachTheCallbacks() {
        setDeps("{\"keyValueStorage\":{\"type\":\"" + FullStorage.class.getName() + "\"}}");
        startSdk();
        assertThrows(VpnException.class, () -> awaitDone(cb -> UnifiedSdk.update(Collections.emptyList(), cb)));
        Cnl cnl = new CarrierCnl(new Gson(), new FullStorage(), CARRIER, new EventBus(context), Runnable::run, Runnable::run);
        assertThrows(VpnException.class, () -> awaitDone(cb -> cnl.updateList(Collections.emptyList(), cb)));
        assertThrows(VpnException.class, () -> awaitDone(cnl::clear));
    }

    /**
     * Loads the list through the callback API and counts its entries.
     */
    private static int size(Cnl cnl) throws Exception {
        return ServicesJobsTest.<List<CnlConfig>>await(cnl::loadList).size();
    }

    @Test
    public void notificationShownWhileConnectedInVpnProcess() throws Exception {
        ShadowApplication.setProcessName(context.getPackageName() + ":vpn");
        startSdk();
        UnifiedSdk sdk = loggedIn();
        UnifiedSdk.update(new SdkNotificationConfig("Protected", "on"));
        start(sdk);
        idleUntil(() -> "Protected".equals(title()));
        stop(sdk);
        idleUntil(() -> title() == null);
    }

    @Test
    public void trackerHearsConnectionsOnlyWhileAnalyticsEnabled() throws Exception {
        HEARD.clear();
        startSdk();
        UnifiedSdkGlobal.update(new ClassSpec<>(Heard.class.getName()));
        UnifiedSdk.setAnalyticsEnabled(false);
        UnifiedSdk sdk = loggedIn();
        start(sdk);
        stop(sdk);
        UnifiedSdk.setAnalyticsEnabled(true);
        start(sdk);
        stop(sdk);
        idleUntil(() -> HEARD.size() == 2);
        assertEquals(Arrays.asList("connection_start:" + CARRIER, "connection_end:" + CARRIER), HEARD);
    }

    @Test
    public void backgroundCallbackModeLeavesMainThread() throws Exception {
        startSdk();
        assertSame(Looper.getMainLooper().getThread(), callbackThread());
        UnifiedSdk.update(UnifiedSdkConfig.CallbackMode.BACKGROUND);
        assertNotSame(Looper.getMainLooper().getThread(), callbackThread());
    }

    /**
     * Asks for the VPN state and answers with the thread its success callback ran on; failures
     * pass through unchanged.
     */
    private static Thread callbackThread() throws Exception {
        return await(cb -> UnifiedSdk.getVpnState(new Callback<VpnState>() {
            @Override
            public void success(@NonNull VpnState state) {
                cb.success(Thread.currentThread());
            }

            @Override
            public void failure(@NonNull VpnException e) {
                cb.failure(e);
            }
        }));
    }

    @Test
    public void loggingLevelDropsLowerLinesAndFeedsTheHandler() {
        HEARD.clear();
        startSdk();
        UnifiedSdkGlobal.setLogHandler(new ClassSpec<>(Handler.class.getName()));
        Logger logger = Logger.create("ServicesTest");
        UnifiedSdk.setLoggingLevel(Log.ERROR);
        logger.debug("dropped");
        logger.error(new Exception(), "kept");
        UnifiedSdkProtocol.setLoggingLevel(Log.DEBUG);
        logger.verbose("dropped");
        logger.debug("kept too");
        // Only the first line of each logged message is compared, so text after a line break does
        // not count.
        assertEquals(Arrays.asList("kept", "kept too"), ShadowLog.getLogsForTag("ServicesTest").stream()
                .map(item -> item.msg.split("\n")[0]).collect(Collectors.toList()));
        assertTrue(HEARD.contains("ServicesTest:kept too"));
    }

    @Test
    public void externalDepsFromMetaDataAreUsed() throws Exception {
        USED.clear();
        ShadowApplication.setProcessName(context.getPackageName() + ":vpn");
        // Prefix that closes a key and opens its type object. For example, keyValueStorage plus
        // this prefix plus Storage\"} yields
        // "keyValueStorage":{"type":"unified.vpn.sdk.ServicesJobsTest$Storage"}, using the $
        // binary name of a nested class.
        String type = "\":{\"type\":\"" + getClass().getName() + "$";
        setDeps("{\"keyValueStorage" + type + "Storage\"}, \"okHttpConfigurer" + type + "Configurer\"},"
                + "\"logger" + type + "Lines\"}, \"urlRotator" + type + "Rotators\"},"
                + "\"notificationDelegate" + type + "Notifications\"}}");
        startSdk();
        UnifiedSdk sdk = loggedIn();
        UnifiedSdk.update(new SdkNotificationConfig("Protected", "on"));
        start(sdk);
        // Waits for the notification made by Notifications, which shows that delegate was picked
        // up.
        idleUntil(() -> "ext CONNECTED".equals(title()));
        assertTrue(DepsLocator.instance().provide(KeyValueStorage.class) instanceof Storage);
        // The three marks http, log and rotator show the configurer, logger and rotator were used.
        // The set's contents serve as the failure message.
        assertEquals(USED.toString(), 3, USED.size());
    }

    @Test
    public void badDepsJsonFallsBackToDefaults() {
        setDeps("{\"keyValueStorage\": [");
        startSdk();
        assertSame(KeyValueStorageImpl.class, DepsLocator.instance().provide(KeyValueStorage.class).getClass());
        assertSame(HttpClientConfigurer.EMPTY, DepsLocator.instance().provide(HttpClientConfigurer.class));
        assertTrue(DepsLocator.instance().provide(UrlRotatorFactory.class) instanceof DefaultUrlRotatorFactory);
        assertSame(DepsLocator.instance().provide(DefaultNotificationDelegate.class), DepsLocator.instance().provide(NotificationDelegate.class));
    }

    @Test
    public void alarmPermissionFollowsPlatform() {
        startSdk();
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(AlarmPermissions.granted());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(AlarmPermissions.granted());
        AlarmPermissions.request();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf((Application) context).getNextStartedActivity().getAction());
    }
}
