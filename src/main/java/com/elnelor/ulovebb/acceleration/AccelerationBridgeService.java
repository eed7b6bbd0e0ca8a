/*
 * Runs a bound service through which a page in the same app asks for acceleration and gets the
 * engine's state back over Messenger messages. A page sends ENSURE with a session string. The
 * service then takes that page as its only current page, watches for its binder to die, builds a
 * backend from the current config and hands it to the engine. Engine state changes are pushed back
 * as STATE messages. Release, an unbind left for 3 seconds, page death, a failed send or the
 * requested setting turning off all stop the engine. All message handling, engine callbacks and
 * cleanup run on the main looper.
 */
package com.elnelor.ulovebb.acceleration;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.NoSuchElementException;

public final class AccelerationBridgeService extends Service {
    /**
     * Engine work and the delayed abandon are posted here, so page, session and death are only
     * touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Messenger incoming = new Messenger(new Handler(Looper.getMainLooper(), this::receive));
    /**
     * page, session and death form one group: receive sets them together and forgetPage clears
     * them together.
     */
    private Messenger page;
    private String session;
    private IBinder.DeathRecipient death;
    private AccelerationEngine engine;
    private SharedPreferences preferences;
    /**
     * Fires on any key change but only ever stops the engine; it never starts it.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener settingChanged =
        (preferences, key) -> {
            if (!AccelerationSettings.isRequestedEnabled(this) && engine != null) {
                engine.stop("加速已关闭");
            }
        };
    /**
     * Shared teardown for release, the unbind timeout, binder death and a failed send.
     */
    private final Runnable abandon = () -> {
        forgetPage();
        if (engine != null) {
            engine.stop("加速页面已关闭");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(AccelerationSettings.PREFERENCES, MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(settingChanged);
        // The engine gets the enabled check, an executor that posts to the main handler, and a
        // listener that pushes each state change to the page.
        engine = new AccelerationEngine(
            () -> AccelerationSettings.isRequestedEnabled(this),
            handler::post,
            state -> sendState()
        );
    }

    @Override
    public IBinder onBind(Intent intent) {
        handler.removeCallbacks(abandon);
        return incoming.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        handler.removeCallbacks(abandon);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Waiting 3 seconds lets a page that binds again in time keep the engine; returning true
        // asks for onRebind on later binds.
        handler.postDelayed(abandon, 3_000);
        return true;
    }

    private boolean receive(Message message) {
        // Messages from another uid, or with no reply messenger, are dropped unanswered.
        if (message.sendingUid != android.os.Process.myUid()
            || message.replyTo == null) {
            return true;
        }
        String value = message.getData().getString(AccelerationProtocol.SESSION, "");
        if (value.isEmpty()) return true;
        // The page releases its session
        if (message.what == AccelerationProtocol.RELEASE) {
            // Release counts only when both the session and the binder match, so a stale page
            // cannot stop a newer one.
            if (value.equals(session) && page != null
                && page.getBinder().equals(message.replyTo.getBinder())) {
                abandon.run();
            }
            return true;
        }
        // The page requests acceleration
        if (message.what != AccelerationProtocol.ENSURE) return true;
        handler.removeCallbacks(abandon);
        // The same binder with the same session keeps the existing link; anything else unlinks the
        // old page before linking the new one.
        if (page == null
            || !page.getBinder().equals(message.replyTo.getBinder())
            || !value.equals(session)) {
            forgetPage();
            page = message.replyTo;
            session = value;
            IBinder binder = page.getBinder();
            // Death notices arrive off the main thread, so the check is posted and re-run there,
            // because the page may have been replaced meanwhile.
            death = () -> handler.post(() -> {
                if (page != null && page.getBinder().equals(binder)) {
                    abandon.run();
                }
            });
            try {
                binder.linkToDeath(death, 0);
            } catch (RemoteException error) {
                // linkToDeath throws when the binder is already dead.
                abandon.run();
                return true;
            }
        }
        try {
            if (!AccelerationSettings.isSupported()) {
                engine.stop("当前系统 WebView 不支持加速");
                return true;
            }
            // Config is read fresh on every ENSURE.
            AccelerationEngineConfig config =
                new AccelerationEngineConfig(AccelerationConfigFiles.current(this));
            if (!config.guestEnabled) {
                engine.stop("加速服务暂未开放，请稍后重试。");
                return true;
            }
            engine.ensure(new HvnAccelerationBackend(this, config));
            // Replies right away, so each successful ENSURE gets an answer.
            sendState();
        } catch (RuntimeException | LinkageError error) {
            engine.stop("加速配置不可用，请检查配置后重试。");
        }
        return true;
    }

    private void sendState() {
        // With no page the state is dropped, not queued.
        if (page == null) return;
        AccelerationEngine.State state = engine.currentState();
        // State update sent back to the page
        Message message = Message.obtain(null, AccelerationProtocol.STATE);
        Bundle bundle = new Bundle();
        bundle.putString(AccelerationProtocol.SESSION, session);
        bundle.putString(AccelerationProtocol.KIND, state.kind.name());
        bundle.putInt(AccelerationProtocol.PORT, state.port);
        bundle.putString(AccelerationProtocol.TEXT, state.message);
        message.setData(bundle);
        try {
            page.send(message);
        } catch (RemoteException ignored) {
            abandon.run();
        }
    }

    private void forgetPage() {
        if (page != null && death != null) {
            try {
                // unlinkToDeath throws NoSuchElementException when the recipient is not linked.
                page.getBinder().unlinkToDeath(death, 0);
            } catch (NoSuchElementException ignored) {
            }
        }
        page = null;
        session = null;
        death = null;
    }

    @Override
    public void onDestroy() {
        // Removes the pending abandon and any posted engine work before the engine is closed.
        handler.removeCallbacksAndMessages(null);
        forgetPage();
        preferences.unregisterOnSharedPreferenceChangeListener(settingChanged);
        engine.close();
        super.onDestroy();
    }

}
