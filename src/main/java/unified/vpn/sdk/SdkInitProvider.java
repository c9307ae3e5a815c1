/*
 * Starts the SDK from a content provider when the app process creates it, and lets other code
 * register transport configs by calling into that provider. registerTransport packs a config into
 * a Bundle and sends a "transports:add" call through the ContentResolver. The call method then
 * reads the stored transport list, appends the config if no entry with the same name exists, and
 * writes the list back. The static global field holds the object UnifiedSdk.init creates, and
 * UnifiedSdk.getInstance refuses to build instances while it is null. query, insert, update,
 * delete and getType return null or zero, so the provider serves no data.
 */
package unified.vpn.sdk;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.utils.ObjectHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Initializes UnifiedSDK when the content provider is created, without any user interaction.
 */
abstract class SdkInitProvider extends ContentProvider {

    @NonNull
    private static final Logger LOGGER = Logger.create("UnifiedSDKInitProvider");

    @NonNull
    private static final String EXTRA_CONFIG = "extra:config";
    @NonNull
    private static final String ADD_TRANSPORT = "transports:add";

    /**
     * Set by UnifiedSdk.init; a null value means init has not run yet in this process.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    static UnifiedSdkGlobal global;

    @Override
    public boolean onCreate() {
        LOGGER.verbose("onCreate");
        // Android creates content providers before Application.onCreate runs, so the SDK is
        // initialized early; requireNonNull fails fast if no context is attached.
        Context context = ObjectHelper.requireNonNull(getContext());
        UnifiedSdk.init(context);

        return true;
    }

    public static void registerTransport(@NonNull Context context, @NonNull TransportConfig transportConfig) {
        // The config travels as a Parcelable in the Bundle, and ContentResolver.call blocks the
        // caller until the provider's call method returns.
        Bundle arg = new Bundle();
        arg.putParcelable(EXTRA_CONFIG, transportConfig);
        context.getContentResolver().call(UnifiedSdkInitProviderMain.getContentProviderUri(context), ADD_TRANSPORT, null, arg);
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        return super.call(authority, method, arg, extras);
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // "init" answers with done set to true and does no other work.
        if ("init".equals(method)) {
            Bundle ret = new Bundle();
            ret.putBoolean("done", true);
            return ret;
        }
        if (ADD_TRANSPORT.equals(method) && extras != null) {
            try {
                TransportConfig transportConfig = extras.getParcelable(EXTRA_CONFIG);
                UnifiedSdkConfigSource configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);

                Task<List<TransportConfig>> readTransportsTask = configSource.loadTransports();
                // Each storage step waits at most 10 seconds, so the caller's thread is never
                // blocked much longer than that.
                // A timed-out or failed read stores nothing, so the stored list is never overwritten.
                if (!readTransportsTask.waitForCompletion(10, TimeUnit.SECONDS) || readTransportsTask.isFaulted()) {
                    throw new IllegalStateException("Cannot read stored transports", readTransportsTask.getError());
                }
                List<TransportConfig> configList = readTransportsTask.getResult();
                // A missing list is treated as an empty one.
                configList = configList == null ? new ArrayList<>() : configList;

                // Names alone decide duplicates: a config whose name is already stored is dropped
                // even if its other fields differ, so a later registration cannot replace an
                // earlier one.
                boolean alreadyHasConfig = false;
                for (TransportConfig item : configList) {
                    if (item.getName().equals(transportConfig.getName())) {
                        alreadyHasConfig = true;
                        break;
                    }
                }
                if (!alreadyHasConfig) {
                    configList.add(transportConfig);
                    // The store step also waits up to 10 seconds, and its outcome does not change
                    // the reply.
                    configSource.storeTransports(configList).waitForCompletion(10, TimeUnit.SECONDS);
                }
            } catch (Throwable e) {
                LOGGER.error(e);
            }
            return Bundle.EMPTY;

        }
        return super.call(method, arg, extras);
    }
}
