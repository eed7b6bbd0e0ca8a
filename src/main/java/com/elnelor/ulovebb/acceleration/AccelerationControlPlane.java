/*
 * Sends GuestAccelerationSession's JSON requests to one of several HTTPS control base URLs through
 * OkHttp. On an IOException it can retry the same URL through Mobile.pinnedRequest with the
 * configured IPs. If that also fails, it may move to the next base URL for later calls, at most
 * once per 60 seconds, and rethrows. The constructor filters and normalises the URL and IP lists
 * taken from the engine config.
 */
package com.elnelor.ulovebb.acceleration;

import android.os.SystemClock;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import mobile.Mobile;
import mobile.PinnedResponse;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

final class AccelerationControlPlane
    implements GuestAccelerationSession.Transport {
    private final List<String> bases = new ArrayList<>();
    /**
     * Without retries or redirect following, a redirect reaches the caller as its status code.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .callTimeout(25, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .followRedirects(false)
        .followSslRedirects(false)
        .build();
    private final String ips;
    /**
     * index picks the current base; switchedAt is the elapsedRealtime of the last rotation and
     * starts at 0.
     */
    private int index;
    private long switchedAt;


    AccelerationControlPlane(AccelerationEngineConfig config) {
        // Keeps only https URLs with no user, password, query or fragment. Trailing slashes are
        // stripped and duplicates are dropped, so first-seen order is kept.
        for (String raw : config.controlUrls.split("\\|")) {
            HttpUrl url = HttpUrl.parse(raw.trim());
            if (url != null && url.isHttps()
                && url.username().isEmpty() && url.password().isEmpty()
                && url.query() == null && url.fragment() == null) {
                String base = url.toString().replaceAll("/+$", "");
                if (!bases.contains(base)) bases.add(base);
            }
        }
        List<String> values = new ArrayList<>();
        // Tokens are split on commas, bars, semicolons or whitespace. A token is kept if it is all
        // digits and dots, or if it contains a colon and has only hex digits, colons and dots.
        for (String value : config.pinnedIps.split("[,|;\\s]+")) {
            if (value.matches("[0-9.]+")
                || value.contains(":") && value.matches("[0-9a-fA-F:.]+")) {
                values.add(value);
            }
        }
        ips = String.join(",", values);
    }

    @Override
    public GuestAccelerationSession.Response request(
        String method,
        String path,
        String body,
        Map<String, String> headers
    ) throws Exception {
        if (bases.isEmpty()) throw new IOException("Missing HTTPS control endpoint");
        String url = bases.get(index) + path;
        // Caller headers are copied first, so the Accept and version headers override any of the
        // same name.
        Map<String, String> values = new LinkedHashMap<>(headers);
        values.put("Accept", "application/json");
        values.put("X-Client-Version", "ulovebb-android/2.2");
        if (body != null) values.put("Content-Type", "application/json");
        Request.Builder builder = new Request.Builder()
            .url(url)
            .method(method, body == null
                ? null
                : RequestBody.create(
                    body,
                    MediaType.get("application/json; charset=utf-8")
                ));
        for (Map.Entry<String, String> entry : values.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        // Any status code is returned as is; a missing body becomes "{}".
        try (Response response = client.newCall(builder.build()).execute()) {
            return new GuestAccelerationSession.Response(
                response.code(),
                response.body() == null ? "{}" : response.body().string()
            );
        } catch (IOException error) {
            // A non-GET is resent through the pinned path only for the connect-stage errors
            // failedBeforeSend accepts.
            if ("GET".equals(method) || failedBeforeSend(error)) {
                try {
                    // Headers go as one JSON object string, with a 15000 ms timeout.
                    PinnedResponse response = Mobile.pinnedRequest(
                        method,
                        url,
                        new JSONObject(values).toString(),
                        ips,
                        body == null
                            ? null
                            : body.getBytes(StandardCharsets.UTF_8),
                        15_000
                    );
                    return new GuestAccelerationSession.Response(
                        (int) response.getStatus(),
                        response.bodyString()
                    );
                } catch (Exception ignored) {
                    // Fall through to rotate or fail the operation.
                }
            }
            // Rotation changes only later calls; this call still throws the original OkHttp error.
            // Because switchedAt starts at 0, the first failure rotates once uptime passes 60
            // seconds.
            if (bases.size() > 1
                && SystemClock.elapsedRealtime() - switchedAt >= 60_000) {
                index = (index + 1) % bases.size();
                switchedAt = SystemClock.elapsedRealtime();
            }
            throw error;
        }
    }

    static boolean failedBeforeSend(Throwable error) {
        // Walks at most 8 causes. For example, an IOException wrapping a ConnectException gives
        // true.
        for (int depth = 0; error != null && depth < 8; depth++, error = error.getCause()) {
            if (error instanceof UnknownHostException
                || error instanceof ConnectException
                || error instanceof NoRouteToHostException
                || error instanceof SSLHandshakeException
                || error instanceof SSLPeerUnverifiedException) {
                return true;
            }
        }
        return false;
    }

}
