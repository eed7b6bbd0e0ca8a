/*
 * Runs one acceleration session at a time on a background worker and reports its state to a
 * listener through a caller-supplied executor. ensure starts a session through a Backend: start
 * fetches a summary, a node and a first ticket, builds a Core, gives it the ticket and starts it
 * to get a local port, then schedules tick to refresh tickets and summaries. An epoch counter tags
 * each session; ensure, stop and close raise it, so a superseded task throws CancellationException
 * at its next check and its state updates are dropped. Cores are stopped on a separate cleanup
 * thread.
 */
package com.elnelor.ulovebb.acceleration;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

final class AccelerationEngine implements AutoCloseable {
    interface Backend {
        AccelerationNode node() throws Exception;
        GuestAccelerationSession.Ticket ticket() throws Exception;
        void summary() throws Exception;
        Core create(AccelerationNode node) throws Exception;
    }

    interface Core {
        void ticket(GuestAccelerationSession.Ticket ticket) throws Exception;
        int start() throws Exception;
        boolean rejected();
        boolean needsRefresh();
        void reset();
        void stop();
    }

    enum Kind { STARTING, READY, FAILED, EXHAUSTED, STOPPED }

    static final class State {
        final Kind kind;
        final int port;
        final String message;

        State(Kind kind, int port, String message) {
            this.kind = kind;
            this.port = port;
            this.message = message;
        }
    }

    private final BooleanSupplier enabled;
    private final Executor callbacks;
    private final Consumer<State> listener;
    private final long tickMillis;
    private final ScheduledExecutorService work = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService cleanup = Executors.newSingleThreadExecutor();
    /**
     * Generation counter; a task whose captured generation no longer equals it is treated as
     * cancelled.
     */
    private long epoch;
    /**
     * True from ensure until release; while it is set, further ensure calls do nothing.
     */
    private boolean active;
    private boolean closed;
    private Core core;
    private ScheduledFuture<?> loop;
    /**
     * Last state accepted by publish, so currentState can report it before the listener has run.
     */
    private State latest = new State(Kind.STOPPED, 0, "加速未连接");

    synchronized State currentState() {
        return latest;
    }

    AccelerationEngine(BooleanSupplier enabled, Executor callbacks, Consumer<State> listener) {
        this(enabled, callbacks, listener, 1000);
    }

    AccelerationEngine(BooleanSupplier enabled, Executor callbacks, Consumer<State> listener, long tickMillis) {
        this.enabled = enabled;
        this.callbacks = callbacks;
        this.listener = listener;
        this.tickMillis = tickMillis;
    }

    /**
     * Returns at once when closed or a session is already active; when the supplier reports
     * disabled it publishes STOPPED instead of starting.
     */
    synchronized void ensure(Backend backend) {
        if (closed || active) return;
        if (!enabled.getAsBoolean()) {
            stop("加速已关闭");
            return;
        }
        active = true;
        long generation = ++epoch;
        publish(generation, new State(Kind.STARTING, 0, "正在连接加速…"));
        work.execute(() -> start(generation, backend));
    }

    /**
     * Each check between backend calls aborts if the session was superseded or disabled meanwhile.
     * A Core that was created but not yet attached is disposed here on cancellation; once
     * attached, release owns stopping it.
     */
    private void start(long generation, Backend backend) {
        Core created = null;
        boolean attached = false;
        try {
            backend.summary();
            check(generation);
            AccelerationNode node = backend.node();
            check(generation);
            GuestAccelerationSession.Ticket initial = backend.ticket();
            check(generation);
            validateTicket(initial);
            created = backend.create(node);
            // Attaching under the lock after a final check means a concurrent stop either sees
            // this core and stops it, or this thread sees the new epoch and disposes the core
            // itself.
            synchronized (this) {
                check(generation);
                core = created;
                attached = true;
            }
            created.ticket(initial);
            check(generation);
            int port = created.start();
            check(generation);
            if (port <= 0 || port > 65535) throw new IllegalStateException("Invalid local port");
            // Single-element arrays let the scheduled lambda keep its expiry, tick count and
            // failure count from one run to the next; only the single work thread touches them.
            long[] expires = new long[] {initial.expires};
            long[] loops = new long[1];
            int[] failures = new int[1];
            Core started = created;
            synchronized (this) {
                check(generation);
                loop = work.scheduleWithFixedDelay(
                        () -> tick(generation, backend, started, expires, loops, failures),
                        tickMillis, tickMillis, TimeUnit.MILLISECONDS);
            }
            publish(generation, new State(Kind.READY, port, ""));
        } catch (CancellationException ignored) {
            if (created != null && !attached) dispose(created);
        } catch (Exception | LinkageError problem) {
            fail(generation, problem);
        }
    }

    /**
     * A rejection by the core triggers a ticket refresh on the same tick; otherwise the ticket is
     * refreshed on every 30th tick, and only if it expires within 150 seconds or the core asks for
     * it. With the default 1000 ms tick, tick 30 with 100 seconds left refreshes, while tick 30
     * with 600 seconds left and no request does not; the summary is refreshed every 12th tick.
     */
    private void tick(
            long generation, Backend backend, Core current, long[] expires,
            long[] loops, int[] failures) {
        try {
            check(generation);
            long now = System.currentTimeMillis() / 1000L;
            if (expires[0] <= now) throw new IllegalStateException("Expired ticket");
            // Read the rejection state before refreshing the ticket, since the
            // refresh may replace the state it is based on.
            boolean rejected = current.rejected();
            loops[0]++;
            if (rejected || (loops[0] % 30 == 0
                    && (expires[0] - now <= 150 || current.needsRefresh()))) {
                GuestAccelerationSession.Ticket refreshed = backend.ticket();
                check(generation);
                validateTicket(refreshed);
                current.ticket(refreshed);
                expires[0] = refreshed.expires;
                // Reset only after a rejection-driven refresh, so the core retries with the new
                // ticket.
                if (rejected) current.reset();
            }
            if (loops[0] % 12 == 0) {
                backend.summary();
                check(generation);
                // A successful summary clears the counter, so three failures fail the session only
                // when no summary succeeds between them.
                failures[0] = 0;
            }
        } catch (CancellationException ignored) {
        } catch (Exception | LinkageError problem) {
            // Guest errors, a rejected core or an expired ticket fail the session at once; other
            // errors are tolerated until the third one counted.
            if (problem instanceof GuestAccelerationSession.GuestError
                    || current.rejected() || expires[0] <= System.currentTimeMillis() / 1000L
                    || ++failures[0] >= 3) {
                fail(generation, problem);
            }
        }
    }

    /**
     * Synchronized so it reads epoch, closed and active consistently with stop and release; when
     * the supplier reports disabled it stops the engine, publishing STOPPED, before cancelling.
     */
    private synchronized void check(long generation) {
        if (generation != epoch || closed || !active) throw new CancellationException();
        if (!enabled.getAsBoolean()) {
            stop("加速已关闭");
            throw new CancellationException();
        }
    }

    /**
     * Expiry is in epoch seconds and must lie more than 30 seconds ahead, so a ticket about to
     * lapse is refused before use.
     */
    private static void validateTicket(GuestAccelerationSession.Ticket ticket) {
        if (ticket == null || ticket.value == null || ticket.value.isEmpty()
                || ticket.expires <= System.currentTimeMillis() / 1000L + 30) {
            throw new IllegalStateException("Invalid ticket");
        }
    }

    /**
     * Raising the epoch first makes running tasks stale and ensures this STOPPED state is the one
     * published.
     */
    synchronized void stop(String reason) {
        long generation = ++epoch;
        release();
        publish(generation, new State(Kind.STOPPED, 0, reason));
    }

    /**
     * A stale generation is ignored, so an old session cannot overwrite a newer state; EXHAUSTED
     * is chosen only for a GuestError flagged exhausted, and only GuestError messages reach the
     * user verbatim.
     */
    private synchronized void fail(long generation, Throwable problem) {
        if (generation != epoch || closed) return;
        release();
        boolean exhausted = problem instanceof GuestAccelerationSession.GuestError
                && ((GuestAccelerationSession.GuestError) problem).exhausted;
        String message = problem instanceof GuestAccelerationSession.GuestError
                ? problem.getMessage()
                : "加速连接失败，请检查网络后重试。";
        publish(generation, new State(exhausted ? Kind.EXHAUSTED : Kind.FAILED, 0, message));
    }

    /**
     * Callers hold the lock; cancel(false) lets a running tick finish, and that tick then cancels
     * itself at its next check.
     */
    private void release() {
        active = false;
        if (loop != null) {
            loop.cancel(false);
            loop = null;
        }
        Core current = core;
        if (current != null) {
            core = null;
            dispose(current);
        }
    }

    /**
     * Core.stop runs on the cleanup thread so the lock holder is not blocked; after close has shut
     * that executor down, submission is rejected and stop runs inline.
     */
    private void dispose(Core current) {
        try {
            cleanup.execute(() -> {
                try {
                    current.stop();
                } catch (RuntimeException ignored) {
                }
            });
        } catch (RejectedExecutionException closing) {
            current.stop();
        }
    }

    /**
     * The generation is checked when storing latest and again on the callback thread, so the
     * listener never receives a state that was superseded in between; the listener runs under the
     * engine lock.
     */
    private void publish(long generation, State state) {
        synchronized (this) {
            if (closed || generation != epoch) return;
            latest = state;
        }
        callbacks.execute(() -> {
            synchronized (this) {
                if (closed || generation != epoch) return;
                listener.accept(state);
            }
        });
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        ++epoch;
        closed = true;
        release();
        work.shutdownNow();
        cleanup.shutdown();
    }
}
