/*
 * Base activity that runs countdown timers on background threads and mirrors two of them onto the
 * window's progress bars. Each start method builds an anonymous Timer whose worker thread wakes
 * every 100 ms, reports the remaining fraction through timerChanged and calls the given Runnable
 * through timerDone when time runs out. The primary timer drives the main progress value and the
 * secondary timer the secondary progress value, both posted to the UI thread; hidden timers report
 * nothing. Starting a primary or secondary timer stops the one it replaces, pauseTimers flips
 * every timer at once, and onDestroy stops them all.
 */
package com.fenvetec.android_util.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles primary, secondary and hidden timers.
 * Has method for DP convert.
 */
public abstract class BaseActivity extends Activity{
    private static String Tag ="AppActivity";

    private Timer primaryTimer;

    private Timer secondaryTimer;

    private List<Timer> hiddenTimers = new ArrayList<Timer>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Convert dp to pixels.
     *
     * @param i Incoming dp
     * @return Outgoing pixles
     */
    protected int dp(int i) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 45 dp gives
        // 67.5 + 0.5 = 68 px.
        return (int) (i*getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Static form of dp for callers without an activity instance, with the same rounding.
     */
    protected static int dp(Context c, int i) {
        return (int) (i * c.getResources().getDisplayMetrics().density + 0.5);
    }
    /**
     * Accepts zero, unlike the other start methods: a zero timer skips the loop and calls expired
     * at once on its worker thread. The timer stays in hiddenTimers so pauseTimers and onDestroy
     * reach it.
     */
    public void startHiddenTimer(long timeToExpire, final Runnable expired) {
        if (timeToExpire >= 0) {
            BaseActivity.Timer t = new BaseActivity.Timer(timeToExpire,100L) {

                public void timerDone() {
                    expired.run();
                }
                @Override
                public void timerChanged(float p) {}
            };
            t.start();
            hiddenTimers.add(t);
        }
    }

    /**
     * Non-positive times are ignored. expired runs on the timer's worker thread, not the UI
     * thread.
     */
    public void startPrimaryTimer(long timeToExpire, final Runnable expired) {
        if (timeToExpire > 0) {
            Log.d(Tag, "Starting primary timer: " + (timeToExpire/1000));

            setProgressBarVisibility(true);
            if (primaryTimer != null) {
                primaryTimer.stop();
            }
            primaryTimer = new BaseActivity.Timer(timeToExpire,100L) {
                @Override
                public void timerChanged(float p) {
                    // p falls from 1 toward 0, so the bar counts down within the window's 0 to
                    // 10000 progress range. With 5000 ms, after ten ticks time is 4000, p is 0.8
                    // and progress is 7999.
                    final int progress = (int) (p * 9999);
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity.this.setProgress(progress);
                        }
                    });
                }

                @Override
                public void timerDone() {
                    expired.run();
                }
            };
            primaryTimer.start();
        }

    }

    public void startSecondaryTimer(long timeToExpire, final Runnable expired) {
        if (timeToExpire > 0) {
            // Sets the secondary bar to its full range before the countdown starts lowering it.
            this.getWindow().setFeatureInt(Window.PROGRESS_SECONDARY_END, Window.PROGRESS_END);
            this.getWindow().setFeatureInt(Window.PROGRESS_SECONDARY_START, Window.PROGRESS_START);

            if (secondaryTimer != null) {
                secondaryTimer.stop();
            }
            secondaryTimer = new BaseActivity.Timer(timeToExpire,100L) {
                @Override
                public void timerChanged(float p) {
                    final int progress = (int) (p * 9999);
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity.this.setSecondaryProgress(progress);
                        }
                    });
                }

                @Override
                public void timerDone() {
                    expired.run();
                }
            };
            secondaryTimer.start();
        }
    }

    /**
     * Pausing holds each timer's remaining time while its thread keeps waking every period.
     */
    protected void pauseTimers(boolean paused){
        for (Timer t: hiddenTimers){
            t.setPaused(paused);
        }

        if (primaryTimer != null){
            primaryTimer.setPaused(paused);
        }
        if (secondaryTimer != null) {
            secondaryTimer.setPaused(paused);
        }

    }

    /**
     * Stopping only clears each timer's thread reference. A worker asleep at that moment still
     * issues one more timerChanged, then exits without calling timerDone.
     */
    @Override
    protected void onDestroy() {
        stopPrimaryTimer();
        stopSecondaryTimer();
        for (Timer t: hiddenTimers){
            t.stop();
        }
        super.onDestroy();
    }

    protected void stopPrimaryTimer(){
        if (primaryTimer != null){
            primaryTimer.stop();
        }
    }

    protected void stopSecondaryTimer(){
        if (secondaryTimer != null){
            secondaryTimer.stop();
        }
    }

    /**
     * Countdown that owns one worker thread, created in the constructor, so start must be called
     * once and before stop.
     */
    protected abstract class Timer implements Runnable {
        private long timeToExpire;
        private long time;
        /**
         * Cleared by stop, and the worker loop treats null as a stop request. It is volatile so
         * writes from the UI thread reach the worker, as with paused.
         */
        private volatile Thread thread;
        private volatile boolean paused;
        private long updatePeriod;

        public Timer(long timeToExpire, long updatePeriod) {
            this.timeToExpire = timeToExpire;
            this.time = timeToExpire;

            thread = new Thread(this);
            paused = false;
            this.updatePeriod = updatePeriod;
        }

        public boolean isPaused() {
            return paused;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        protected void stop() {
            thread = null;
        }

        protected void start() {
            thread.start();
        }

        @Override
        public void run(){
            while (time > 0 && thread != null) {

                try {
                    Thread.sleep(this.updatePeriod);
                } catch (InterruptedException e) {}
                if(!paused) {
                    // Each unpaused tick removes 100 ms regardless of updatePeriod. While paused,
                    // the loop keeps sleeping without counting.
                    time -= 100;
                   timerChanged((float)time/timeToExpire);
                }
            }
            // Reports 0 on every exit, including after stop, so a progress bar ends empty.
            timerChanged(0);
            // timerDone runs only when the time ran out, not when stop ended the loop.
            if (time <= 0 && thread != null) {
                timerDone();
            }
        }

        public abstract void timerChanged(float p);

        public abstract void timerDone();

    }

}
