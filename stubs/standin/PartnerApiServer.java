/*
 * Stand-in for the partner backend and the VPN server the SDK talks to: an HTTP server on
 * 127.0.0.1 keeping users, tokens, purchases, issued credentials, servers and remote configs.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Unlike a real backend, this keeps everything in memory only for the life of this object, on a
 * free port of 127.0.0.1. It answers every route under one lock, so requests never run in
 * parallel.
 */
public class PartnerApiServer {
    private static final long TRAFFIC_LIMIT = 100_000_000L;
    private static final long TRAFFIC_PER_CONNECT = 1_000_000L;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Account> users = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Issued> issued = new HashMap<>();
    private final List<Server> servers = new ArrayList<>();
    private final Map<String, String> remoteConfigs = new HashMap<>();
    private int lastPurchaseId;

    private record Server(String ip, String domain, String country, List<String> types) {
    }

    private record Issued(String password, long expireTime, Account account) {
    }

    private static class Account {
        final String id;
        final String carrier;
        final Set<Integer> purchases = new HashSet<>();
        long used;

        Account(String id, String carrier) {
            this.id = id;
            this.carrier = carrier;
        }
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public PartnerApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void addServer(String ip, String domain, String country, String... connectionTypes) {
        servers.add(new Server(ip, domain, country, List.of(connectionTypes)));
    }

    public synchronized void putRemoteConfig(String carrierId, String json) {
        remoteConfigs.put(carrierId, json);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), params(exchange));
        } catch (Refused e) {
            code = e.code;
            answer = e.getMessage();
        }
        byte[] body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object answer(String route, Map<String, String> p) {
        switch (route) {
            case "POST /user/login":
                String key = p.get("carrier_id") + ("custom_token".equals(p.get("auth_method")) ? " token:" + p.get("token") : " device:" + p.get("device_id"));
                Account user = users.computeIfAbsent(key, k -> new Account("user" + (users.size() + 1), p.get("carrier_id")));
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return Map.of("id", user.id, "access_token", token);
            case "POST /user/logout":
                account(p);
                tokens.remove(p.get("access_token"));
                return "{}";
            case "GET /user/current":
                return Map.of("id", account(p).id);
            case "GET /user/remainingTraffic":
                Account a = account(p);
                boolean unlimited = !a.purchases.isEmpty();
                return Map.of("isUnlimited", unlimited, "trafficLimit", unlimited ? 0 : TRAFFIC_LIMIT, "trafficUsed", a.used,
                        "trafficRemaining", unlimited ? 0 : Math.max(0, TRAFFIC_LIMIT - a.used));
            case "GET /user/countries":
                account(p);
                return Map.of("locations", servers.stream().filter(s -> s.types.contains(p.get("type")))
                        .map(Server::country).distinct().sorted().toList());
            case "POST /user/purchase":
                account(p).purchases.add(++lastPurchaseId);
                return Map.of("id", lastPurchaseId);
            case "DELETE /user/purchase":
                if (!account(p).purchases.remove(Integer.valueOf(p.get("purchase_id")))) {
                    throw new Refused(404, "no purchase " + p.get("purchase_id"));
                }
                return "{}";
            case "POST /user/credentials":
                return credentials(account(p), p.get("country"), p.get("type"));
            case "GET /user/config":
                return remoteConfigs.getOrDefault(account(p).carrier, "{}");
            case "POST /connect":
                Issued i = issued.get(p.get("username"));
                if (i == null || !i.password.equals(p.get("password")) || i.expireTime < System.currentTimeMillis()) {
                    throw new Refused(403, "credentials not issued or expired");
                }
                // Unlike a server that meters tunnel bytes, usage grows by a fixed 1,000,000 per
                // accepted connect. After 3 connects, an account with no purchases shows
                // trafficUsed 3,000,000 and trafficRemaining 97,000,000.
                i.account.used += TRAFFIC_PER_CONNECT;
                return "{}";
            default:
                throw new Refused(404, "no endpoint " + route);
        }
    }

    private Account account(Map<String, String> p) {
        Account account = tokens.get(p.get("access_token"));
        if (account == null) {
            throw new Refused(401, "unknown or revoked access token");
        }
        return account;
    }

    private Map<String, Object> credentials(Account account, String country, String type) {
        List<Server> picked = servers.stream()
                .filter(s -> s.types.contains(type) && (country.isEmpty() || s.country.equals(country))).toList();
        if (picked.isEmpty()) {
            throw new Refused(404, "no " + type + " server in '" + country + "'");
        }
        String username = UUID.randomUUID().toString();
        String password = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        Issued credentials = new Issued(password, now + 3_600_000L, account);
        issued.put(username, credentials);
        Map<String, Object> c = new HashMap<>();
        // Unlike credentials for a real tunnel, these certificate, address, proxy and route fields
        // are always empty strings.
        for (String empty : List.of("cert", "openVpnCert", "clientIp", "hydraCert", "userCountry", "userCountryRegion", "proxy", "hydraRoutes")) {
            c.put(empty, "");
        }
        c.put("protocol", type);
        c.put("username", username);
        c.put("password", password);
        c.put("ipaddr", picked.get(0).ip);
        c.put("createTime", now);
        c.put("expireTime", credentials.expireTime);
        c.put("servers", picked);
        c.put("config", url() + "connect");
        return c;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
