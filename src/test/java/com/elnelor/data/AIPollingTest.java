package com.elnelor.data;

import static org.junit.Assert.assertEquals;

import com.elnelor.common.StrCls;

import org.junit.Test;

/** The waits between polls for an AI answer (LocalDatabase.setWaitTime). */
public class AIPollingTest {
    /** The wait set, in seconds from the call; set again if the clock's second turned meanwhile. */
    static int waitSet(LocalDatabase db) {
        int now;
        do {
            now = StrCls.time();
            db.setWaitTime(3);
        } while (now != StrCls.time());
        return db.waitTime - now;
    }

    @Test
    public void anAwaitedAnswerIsPolledSoonerThanTheIdleCheck() {
        LocalDatabase db = new LocalDatabase();
        db.waitResp = true;
        assertEquals(15, waitSet(db));
        db.waitResp = false;
        assertEquals(500, waitSet(db));
        db.tryCount = 11;   // after ten polls without an answer
        db.waitResp = true;
        assertEquals(1000, waitSet(db));
    }
}
