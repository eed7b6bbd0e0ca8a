/*
 * Stand-in for the acceleration control plane behind [Url] magserverUrl, a sign-in service that
 * can't be had here. An HTTPS server on 127.0.0.1:8443 with a certificate made at start (JDK
 * keytool); start() points javax.net.ssl.trustStore at it, so the run that starts it trusts it.
 * It checks what it is sent: a registration's Ed25519 signature against the public key sent with
 * it, and every later call's token and signature against the registered key. It answers the
 * summary, ticket and bootstrap in the JSON the app reads. A test's own calls can use up the
 * quota, refuse tickets or take the server away.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.json.JSONObject;

public final class ControlPlaneServer {
    public static final int PORT = 8443;
    static final long LIMIT = 100_000_000L;
    static HttpsServer server;
    /** Registered public keys by guest token. */
    static final Map<String, byte[]> keys = new ConcurrentHashMap<>();
    static volatile long used;
    static volatile boolean refuseTickets;

    private ControlPlaneServer() {
    }

    /** Starts the server once and makes this run trust its certificate. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        File folder = Files.createTempDirectory("control-plane").toFile();
        File keys = new File(folder, "server.p12"), certificate = new File(folder, "server.crt"), trust = new File(folder, "trust.p12");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
        keytool("-exportcert", "-alias", "server", "-keystore", keys.getPath(), "-storepass", "changeit", "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.getPath(), "-keystore", trust.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(keys)) {
            store.load(input, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/v1/guest/", ControlPlaneServer::handle);
        server.start();
    }

    /** For a test's own use: the guest quota used up (true) or fresh (false). */
    public static void exhaust(boolean exhausted) {
        used = exhausted ? LIMIT : 0;
    }

    /** For a test's own use: tickets refused or handed out. */
    public static void refuseTickets(boolean refuse) {
        refuseTickets = refuse;
    }

    /** For a test's own use: the server goes away, as when it can't be reached. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static void keytool(String... arguments) throws Exception {
        String[] command = new String[arguments.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException("keytool failed");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (Exception e) {
            send(exchange, 400, "{\"error\":\"bad_request\"}");
        } finally {
            exchange.close();
        }
    }

    static void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/v1/guest/register") && method.equals("POST")) {
            register(exchange, new JSONObject(body));
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] key = token != null && token.startsWith("Guest ") ? keys.get(token.substring(6)) : null;
        String signed = method + "\n" + path + "\n" + exchange.getRequestHeaders().getFirst("X-Guest-Timestamp")
                + "\n" + exchange.getRequestHeaders().getFirst("X-Guest-Nonce");
        if (key == null || !verify(key, signed, exchange.getRequestHeaders().getFirst("X-Guest-Signature"))) {
            send(exchange, 401, new JSONObject().put("error", "unauthorized"));
        } else if (path.equals("/v1/guest/summary") && method.equals("GET")) {
            long left = Math.max(0, LIMIT - used);
            send(exchange, 200, new JSONObject().put("enabled", true).put("limit_bytes", LIMIT)
                    .put("remaining_bytes", left).put("used_bytes", used).put("reserved_bytes", 0));
        } else if (path.equals("/v1/guest/ticket") && method.equals("POST")) {
            if (used >= LIMIT) send(exchange, 429, new JSONObject().put("error", "quota_exhausted"));
            else if (refuseTickets) send(exchange, 403, new JSONObject().put("error", "ticket_refused"));
            else send(exchange, 200, new JSONObject().put("ticket", UUID.randomUUID().toString())
                    .put("expires_unix", System.currentTimeMillis() / 1000 + 600));
        } else if (path.equals("/v1/guest/bootstrap") && method.equals("POST")) {
            byte[] psk = new byte[32];
            new SecureRandom().nextBytes(psk);
            send(exchange, 200, new JSONObject().put("server_addr", "127.0.0.1:" + (PORT + 1)).put("server_name", "")
                    .put("psk_base64", Base64.getEncoder().encodeToString(psk)).put("insecure_skip_verify", false));
        } else {
            send(exchange, 404, new JSONObject().put("error", "not_found"));
        }
    }

    static void register(HttpExchange exchange, JSONObject request) throws Exception {
        byte[] key = Base64.getDecoder().decode(request.getString("public_key"));
        String signed = "REGISTER\n" + request.getString("install_id") + "\n" + request.getString("device_id") + "\n"
                + request.getString("product_id") + "\n" + request.getLong("timestamp") + "\n" + request.getString("nonce");
        if (!verify(key, signed, request.getString("signature"))) {
            send(exchange, 401, new JSONObject().put("error", "bad_signature"));
            return;
        }
        String token = UUID.randomUUID().toString();
        keys.put(token, key);
        send(exchange, 200, new JSONObject().put("enabled", true).put("daily_limit_bytes", LIMIT)
                .put("device_id", request.getString("device_id")).put("product_id", request.getString("product_id"))
                .put("guest_token", token));
    }

    static boolean verify(byte[] key, String text, String signature) {
        if (signature == null) return false;
        Ed25519Signer verifier = new Ed25519Signer();
        verifier.init(false, new Ed25519PublicKeyParameters(key, 0));
        byte[] message = text.getBytes(StandardCharsets.UTF_8);
        verifier.update(message, 0, message.length);
        return verifier.verifySignature(Base64.getDecoder().decode(signature));
    }

    static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        send(exchange, status, reply.toString());
    }

    static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] data = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
