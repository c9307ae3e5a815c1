/*
 * Answers are cached per hostname in a concurrent map and never expire on their own; a failed
 * lookup throws UnknownHostException and caches nothing.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * The system resolver, remembering each answer until {@link #clear()}.
 */
class ProtectedDns implements Dns {
    @NonNull
    private final Map<String, List<InetAddress>> answers = new ConcurrentHashMap<>();

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
        List<InetAddress> known = answers.get(hostname);
        if (known == null) {
            known = Dns.SYSTEM.lookup(hostname);
            // Two threads that miss the same host at once both resolve it, and the later put wins.
            answers.put(hostname, known);
        }
        return known;
    }

    void clear() {
        answers.clear();
    }
}
