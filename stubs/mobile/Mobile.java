/*
 * Stand-in for the acceleration client's Go library (package mobile), which is not published.
 * A small working replacement: Ed25519 through BouncyCastle, HTTPS pinned to given addresses
 * through OkHttp, and a Client whose local SOCKS5 port relays each connection itself.
 */
package mobile;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class Mobile {
    private Mobile() {
    }

    /** A client for the node at addr (host:port); the PSK must give at least 16 bytes. */
    public static Client newClient(String addr, String serverName, String pskB64, boolean insecure) throws Exception {
        if (addr == null || addr.lastIndexOf(':') <= 0) throw new IllegalArgumentException("bad node address: " + addr);
        if (java.util.Base64.getDecoder().decode(pskB64).length < 16) throw new IllegalArgumentException("psk too short");
        return new Client();
    }

    /** Sends one HTTPS request to the listed IPs instead of asking DNS, keeping the URL's host. */
    public static PinnedResponse pinnedRequest(String method, String url, String headersJson, String ipsCsv,
                                               byte[] body, long timeoutMs) throws Exception {
        List<InetAddress> addresses = new ArrayList<>();
        for (String ip : ipsCsv.split(",")) {
            if (!ip.trim().isEmpty()) addresses.add(InetAddress.getByName(ip.trim()));
        }
        if (addresses.isEmpty()) throw new IllegalArgumentException("no pinned addresses");
        OkHttpClient client = new OkHttpClient.Builder()
            .dns(host -> addresses)
            .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .followRedirects(false)
            .build();
        JSONObject headers = new JSONObject(headersJson == null || headersJson.isEmpty() ? "{}" : headersJson);
        Request.Builder builder = new Request.Builder().url(url);
        String type = "application/json";
        for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase("Content-Type")) type = headers.getString(key);
            else builder.header(key, headers.getString(key));
        }
        builder.method(method, body == null ? null : RequestBody.create(body, MediaType.parse(type)));
        try (Response response = client.newCall(builder.build()).execute()) {
            return new PinnedResponse(response.code(), response.body() == null ? "" : response.body().string());
        }
    }

    public static byte[] ed25519NewSeed() {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        return seed;
    }

    public static byte[] ed25519PublicKey(byte[] seed) {
        return new Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().getEncoded();
    }

    public static byte[] ed25519Sign(byte[] seed, byte[] message) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, new Ed25519PrivateKeyParameters(seed, 0));
        signer.update(message, 0, message.length);
        return signer.generateSignature();
    }
}
