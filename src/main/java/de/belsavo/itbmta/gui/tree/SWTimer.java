package de.belsavo.itbmta.gui.tree;

/**
 * The stopwatch of a test case: it sums up the execution time in milliseconds over any number of start/pause
 * periods. It counts as running while started, also while paused.
 */
public class SWTimer {

    private TimerStatus status = TimerStatus.STOPPED;

    /** the time summed up before the current running period */
    private long elapsedMillis = 0;

    /** start of the current running period */
    private long runningSince = 0;

    private SWTimerPanel panel = null;

    /** Starts the timer, or resumes it after a pause or a stop. */
    public void start() {
        if (status != TimerStatus.RUNNING) {
            runningSince = System.currentTimeMillis();
            status = TimerStatus.RUNNING;
        }
    }

    public void pause() {
        if (status == TimerStatus.RUNNING) {
            elapsedMillis = getMsecValue();
            status = TimerStatus.PAUSED;
        }
    }

    /** Stops the timer; the duration is kept. */
    public void stop() {
        elapsedMillis = getMsecValue();
        status = TimerStatus.STOPPED;
    }

    /** Sets the duration back to 0; a running timer goes on running. */
    public void reset() {
        elapsedMillis = 0;
        runningSince = System.currentTimeMillis();
    }

    /**
     * Restores a state loaded from a protocol.
     *
     * @param elapsed the duration so far in milliseconds
     * @param state the timer state; a running timer goes on from now
     */
    public void continueState(long elapsed, TimerStatus state) {
        elapsedMillis = elapsed;
        runningSince = System.currentTimeMillis();
        status = state;
    }

    /** @return the duration in milliseconds */
    public long getMsecValue() {
        if (status == TimerStatus.RUNNING) {
            return elapsedMillis + System.currentTimeMillis() - runningSince;
        }
        return elapsedMillis;
    }

    /** @return true while started, including while paused */
    public boolean isRunning() {
        return status != TimerStatus.STOPPED;
    }

    public boolean isPaused() {
        return status == TimerStatus.PAUSED;
    }

    /** @return the control panel of this timer (created on first use) */
    public SWTimerPanel getPanel() {
        if (panel == null) {
            panel = new SWTimerPanel(this);
        }
        return panel;
    }
}
