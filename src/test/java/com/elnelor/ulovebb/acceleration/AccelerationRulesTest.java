/*
 * Checks the pure rules behind the accelerated page: which page kind a URL opens in, exact host
 * matching, which navigations a learning page blocks, which network failures may be resent, and
 * the three-tap counter. The last two tests run AccelerationEngine against Fake, one object that
 * serves as both backend and core and whose answers each test sets. The engine reports states
 * through a listener that adds to a shared list under that list's lock, and await polls that list
 * the same way. They check that a second ensure during a run starts nothing new, that a run
 * stopped mid-ticket never reports READY, and that a short ticket or three failed summaries fail a
 * run.
 */
package com.elnelor.ulovebb.acceleration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.junit.Test;

/** The rules the accelerated page rests on. */
public class AccelerationRulesTest {
    @Test
    public void routeGoesOutAcceleratedOrToTheSystemPage() {
        // The rule list is comma-separated here and '|'-separated in the next test. Mixed case and
        // a trailing dot still match "video.example", as the ACCELERATED case below shows.
        AccelerationUrlRules rules = new AccelerationUrlRules("lessons.cdn.example, Video.Example.");
        assertEquals(WebPageRoute.Kind.EXTERNAL, WebPageRoute.select("https://a.example/x|out", true, true, rules).kind);
        assertEquals(WebPageRoute.Kind.SYSTEM, WebPageRoute.select("https://lessons.example/v/abcdefghijk|out", false, false, rules).kind);
        // A matching host is accelerated only when both flags are true; with either flag false it
        // goes to the system page.
        assertEquals(WebPageRoute.Kind.ACCELERATED, WebPageRoute.select("https://video.example/p", true, true, rules).kind);
        assertEquals(WebPageRoute.Kind.SYSTEM, WebPageRoute.select("https://video.example/p", true, false, rules).kind);
        assertEquals(WebPageRoute.Kind.SYSTEM, WebPageRoute.select("https://video.example/p", false, true, rules).kind);
    }

    @Test
    public void hostsMatchExactlyAndOnlyForPlainWebUrls() {
        AccelerationUrlRules rules = new AccelerationUrlRules("Video.Example.|lessons.cdn.example");
        // The scheme is plain http here, and the host's case and trailing dot differ from the
        // rule, yet it still matches.
        assertTrue(rules.matches("http://VIDEO.example./watch"));
        assertFalse(rules.matches("https://www.video.example/"));   // no subdomains
        assertFalse(rules.matches("ftp://video.example/"));
        // Each of these URLs has a listed host but is refused for its form: a subdomain, a scheme
        // other than http(s), user info, or an explicit port.
        assertFalse(rules.matches("https://user@video.example/"));
        assertFalse(rules.matches("https://video.example:0/"));
        assertFalse(new AccelerationUrlRules("none").matches("https://none/"));
    }

    @Test
    public void learningPagesBlockTheVideoSiteExceptTheirOwnEmbed() {
        // Only the https /v/ page counts as a learning page; the same host on plain http or on
        // another path does not.
        assertTrue(LearningNavigationPolicy.isLearningPage("https://player.example/v/abcdefghijk"));
        assertFalse(LearningNavigationPolicy.isLearningPage("https://player.example/account/x"));
        assertFalse(LearningNavigationPolicy.isLearningPage("http://player.example/v/abcdefghijk"));
        LearningNavigationPolicy policy = new LearningNavigationPolicy("https://lessons.example/v/abcdefghijk");
        assertTrue(policy.shouldBlock("https://www.youtube.com/watch?v=x", true));
        // An embed is allowed only for the lesson's own video id (the same one as in the policy's
        // URL) and only without a query. A query, another id or the plain watch page is blocked.
        assertFalse(policy.shouldBlock("https://www.youtube-nocookie.com/embed/abcdefghijk", false));
        assertTrue(policy.shouldBlock("https://www.youtube-nocookie.com/embed/abcdefghijk?list=p", false));
        assertTrue(policy.shouldBlock("https://www.youtube.com/embed/zzzzzzzzzzz", false));
        assertTrue(policy.shouldBlock("javascript:alert(1)", true));
        assertFalse(policy.shouldBlock("https://lessons.example/next", true));
        // A policy built for a page that is not a learning page blocks nothing here, not even the
        // video site.
        assertFalse(new LearningNavigationPolicy("https://other.example/").shouldBlock("https://www.youtube.com/", true));
    }

    @Test
    public void onlyFailuresBeforeSendingMayBeResent() {
        // The cause is examined: a ConnectException wrapped in an IOException counts as unsent, as
        // does a handshake failure, while a bare IOException may have been sent.
        assertTrue(AccelerationControlPlane.failedBeforeSend(new IOException(new ConnectException())));
        assertTrue(AccelerationControlPlane.failedBeforeSend(new SSLHandshakeException("x")));
        assertFalse(AccelerationControlPlane.failedBeforeSend(new IOException("reset after send")));
    }

    @Test
    public void threeTapsCountOnlyWithinTheWindow() {
        // The window is measured from the first counted tap. 1600 is more than 1500 after 0, so it
        // starts a new count; 2000 and 3000 lie within 1400 ms of 1600 and make the third tap.
        VersionTapTracker taps = new VersionTapTracker();
        assertFalse(taps.tap(0));
        assertFalse(taps.tap(700));
        assertFalse(taps.tap(1600));   // past 1.5 s of the first: counting starts again
        assertFalse(taps.tap(2000));
        assertTrue(taps.tap(3000));
    }

    /** A backend and core whose answers a test sets. */
    static final class Fake implements AccelerationEngine.Backend, AccelerationEngine.Core {
        /**
         * Unix seconds, 600 s ahead when the object is made.
         */
        volatile long expires = System.currentTimeMillis() / 1000 + 600;
        volatile int summaryFailures;
        volatile boolean rejected;
        /**
         * When set, ticket() waits up to 5 s on it while holding this object's lock, so a test can
         * hold a run in the middle of fetching a ticket.
         */
        volatile CountDownLatch gate;
        /**
         * Written only inside the synchronized ticket(), so each ticket gets its own id: t1, t2
         * and so on.
         */
        int tickets;

        public AccelerationNode node() { return AccelerationNode.configured("node.example:443", "", "MDEyMzQ1Njc4OWFiY2RlZg==", "0"); }
        public synchronized GuestAccelerationSession.Ticket ticket() throws Exception {
            tickets++;
            if (gate != null) gate.await(5, TimeUnit.SECONDS);
            return new GuestAccelerationSession.Ticket("t" + tickets, expires);
        }
        /**
         * Fails once for each remaining count and counts down, so a value of 2 gives exactly two
         * failing calls followed by successes.
         */
        public void summary() throws Exception { if (summaryFailures > 0) { summaryFailures--; throw new IOException("down"); } }
        public AccelerationEngine.Core create(AccelerationNode node) { return this; }
        public void ticket(GuestAccelerationSession.Ticket ticket) { }
        public int start() { return 1080; }
        public boolean rejected() { return rejected; }
        public boolean needsRefresh() { return false; }
        public void reset() { rejected = false; }
        public void stop() { }
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), and returns the first state of the kind
     * already in the list. The list is locked as the listener does, so no state is added during
     * the scan.
     */
    static AccelerationEngine.State await(List<AccelerationEngine.State> states, AccelerationEngine.Kind kind) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            synchronized (states) {
                for (AccelerationEngine.State state : states) if (state.kind == kind) return state;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + kind + " in " + states.size() + " states");
    }

    @Test
    public void engineRunsOneEpochAndDropsAStoppedOne() throws Exception {
        List<AccelerationEngine.State> states = new ArrayList<>();
        Fake fake = new Fake();
        // Runnable::run as the executor argument runs whatever it is given on the calling thread.
        try (AccelerationEngine engine = new AccelerationEngine(() -> true, Runnable::run, s -> { synchronized (states) { states.add(s); } }, 10)) {
            fake.gate = new CountDownLatch(1);
            engine.ensure(fake);
            // The first run is still blocked on the gate inside ticket(), so this call must find
            // it running.
            engine.ensure(fake);   // already running: no second run
            engine.stop("加速已关闭");
            fake.gate.countDown();   // the stopped run's ticket arrives late
            // Gives the released ticket time to reach the engine, so a READY from the stopped run
            // would show up before the checks.
            Thread.sleep(100);
            synchronized (states) {
                assertEquals(AccelerationEngine.Kind.STOPPED, states.get(states.size() - 1).kind);
                for (AccelerationEngine.State state : states) assertFalse(state.kind == AccelerationEngine.Kind.READY);
            }
            fake.gate = null;
            // With the gate cleared, a new run completes and reports READY with the port
            // Fake.start returns.
            engine.ensure(fake);
            assertEquals(1080, await(states, AccelerationEngine.Kind.READY).port);
        }
    }

    @Test
    public void aShortTicketOrThreeFailuresFailTheRun() throws Exception {
        List<AccelerationEngine.State> states = new ArrayList<>();
        Fake fake = new Fake();
        fake.expires = System.currentTimeMillis() / 1000 + 20;   // under 30 s to live
        try (AccelerationEngine engine = new AccelerationEngine(() -> true, Runnable::run, s -> { synchronized (states) { states.add(s); } }, 5)) {
            engine.ensure(fake);
            // A ticket that is too short to live fails the run with this message rather than
            // retrying forever.
            assertEquals("加速连接失败，请检查网络后重试。", await(states, AccelerationEngine.Kind.FAILED).message);
        }
        // The first engine was closed by try-with-resources, so only the second engine's states
        // are collected from here on.
        states.clear();
        Fake flaky = new Fake();
        try (AccelerationEngine engine = new AccelerationEngine(() -> true, Runnable::run, s -> { synchronized (states) { states.add(s); } }, 5)) {
            engine.ensure(flaky);
            await(states, AccelerationEngine.Kind.READY);
            flaky.summaryFailures = 2;   // two failed summaries are tolerated
            // Leaves time for the two failing summary calls; the last state must still be READY.
            Thread.sleep(400);
            synchronized (states) { assertEquals(AccelerationEngine.Kind.READY, states.get(states.size() - 1).kind); }
            flaky.summaryFailures = 3;   // the third since the last good one fails the run
            await(states, AccelerationEngine.Kind.FAILED);
        }
    }
}
