/*
 * Stand-in for the app's servers, which can't be had here: the root and book file server, the
 * account server behind [Url] postUrl and, through AIServer, the AI server behind [Url] aiUrl. One
 * small HTTP server on 127.0.0.1:8089, where the packaged configuration points them. GET serves
 * the files of stubs/server/files (and the speech files under /speech); POST /post reads the
 * KVCode request and answers it in the reply format the app reads; GET /login signs in the name
 * that the login page's form gives. It grants no paid rights:
 * every device and account is unpaid unless a test's own call to setRight says otherwise.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    public static final int PORT = 8089;
    static File root = new File("stubs/server/files");
    static HttpServer server;
    /** Book rights by device id or account name, in the app's "group,bits;..." form. */
    static final Map<String, String> rights = shared("rights");
    /** Movies whose free trial each device has used, comma-separated, of FREE_PLAYS allowed. */
    static final Map<String, String> freePlays = shared("freePlays");
    static final int FREE_PLAYS = 5;
    /** Devices bound to each account, comma-separated. */
    static final Map<String, String> bound = shared("bound");

    private StandInServer() {
    }

    /**
     * A map kept in the JVM's system properties, so that every copy of this class a test sandbox
     * loads shares it with the copy that serves the port.
     */
    @SuppressWarnings("unchecked")
    static Map<String, String> shared(String name) {
        return (Map<String, String>) System.getProperties().computeIfAbsent("server.StandInServer." + name,
                key -> new ConcurrentHashMap<String, String>());
    }

    /**
     * Starts the server once; later calls keep the running one. A copy of this class loaded
     * elsewhere in the same JVM (another test sandbox) that already serves the port is kept too.
     */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException served) {
            return;
        }
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    /** For a test's own use: gives a device or account the book rights given. */
    public static void setRight(String deviceOrVip, String bookRight) {
        rights.put(deviceOrVip, bookRight);
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> request = decode(body);
                String reply = path.startsWith("/post") ? account(request)
                        : path.startsWith("/ai") ? AIServer.answer(request) : null;
                if (reply == null) send(exchange, 404, "Not Found");
                else send(exchange, 200, reply);
                return;
            }
            if (path.equals("/login")) {
                // The login form's submission: a page whose title signs the name in, in the form
                // [Web] WebSuccess names, with the account's rights (none, unless a test set them).
                String query = exchange.getRequestURI().getRawQuery();
                String name = URLDecoder.decode(query == null ? "" : query.replaceFirst("^vipName=", ""), StandardCharsets.UTF_8);
                send(exchange, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>KVCode:Response|vipName:" + name
                        + "|bookRight:" + rights.getOrDefault(name, "") + "|movieRight:|bindDevice:" + bound.getOrDefault(name, "")
                        + "</title></head><body>已登录：" + name + "</body></html>");
                return;
            }
            File folder = path.startsWith("/speech/") ? AIServer.speech : root;
            File file = new File(folder, path.startsWith("/speech/") ? path.substring(7) : path);
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath()) || !file.isFile())
                send(exchange, 404, "Not Found");
            else
                send(exchange, 200, Files.readAllBytes(file.toPath()));
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** The account commands: Device, BindDevice, CheckRight and totalDownFile. */
    static String account(Map<String, String> request) {
        String cmd = request.getOrDefault("cmd", "");
        String vipName = request.getOrDefault("vipName", "");
        String deviceId = request.getOrDefault("deviceId", "");
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("cmd", cmd);
        if (cmd.equals("BindDevice") && vipName.isEmpty()) {
            reply.put("status", "fail");
            reply.put("info", "请先登录帐号");
            return encode(reply);
        }
        reply.put("status", "success");
        if (cmd.equals("BindDevice")) {
            String devices = bound.getOrDefault(vipName, "");
            if (!(devices + ",").contains(deviceId + ","))
                bound.put(vipName, devices.isEmpty() ? deviceId : devices + "," + deviceId);
        }
        if (cmd.equals("totalDownFile") && request.getOrDefault("file", "").endsWith("_00.mp4")) {
            // A movie's trial part was fetched: the device has used its free play of that movie.
            String movie = request.get("file").replace("_00.mp4", "");
            String used = freePlays.getOrDefault(deviceId, "");
            if (!("," + used + ",").contains("," + movie + ","))
                freePlays.put(deviceId, used.isEmpty() ? movie : used + "," + movie);
        }
        if (cmd.equals("Device") || cmd.equals("totalDownFile")) {
            reply.put("freePlayList", freePlays.getOrDefault(deviceId, ""));
            reply.put("freePlayCount", String.valueOf(FREE_PLAYS));
        }
        if (cmd.equals("Device")) {
            reply.put("rightStr", rights.getOrDefault(deviceId, ""));
            reply.put("vipName", vipName);
        }
        if (cmd.equals("Device") || cmd.equals("BindDevice") || cmd.equals("CheckRight")) {
            String key = vipName.isEmpty() ? deviceId : vipName;
            reply.put("bookRight", rights.getOrDefault(key, ""));
            reply.put("movieRight", "");
            reply.put("bindDevice", bound.getOrDefault(vipName, ""));
        }
        return encode(reply);
    }

    static Map<String, String> decode(String code) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String item : code.split("\\|")) {
            int colon = item.indexOf(':');
            if (colon > 0) map.put(item.substring(0, colon), item.substring(colon + 1));
        }
        return map;
    }

    static String encode(Map<String, String> reply) {
        StringBuilder text = new StringBuilder("KVCode:Response");
        for (Map.Entry<String, String> item : reply.entrySet())
            text.append('|').append(item.getKey()).append(':').append(item.getValue());
        return text.toString();
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
