/*
 * Runs a listener, or posts a Handler message, on a background thread after each interval, once or
 * repeatedly. Each constructor builds a TimerThread and starts it at once on a new Thread.
 * setInterval and stop then change that runnable's volatile fields, which its loop reads on the
 * next pass.
 */
package com.elnelor.common;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class fsTimer {
    class TimerThread implements Runnable {
        private Handler mHandler = null;
        /**
         * Read before each sleep, so setInterval takes effect from the next wait, not the one in
         * progress.
         */
        private volatile int Interval;
        private View.OnClickListener onTimer = null;
        private boolean loop;
        /**
         * Checked before sleeping and again on waking, so a stop during a sleep suppresses that
         * tick; the thread still ends only once the sleep finishes.
         */
        private volatile boolean Termiated;
        private int msgId;
        private String  tag;
        public TimerThread(int interval, boolean loop, Handler hander,int msgId,String tag) {
            this.Interval = interval;
            this.loop = loop;
            this.mHandler = hander;
            this.msgId = msgId;
            this.tag = tag;
            Termiated = false;
        }
        public TimerThread(int interval, boolean loop, View.OnClickListener onTimer) {
            this.Interval = interval;
            this.loop = loop;
            this.onTimer = onTimer;
            Termiated = false;
        }
        public void run() {
            try {
                while(!Termiated) {
                    Sleep(Interval);
                    if( Termiated ) break;
                    // The listener runs on this background thread and gets a null View.
                    if( onTimer!=null ) onTimer.onClick(null);
                    if( mHandler!=null ) {
                        Message msg = new Message();
                        // what carries msgId and obj carries tag, so one Handler serving several
                        // timers can tell their messages apart.
                        msg.what = msgId;
                        msg.obj = tag;
                         mHandler.sendMessage(msg);
                    }
                    // Without loop the timer fires exactly once.
                    if( !loop ) break;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        private void Sleep(int time) {
            try {
                // An interrupt only ends this wait early; the loop goes on and fires sooner.
                Thread.sleep(time);
            } catch (InterruptedException e) {e.printStackTrace();}
        }
        public void Termiate() {
            Termiated = true;
        }
    }
    public String tag = "";
	public String status;
    private TimerThread TimerTrd = null;

    public fsTimer(int timer, boolean loop, Handler hander,int msgId) {
        TimerTrd= new TimerThread(timer, loop, hander,msgId,"");
        new Thread(TimerTrd).start();
    }
    public fsTimer(int timer, boolean loop, Handler hander,int msgId,String tag) {
        TimerTrd= new TimerThread(timer, loop, hander,msgId,tag);
        new Thread(TimerTrd).start();
    }
    public fsTimer(int timer, boolean loop, View.OnClickListener trigger) {
        TimerTrd= new TimerThread(timer, loop, trigger);
        new Thread(TimerTrd).start();
    }
    public void setInterval(int interval) {
        TimerTrd.Interval = interval;
    }
    public void stop() {
        TimerTrd.Termiate();
    }
}
