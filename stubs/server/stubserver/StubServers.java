/*
 * Working replacement for the servers that the app talks to and that can't be reached here: the
 * app's API server (api/app_version, api/app_ad_point, api/app_billing) and, through AwsStub, the
 * AWS endpoints. HTTPS on 127.0.0.1:443 with the certificate that the build makes
 * (target/stub-server.p12); the build's hosts file points main_url's host and the AWS hosts here.
 * State is kept in memory.
 *
 * Settings (system properties): stub.api.key, the key that the API expects (the build's api.key);
 * latest.version, the app version that api/app_version reports.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    private final HttpsServer server;
    private volatile String apiKey = System.getProperty("stub.api.key", "YOUR_API_KEY");
    private volatile String latestVersion = System.getProperty("latest.version", "1.4.2");
    private final Map<String, List<Map<String, String>>> adPoints = new HashMap<>();
    private final Map<String, List<Map<String, String>>> billings = new HashMap<>();
    private final Set<String> paidPurchases = new HashSet<>(); // user + product + purchase token
    private final AwsStub aws = new AwsStub();

    record Reply(int status, String contentType, String body) {
    }

    public StubServers() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public StubServers start() {
        server.start();
        return this;
    }

    private boolean stopped;

    public synchronized void stop() {
        if (!stopped) {
            server.stop(0);
        }
        stopped = true;
    }

    public void setApiKey(String key) {
        apiKey = key;
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** What api/app_ad_point recorded for a user, oldest first. */
    public synchronized List<Map<String, String>> adPoints(String userId) {
        return new ArrayList<>(adPoints.getOrDefault(userId, Collections.emptyList()));
    }

    /** What api/app_billing recorded for a user, oldest first. */
    public synchronized List<Map<String, String>> billings(String userId) {
        return new ArrayList<>(billings.getOrDefault(userId, Collections.emptyList()));
    }

    /**
     * Records a purchase that the store has confirmed as paid; api/app_billing confirms only such a
     * token. Only a test's own call marks a purchase paid.
     */
    public synchronized void recordPaidPurchase(String userId, String productId, String purchaseToken) {
        paidPurchases.add(userId + "\n" + productId + "\n" + purchaseToken);
    }

    /** The SNS subscriptions that exist now: subscription ARN -> topic ARN. */
    public Map<String, String> snsSubscriptions() {
        return aws.subscriptions();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        Reply reply;
        try {
            // Requests are routed by the Host header alone, and AWS signatures and credentials are
            // never verified, whereas AWS refuses a request whose signature fails.
            if (host.startsWith("cognito-identity.")) {
                reply = aws.cognito(exchange.getRequestHeaders().getFirst("X-Amz-Target"), body);
            } else if (host.startsWith("sns.")) {
                reply = aws.sns(form(body));
            } else {
                String answer = api(exchange.getRequestURI().getPath(), form(body));
                reply = new Reply(answer == null ? 404 : 200, "application/json; charset=utf-8",
                        answer == null ? "{}" : answer);
            }
        } catch (Exception e) {
            reply = new Reply(500, "application/json; charset=utf-8", "{}");
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String api(String path, Map<String, String> params) throws Exception {
        if (!path.startsWith("/api/")) {
            return null;
        }
        if (!apiKey.equals(params.get("api_key"))) {
            return new JSONObject().put("resultCode", "-1").put("resultMessage", "invalid api_key").toString();
        }
        switch (path) {
            case "/api/app_version":
                return new JSONObject().put("resultCode", "1")
                        .put("data", new JSONObject().put("android", latestVersion)).toString();
            case "/api/app_ad_point": {
                List<Map<String, String>> points = record(adPoints, params);
                return new JSONObject().put("resultCode", "1").put("resultMessage",
                        params.get("station") + " 광고 포인트가 적립되었습니다. (" + points.size() + "회)").toString();
            }
            case "/api/app_billing": {
                record(billings, params);
                if (!paidPurchases.contains(params.get("user_id") + "\n" + params.get("product_id") + "\n"
                        + params.get("purchase_token"))) {
                    return new JSONObject().put("resultCode", "0").put("resultMessage",
                            params.get("product_id") + " 결제가 확인되지 않았습니다.").toString();
                }
                return new JSONObject().put("resultCode", "1").put("resultMessage",
                        params.get("product_id") + " 결제가 확인되었습니다.").toString();
            }
            default:
                return null;
        }
    }

    private static List<Map<String, String>> record(Map<String, List<Map<String, String>>> records,
                                                   Map<String, String> params) {
        List<Map<String, String>> list = records.computeIfAbsent(params.get("user_id"), k -> new ArrayList<>());
        list.add(params);
        return list;
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
