package de.belsavo.itbmta.gui.tree;

/**
 * The state of a test case's stopwatch, as written in {@code <duration timer="running|paused|stopped">}.
 */
public enum TimerStatus {
    RUNNING, PAUSED, STOPPED
}
