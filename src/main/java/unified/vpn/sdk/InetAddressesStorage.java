/*
 * Persists a list of InetAddress values as JSON under a single key-value storage key. It backs the
 * DNS fallback cache: save overwrites the key, get reads it back and reset removes it.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class InetAddressesStorage {

    @NonNull
    private static final String KEY_STORAGE_INET_ADDRESSES = "storage:inet:addresses";

    /**
     * TypeToken keeps the generic List<InetAddress> type, which a plain class literal would lose
     * when parsing.
     */
    @NonNull
    private final Type inetAddressesType = new TypeToken<List<InetAddress>>() {
    }.getType();

    @NonNull
    private final KeyValueStorage keyValueStorage;
    @NonNull
    private final Gson gson;

    public InetAddressesStorage(@NonNull KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        this.gson = new Gson();
    }

    public void save(List<InetAddress> inetAddresses) {
        keyValueStorage.edit()
                .putString(KEY_STORAGE_INET_ADDRESSES, gson.toJson(inetAddresses))
                .apply();
    }

    @NonNull
    public List<InetAddress> get() {
        // A missing key yields an empty string. Gson parses that to null, which becomes an empty
        // list below, so callers never receive null.
        String json = keyValueStorage.getString(KEY_STORAGE_INET_ADDRESSES, "");
        List<InetAddress> inetAddresses = gson.fromJson(json, inetAddressesType);
        return inetAddresses == null ? new ArrayList<>() : inetAddresses;
    }

    public void reset() {
        keyValueStorage.edit()
                .remove(KEY_STORAGE_INET_ADDRESSES)
                .apply();
    }
}
