/*
 * Resolves hostnames through a ProtectedDns and stores each non-empty answer, so that a later
 * lookup which comes back empty or fails returns the last stored addresses instead. clear resets
 * the delegate, while clearCache wipes only the stored addresses.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class CachedDns implements Dns {

    @NonNull
    private static final Logger LOGGER = Logger.create("CachedDns");

    @NonNull
    private final ProtectedDns delegate;

    @NonNull
    private final InetAddressesStorage storage;

    public CachedDns(@NonNull ProtectedDns delegate, @NonNull InetAddressesStorage inetAddressesStorage) {
        this.delegate = delegate;
        this.storage = inetAddressesStorage;
    }

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        // Anything the delegate throws, including UnknownHostException, is logged and swallowed.
        // The stored list, which may be empty, is returned instead.
        try {
            List<InetAddress> inetAddresses = delegate.lookup(hostname);
            if (inetAddresses.isEmpty()) {
                return storage.get();
            } else {
                storage.save(inetAddresses);
                return inetAddresses;
            }
        } catch (Throwable t) {
            LOGGER.error(t, "Unable to lookup, return data from cache");
        }
        return storage.get();
    }

    public void clear() {
        LOGGER.verbose("Clear");
        // This leaves the stored addresses in place; use clearCache to drop them.
        delegate.clear();
    }

    public void clearCache() {
        LOGGER.verbose("Clear cache");
        storage.reset();
    }
}
