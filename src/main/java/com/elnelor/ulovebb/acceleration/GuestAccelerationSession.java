/*
 * Keeps a persistent guest identity and uses it to make signed calls to the acceleration control
 * plane. The identity is a JSON object with install and device UUIDs, a Base64 Ed25519 seed and a
 * token, loaded lazily from the Store into the credential field and saved back after each change.
 * Every public method goes through call, which registers for a token when none is held, signs the
 * request and retries once after a 401.
 */
package com.elnelor.ulovebb.acceleration;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import mobile.Mobile;

import org.json.JSONObject;

final class GuestAccelerationSession {
    interface Transport { Response request(String method, String path, String body, Map<String, String> headers) throws Exception; }
    interface Store { String load() throws Exception; void save(String value) throws Exception; }
    static final class Response { final int code; final String body; Response(int code, String body) { this.code = code; this.body = body; } }
    static final class Ticket { final String value; final long expires; Ticket(String value, long expires) { this.value = value; this.expires = expires; } }
    static final class GuestError extends Exception { final boolean exhausted; GuestError(String message, boolean exhausted) { super(message); this.exhausted = exhausted; } }
    /**
     * Keeps the credential under the no-backup files directory through AtomicFile, encrypted with
     * AccelerationSecureStore; load returns null when the file does not exist yet, which
     * ensureCredential takes as a first run.
     */
    static Store encryptedStore(Context context) {
        AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "acceleration-guest"));
        return new Store() {
            public String load() throws Exception {
                try { return AccelerationSecureStore.decrypt(new String(file.readFully(), StandardCharsets.UTF_8)); }
                catch (FileNotFoundException missing) { return null; }
            }
            public void save(String value) throws Exception {
                byte[] bytes = AccelerationSecureStore.encrypt(value).getBytes(StandardCharsets.UTF_8);
                FileOutputStream output = file.startWrite();
                // failWrite drops the partial file so the previously saved credential stays
                // readable, then the error is rethrown.
                try { output.write(bytes); file.finishWrite(output); }
                catch (Exception error) { file.failWrite(output); throw error; }
            }
        };
    }
    private final Transport transport; private final Store store; private final AccelerationEngineConfig config; private JSONObject credential;
    GuestAccelerationSession(Transport transport, Store store, AccelerationEngineConfig config) { this.transport = transport; this.store = store; this.config = config; }
    /**
     * Caps the server limit by config.dailyLimit and subtracts used and reserved bytes clamped at
     * zero; a local cap of 1000, limit_bytes 800, used 300, reserved 100 and remaining_bytes 500
     * give min(500, 800-300-100) = 400. A non-positive limit or result raises an exhausted
     * GuestError.
     */
    long summary() throws Exception {
        JSONObject body = call("GET", "/v1/guest/summary"); if (!body.optBoolean("enabled")) throw new GuestError("加速服务暂未开放，请稍后重试。", false);
        long limit = Math.min(config.dailyLimit, body.getLong("limit_bytes"));
        long available = Math.min(body.getLong("remaining_bytes"), Math.max(0, limit - Math.max(0, body.getLong("used_bytes")) - Math.max(0, body.getLong("reserved_bytes"))));
        if (limit <= 0 || available <= 0) throw new GuestError(config.exhaustedText, true); return available;
    }
    Ticket ticket() throws Exception {
        JSONObject body = call("POST", "/v1/guest/ticket"); String value = body.getString("ticket"); long expires = body.getLong("expires_unix");
        // Expiry is in Unix seconds and must lie more than 30 seconds ahead: at now 1000 a ticket
        // expiring at 1030 is refused, one at 1031 is kept.
        if (value.isEmpty() || expires <= System.currentTimeMillis() / 1000 + 30) throw new IOException("Invalid ticket"); return new Ticket(value, expires);
    }
    AccelerationNode bootstrap() throws Exception {
        JSONObject body = call("POST", "/v1/guest/bootstrap"); AccelerationNode node = AccelerationNode.configured(body.getString("server_addr"), body.optString("server_name"), body.getString("psk_base64"), body.optBoolean("insecure_skip_verify") ? "1" : "0");
        if (node == null) throw new IOException("Missing bootstrap node"); return node;
    }
    /**
     * The signed text is method, path, timestamp and nonce joined by newlines; the body is not
     * covered. GET sends no body, other methods an empty JSON object.
     */
    private JSONObject call(String method, String path) throws Exception {
        if (!config.guestEnabled) throw new GuestError("加速服务暂未开放，请稍后重试。", false);
        for (int attempt = 0; attempt < 2; attempt++) {
            ensureCredential(); String timestamp = Long.toString(System.currentTimeMillis() / 1000); String nonce = UUID.randomUUID().toString();
            Map<String, String> headers = new LinkedHashMap<>(); headers.put("Authorization", "Guest " + credential.getString("token"));
            headers.put("X-Guest-Timestamp", timestamp); headers.put("X-Guest-Nonce", nonce); headers.put("X-Guest-Signature", sign(method + "\n" + path + "\n" + timestamp + "\n" + nonce));
            Response response = transport.request(method, path, "GET".equals(method) ? null : "{}", headers);
            // Only a 401 on the first attempt retries: the token is blanked and saved so the next
            // ensureCredential registers again; the second response goes to checked whatever its
            // status.
            if (response.code != 401 || attempt != 0) return checked(response);
            credential.put("token", ""); save();
        }
        throw new GuestError("加速身份校验失败，请稍后重试。", false);
    }
    private void ensureCredential() throws Exception {
        if (credential == null) {
            String stored = store.load();
            // Without a stored credential a new identity is created and saved before registering,
            // so the same install, device and seed are reused if registration fails.
            if (stored != null) credential = new JSONObject(stored);
            else { credential = new JSONObject().put("install", UUID.randomUUID().toString()).put("device", UUID.randomUUID().toString()).put("seed", encode(Mobile.ed25519NewSeed())).put("token", ""); save(); }
        }
        if (!credential.optString("token").isEmpty()) return; save(); String timestamp = Long.toString(System.currentTimeMillis() / 1000); String nonce = UUID.randomUUID().toString();
        // The registration proof signs REGISTER, install id, device id, the fixed product id,
        // timestamp and nonce on separate lines, and the body carries the public key derived from
        // the same seed.
        String signed = "REGISTER\n" + credential.getString("install") + "\n" + credential.getString("device") + "\nmagget\n" + timestamp + "\n" + nonce;
        JSONObject body = new JSONObject().put("install_id", credential.getString("install")).put("device_id", credential.getString("device")).put("product_id", "magget").put("public_key", encode(Mobile.ed25519PublicKey(seed()))).put("timestamp", Long.parseLong(timestamp)).put("nonce", nonce).put("signature", sign(signed));
        JSONObject reply = checked(transport.request("POST", "/v1/guest/register", body.toString(), Collections.emptyMap()));
        // The reply must be enabled, grant a positive daily limit, echo this device and product id
        // and carry a token; otherwise a non-exhausted GuestError is raised and no token is
        // stored.
        if (!reply.optBoolean("enabled") || reply.optLong("daily_limit_bytes") <= 0 || !credential.getString("device").equals(reply.optString("device_id")) || !"magget".equals(reply.optString("product_id")) || reply.optString("guest_token").isEmpty()) throw new GuestError("加速服务暂未开放或身份不匹配，请稍后重试。", false);
        credential.put("token", reply.getString("guest_token")); save();
    }
    private JSONObject checked(Response response) throws Exception {
        // Error responses must be JSON too; an unparsable body becomes an IOException before the
        // status code is looked at.
        JSONObject body; try { body = new JSONObject(response.body); } catch (Exception error) { throw new IOException("Invalid control response"); }
        // A non-2xx status raises GuestError, marked exhausted only when the error field is
        // quota_exhausted, which also selects config.exhaustedText; a 401 gets its own message.
        if (response.code < 200 || response.code >= 300) { boolean exhausted = "quota_exhausted".equals(body.optString("error")); throw new GuestError(exhausted ? config.exhaustedText : response.code == 401 ? "加速身份校验失败，请重试。" : "加速服务暂不可用，请稍后重试。", exhausted); }
        return body;
    }
    /**
     * Any seed that does not decode to exactly 32 bytes makes every signature fail with an
     * IOException.
     */
    private byte[] seed() throws Exception { byte[] value = Base64.decode(credential.getString("seed"), Base64.NO_WRAP); if (value.length != 32) throw new IOException("Invalid identity"); return value; }
    private String sign(String text) throws Exception { return encode(Mobile.ed25519Sign(seed(), text.getBytes(StandardCharsets.UTF_8))); }
    private static String encode(byte[] bytes) { return Base64.encodeToString(bytes, Base64.NO_WRAP); }
    private void save() throws Exception { store.save(credential.toString()); }
}
