package com.elnelor.data;

import static org.junit.Assert.assertEquals;

import com.elnelor.common.StrCls;

import org.junit.Test;

/** The waits between polls for an AI answer (LocalDatabase.setWaitTime). */
public class AIPollingTest {
    @Test
    public void anAwaitedAnswerIsPolledSoonerThanTheIdleCheck() {
        LocalDatabase db = new LocalDatabase();
        db.waitResp = true;
        db.setWaitTime(3);
        assertEquals(15, db.waitTime - StrCls.time());
        db.waitResp = false;
        db.setWaitTime(3);
        assertEquals(500, db.waitTime - StrCls.time());
        db.tryCount = 11;   // after ten polls without an answer
        db.waitResp = true;
        db.setWaitTime(3);
        assertEquals(1000, db.waitTime - StrCls.time());
    }
}
